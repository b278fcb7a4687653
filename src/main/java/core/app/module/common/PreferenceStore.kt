package core.app.module.common

import android.content.Context
import android.content.SharedPreferences
import com.oh.framework.app.base.BaseApplication

/** A named preferences file; every put is written at once. */
class PreferenceStore private constructor(private val preferences: SharedPreferences) {

    fun getBoolean(key: String, defValue: Boolean): Boolean = preferences.getBoolean(key, defValue)

    fun putBoolean(key: String, value: Boolean) = preferences.edit().putBoolean(key, value).apply()

    companion object {
        @JvmStatic
        fun getStore(name: String) =
            PreferenceStore(BaseApplication.getContext().getSharedPreferences(name, Context.MODE_PRIVATE))
    }
}
