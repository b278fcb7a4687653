package core.app.module.common

import android.content.Context
import android.content.SharedPreferences
import com.oh.framework.app.base.BaseApplication

/** Named key-value stores kept in SharedPreferences; writes are applied at once. */
object PreferenceStore {
    val instance: PreferenceStore get() = this

    fun getStore(name: String) = Store(BaseApplication.getContext().getSharedPreferences(name, Context.MODE_PRIVATE))

    class Store(private val prefs: SharedPreferences) {
        fun putLong(key: String, value: Long) = prefs.edit().putLong(key, value).apply()

        fun getLong(key: String, default: Long) = prefs.getLong(key, default)
    }
}
