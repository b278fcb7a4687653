package common.app.module.core

import android.content.Context
import android.database.ContentObserver
import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import android.util.Base64
import com.oh.framework.app.base.BaseApplication

/**
 * The app's named preference files. Parcelable values are kept marshalled; every write notifies the observers
 * registered for its (file, key).
 */
object PreferenceStore {

    @JvmStatic
    fun get(name: String) = Store(name)

    @JvmStatic
    fun getStore(name: String) = get(name)

    @JvmStatic
    fun getPreferences(name: String) = get(name)

    @JvmStatic
    fun registerObserver(name: String, key: String, observer: ContentObserver) {
        BaseApplication.getContext().contentResolver.registerContentObserver(uriOf(name, key), false, observer)
    }

    @JvmStatic
    fun unregisterObserver(observer: ContentObserver) {
        BaseApplication.getContext().contentResolver.unregisterContentObserver(observer)
    }

    private fun uriOf(name: String, key: String): Uri = Uri.Builder().scheme("content")
        .authority(BaseApplication.getContext().packageName + ".preferences").appendPath(name).appendPath(key).build()

    class Store(private val name: String) {

        private val prefs = BaseApplication.getContext().getSharedPreferences(name, Context.MODE_PRIVATE)

        fun getBoolean(key: String, def: Boolean) = prefs.getBoolean(key, def)

        fun putBoolean(key: String, value: Boolean) {
            prefs.edit().putBoolean(key, value).apply()
            changed(key)
        }

        fun setBoolean(key: String, value: Boolean) = putBoolean(key, value)

        /** The value stored under [key], made by [cls]'s CREATOR, or [def] when there is none. */
        fun <T : Parcelable> get(key: String, cls: Class<T>, def: T?): T? {
            val bytes = Base64.decode(prefs.getString(key, null) ?: return def, Base64.NO_WRAP)
            val parcel = Parcel.obtain()
            try {
                parcel.unmarshall(bytes, 0, bytes.size)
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
                value.writeToParcel(parcel, 0)
                prefs.edit().putString(key, Base64.encodeToString(parcel.marshall(), Base64.NO_WRAP)).apply()
            } finally {
                parcel.recycle()
            }
            changed(key)
        }

        private fun changed(key: String) {
            BaseApplication.getContext().contentResolver.notifyChange(uriOf(name, key), null)
        }
    }
}
