/*
 * Describes one recycle bin entry (a recovery path, a hide path, a date and a size) and packs it
 * into a Parcel field by field.
 */
package com.oh.app.cleanmastermodules.recyclebin.data

import android.os.Parcel
import android.os.Parcelable

data class RecycleBinItemInfo(val recoverPath: String, val hidePath: String,
                              var date: Long, var size: Long) : Parcelable {
    companion object {
        @JvmField
        val CREATOR = RecycleBinItemInfoCreator()
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Fields are written in the order recoverPath, hidePath, date, size, and createFromParcel
     * reads them in the same order, so both must change together.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(recoverPath)
        parcel.writeString(hidePath)
        parcel.writeLong(date)
        parcel.writeLong(size)
    }

    class RecycleBinItemInfoCreator : Parcelable.Creator<RecycleBinItemInfo> {
        override fun newArray(size: Int): Array<RecycleBinItemInfo?> {
            return arrayOfNulls(size)
        }

        override fun createFromParcel(parcel: Parcel): RecycleBinItemInfo {
            // A null string read back becomes an empty string, so both paths are non-null after
            // unparceling.
            return RecycleBinItemInfo(parcel.readString() ?: "",
                    parcel.readString() ?: "", parcel.readLong(),
                    parcel.readLong())
        }

    }
}
