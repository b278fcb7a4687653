/*
 * Holds one junk entry found by a cleaner, so it can pass between components as a Parcelable. The
 * five constructor values make up the parcel; the special-clean fields are set afterwards.
 */
package com.oh.clean.data

import android.os.Parcel
import android.os.Parcelable
import java.io.File

/** A junk file or folder at [path] of [size] bytes, of the app [packageName] ("" for none), sorted under [category]. */
class AppJunkInfo(
    var packageName: String,
    var label: String,
    var size: Long,
    val category: String,
    var path: String,
) : Parcelable {

    /**
     * Every field starts empty or 0, for callers that fill the entry in field by field.
     */
    constructor() : this("", "", 0L, "", "")

    /** Special clean: the file's full path, its app's name, its kind and sub kind, its date; safe junk is [isPlaceholder]. */
    var fileName = ""
    var title = ""
    var type = ""
    var junkType = ""
    var lastModified = 0L
    var isPlaceholder = false

    /**
     * The last part of path. For example, /a/b/c.log gives c.log.
     */
    val name: String get() = File(path).name

    /**
     * Writes only the five constructor values, in this order, and createFromParcel reads them in
     * the same order, so both must change together. fileName, title and the other later fields
     * come back at their defaults.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(packageName)
        dest.writeString(label)
        dest.writeLong(size)
        dest.writeString(category)
        dest.writeString(path)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<AppJunkInfo> {
            override fun createFromParcel(source: Parcel) = AppJunkInfo(
                source.readString()!!, source.readString()!!, source.readLong(), source.readString()!!, source.readString()!!
            )

            override fun newArray(size: Int) = arrayOfNulls<AppJunkInfo>(size)
        }
    }
}
