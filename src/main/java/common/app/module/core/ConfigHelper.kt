/*
 * Reads string lists out of a JSON object tree, which by default is parsed from the config file on
 * each call. getList follows the keys one by one. It returns null when a key is missing, when a
 * step is not an object, or when the end is not an array.
 */
package common.app.module.core

import com.oh.framework.app.base.BaseApplication
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.io.File

/**
 * The remote config, as last fetched and kept in the app's files ([FILE_NAME], a JSON tree); nothing fetches it
 * here, so without that file every lookup finds nothing.
 */
object ConfigHelper {
    const val FILE_NAME = "remote_config.json"

    /** The list of strings at [path] under [root] (the whole config when null), or null when there is none. */
    fun getList(root: Any?, vararg path: String): List<String>? {
        // A null root loads the file. If the file is missing or can't be parsed, node starts as
        // null and the result is null. With no keys given, the root itself must be the array.
        var node: Any? = root ?: load()
        for (key in path) {
            node = (node as? JSONObject)?.opt(key)
        }
        val array = node as? JSONArray ?: return null
        // optString turns each element into text. For example, [1,"a"] gives "1" and "a".
        return List(array.length()) { array.optString(it) }
    }

    private fun load(): JSONObject? {
        val file = File(BaseApplication.getContext().filesDir, FILE_NAME)
        if (!file.exists()) return null
        return try {
            JSONObject(file.readText())
        } catch (e: JSONException) {
            null
        }
    }
}
