/*
 * Loads the ignored packages once, as newline-separated text in private preferences; callers
 * change the shared list and then pass it to save, which rewrites the whole string.
 */
package common.app.module.core

import android.content.Context
import com.oh.framework.app.base.BaseApplication

/** The packages the user keeps out of phone boost, in the order they were added; kept in preferences. */
object IgnoreListManager {
    private const val PREFS_NAME = "boost_ignore_list"
    private const val KEY_PACKAGES = "packages"

    private val preferences get() = BaseApplication.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    val ignoreList: MutableList<String> by lazy {
        // Read only on first use; an unset key gives an empty list.
        preferences.getString(KEY_PACKAGES, "")!!.split('\n').filter { it.isNotEmpty() }.toMutableList()
    }

    fun save(list: List<String>) {
        preferences.edit().putString(KEY_PACKAGES, list.joinToString("\n")).apply()
    }
}
