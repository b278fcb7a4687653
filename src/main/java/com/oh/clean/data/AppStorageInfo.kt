/*
 * Carries one app's storage sizes between components as a Parcelable. The five-value constructor
 * passes cacheSize on as size and also sets the APK and data sizes. cacheSize, appName and appSize
 * read size, label and apkSize under other names.
 */
package com.oh.clean.data

import android.os.Parcel
import android.os.Parcelable

/** The cache of the installed app [packageName]: [size] bytes; for the space screens also its APK and data sizes. */
class AppStorageInfo(val packageName: String, val label: String, val size: Long) : Parcelable {
    var apkSize = 0L
        private set
    var dataSize = 0L
        private set
    val cacheSize: Long get() = size
    val appName: String get() = label
    val appSize: Long get() = apkSize

    constructor(packageName: String, appName: String, apkSize: Long, dataSize: Long, cacheSize: Long) :
        this(packageName, appName, cacheSize) {
        this.apkSize = apkSize
        this.dataSize = dataSize
    }

    /**
     * Only these three values are written, so apkSize and dataSize read back as 0. The order must
     * match the reads in createFromParcel.
     */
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
