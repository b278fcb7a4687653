/*
 * Wraps one SharedPreferences file. A Parcelable is written to a Parcel, marshalled and kept as a
 * Base64 string, and get() reverses this through the class's CREATOR. Observers register in the
 * companion for a content URI built from the file and key, the same URI that changed() notifies.
 */
package core.app.module.common

import android.content.Context
import android.content.SharedPreferences
import android.database.ContentObserver
import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import android.util.Base64
import com.oh.framework.app.base.BaseApplication

/**
 * One named preferences file of the app. Parcelable values are kept marshalled; a write of a boolean or a
 * Parcelable notifies the observers registered for its (file, key).
 */
class PreferenceStore private constructor(private val name: String, private val prefs: SharedPreferences) {

    fun getBoolean(key: String, defValue: Boolean) = prefs.getBoolean(key, defValue)

    fun putBoolean(key: String, value: Boolean) {
        prefs.edit().putBoolean(key, value).apply()
        // apply() updates memory before returning, so an observer that reads the store on
        // notification sees the new value.
        changed(key)
    }

    fun setBoolean(key: String, value: Boolean) = putBoolean(key, value)

    fun getLong(key: String, defValue: Long) = prefs.getLong(key, defValue)

    fun putLong(key: String, value: Long) = prefs.edit().putLong(key, value).apply()

    fun getString(key: String, defValue: String?): String? = prefs.getString(key, defValue)

    fun putString(key: String, value: String) = prefs.edit().putString(key, value).apply()
    fun get(key: String, defValue: Boolean) = getBoolean(key, defValue)

    /** The value stored under [key], made by [cls]'s CREATOR, or [def] when there is none. */
    fun <T : Parcelable> get(key: String, cls: Class<T>, def: T?): T? {
        // With no stored string, def comes back without touching a Parcel; NO_WRAP matches the
        // encoding in put().
        val bytes = Base64.decode(prefs.getString(key, null) ?: return def, Base64.NO_WRAP)
        val parcel = Parcel.obtain()
        try {
            parcel.unmarshall(bytes, 0, bytes.size)
            // unmarshall leaves the position at the end; without this rewind, CREATOR would read
            // past the data.
            parcel.setDataPosition(0)
            @Suppress("UNCHECKED_CAST")
            return (cls.getField("CREATOR").get(null) as Parcelable.Creator<T>).createFromParcel(parcel)
        } finally {
            parcel.recycle()
        }
    }

    fun put(key: String, value: Parcelable) {
        val parcel = Parcel.obtain()
        try {
            // Parcel.marshall() throws when the parcel holds binders or file descriptors, so only
            // plain-data Parcelables can be stored.
            value.writeToParcel(parcel, 0)
            prefs.edit().putString(key, Base64.encodeToString(parcel.marshall(), Base64.NO_WRAP)).apply()
        } finally {
            parcel.recycle()
        }
        changed(key)
    }

    private fun changed(key: String) = BaseApplication.getContext().contentResolver.notifyChange(uriOf(name, key), null)

    fun putInt(key: String, value: Int) = prefs.edit().putInt(key, value).apply()

    fun setInt(key: String, value: Int) = putInt(key, value)

    companion object {
        @JvmStatic
        fun getInstance(name: String) =
            PreferenceStore(name, BaseApplication.getContext().getSharedPreferences(name, Context.MODE_PRIVATE))

        @JvmStatic
        fun getStore(name: String) = getInstance(name)

        /** The stores, looked up by name with [get]. */
        val instance get() = this

        @JvmStatic
        fun get(name: String) = getInstance(name)

        @JvmStatic
        fun getPreferences(name: String) = getInstance(name)

        @JvmStatic
        fun getPrefs(name: String) = getInstance(name)

        // Like instance, this is the companion itself, so PreferenceStore.store.get(name) works
        // too.
        val store get() = this

        @JvmStatic
        fun registerObserver(name: String, key: String, observer: ContentObserver) =
            BaseApplication.getContext().contentResolver.registerContentObserver(uriOf(name, key), false, observer)

        @JvmStatic
        fun unregisterObserver(observer: ContentObserver) =
            BaseApplication.getContext().contentResolver.unregisterContentObserver(observer)

        private fun uriOf(name: String, key: String): Uri = Uri.Builder().scheme("content")
            .authority(BaseApplication.getContext().packageName + ".preferences").appendPath(name).appendPath(key).build()

    }
}
