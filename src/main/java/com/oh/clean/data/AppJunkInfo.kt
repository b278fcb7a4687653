package com.oh.clean.data

import android.os.Parcel
import android.os.Parcelable
import java.io.File

/** A junk file or folder at [path] of [size] bytes, of the app [packageName] ("" for none), sorted under [category]. */
class AppJunkInfo(
    val packageName: String,
    var label: String,
    val size: Long,
    val category: String,
    val path: String,
) : Parcelable {

    val name: String get() = File(path).name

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
