package com.oh.clean.data

import android.os.Parcel
import android.os.Parcelable

/** The cache of the installed app [packageName]: [size] bytes. */
class AppStorageInfo(val packageName: String, val label: String, val size: Long) : Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(packageName)
        dest.writeString(label)
        dest.writeLong(size)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<AppStorageInfo> {
            override fun createFromParcel(source: Parcel) =
                AppStorageInfo(source.readString()!!, source.readString()!!, source.readLong())

            override fun newArray(size: Int) = arrayOfNulls<AppStorageInfo>(size)
        }
    }
}
