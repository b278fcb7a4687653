package core.app.module.common

import android.content.Context
import android.content.SharedPreferences
import com.oh.framework.app.base.BaseApplication

/** One named preferences file of the app. */
class PreferenceStore private constructor(private val prefs: SharedPreferences) {

    fun getBoolean(key: String, defValue: Boolean) = prefs.getBoolean(key, defValue)

    fun putBoolean(key: String, value: Boolean) = prefs.edit().putBoolean(key, value).apply()

    fun getLong(key: String, defValue: Long) = prefs.getLong(key, defValue)

    fun putLong(key: String, value: Long) = prefs.edit().putLong(key, value).apply()

    companion object {
        @JvmStatic
        fun getInstance(name: String) =
            PreferenceStore(BaseApplication.getContext().getSharedPreferences(name, Context.MODE_PRIVATE))

        @JvmStatic
        fun getStore(name: String) = getInstance(name)

        /** For callers that write PreferenceStore.instance.getStore(name). */
        val instance get() = this
    }
}
