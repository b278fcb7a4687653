/*
 * Keeps a recycle bin. into moves each file into one hidden folder under the app's external files
 * directory and appends an entry with old path, new path, time and size to an index.
 * recycleBinItems reads that index back. Storage keeps the index as marshalled Parcel bytes in a
 * file named after the key.
 */
package com.app.module.common

import android.os.Parcel
import android.os.Parcelable
import com.oh.app.cleanmastermodules.recyclebin.data.RecycleBinInfo
import com.oh.app.cleanmastermodules.recyclebin.data.RecycleBinItemInfo
import com.oh.framework.app.base.BaseApplication
import java.io.File

/**
 * The recycle bin: files "deleted" by the photo and space screens are moved into a folder in the app's
 * storage, and an index ([RecycleBinInfo] under [recycleBinKey]) keeps where each one came from.
 */
object JunkCache {
    const val recycleBinKey = "recycle_bin"

    val storage = Storage()

    /** What the bin holds, oldest first. */
    val recycleBinItems: List<RecycleBinItemInfo>
        get() = storage.get(recycleBinKey, RecycleBinInfo::class.java, null)?.infoList ?: emptyList()

    /** Moves the files at [paths] into the bin and records them. */
    @Synchronized
    fun into(paths: List<Any>) {
        val dir = File(BaseApplication.getContext().getExternalFilesDir(null), ".recycle_bin")
        // Appends to the saved index, or to a new empty one. The read, the appends and the write
        // all run under the lock, so two calls can't drop each other's entries.
        val info = storage.get(recycleBinKey, RecycleBinInfo::class.java, RecycleBinInfo(ArrayList()))!!
        for (path in paths) {
            val file = File(path.toString())
            // Folders and missing paths are skipped and not recorded.
            if (!file.isFile) continue
            // Read before the move, while the file is still at its old path.
            val size = file.length()
            // The nanosecond prefix keeps same-named files apart. For example, two photo.jpg
            // become 1234_photo.jpg and 5678_photo.jpg.
            val hidden = File(dir, "${System.nanoTime()}_${file.name}")
            // A failed move leaves the file where it was, with no entry.
            if (FileMover.move(file, hidden.path)) {
                info.infoList.add(RecycleBinItemInfo(file.path, hidden.path, System.currentTimeMillis(), size))
            }
        }
        storage.put(recycleBinKey, info)
    }

    fun removeFiles(paths: List<String>) = into(paths)

    /** A key-value store of Parcelables, one file per key in the app's files folder. */
    class Storage {
        private fun file(key: String) = File(BaseApplication.getContext().filesDir, "junk_cache/$key")

        @Synchronized
        fun <T : Parcelable> get(key: String, cls: Class<T>, default: T?): T? {
            val file = file(key)
            // A missing file yields the given default.
            if (!file.isFile) return default
            val bytes = file.readBytes()
            val parcel = Parcel.obtain()
            return try {
                parcel.unmarshall(bytes, 0, bytes.size)
                // Rewinds after unmarshall so the creator reads from the start.
                parcel.setDataPosition(0)
                @Suppress("UNCHECKED_CAST")
                (cls.getField("CREATOR").get(null) as Parcelable.Creator<T>).createFromParcel(parcel)
            } catch (e: RuntimeException) {
                // Any RuntimeException while parsing also falls back to the default.
                default
            } finally {
                parcel.recycle()
            }
        }

        @Synchronized
        fun put(key: String, value: Parcelable) {
            val parcel = Parcel.obtain()
            try {
                value.writeToParcel(parcel, 0)
                val file = file(key)
                file.parentFile?.mkdirs()
                file.writeBytes(parcel.marshall())
            } finally {
                parcel.recycle()
            }
        }
    }
}
