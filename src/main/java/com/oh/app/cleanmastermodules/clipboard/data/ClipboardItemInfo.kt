/*
 * Holds one clipboard entry, a timestamp and nullable text, and makes it Parcelable. writeToParcel
 * and createFromParcel form a pair that must stay in the same field order.
 */
package com.oh.app.cleanmastermodules.clipboard.data

import android.os.Parcel
import android.os.Parcelable

data class ClipboardItemInfo(
    val timestamp: Long,
    val content: String?
) : Parcelable {

    companion object {

        @JvmField
        val CREATOR = ParcelCreator()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(timestamp)
        parcel.writeString(content)
    }

    override fun describeContents(): Int {
        return 0
    }

    class ParcelCreator : Parcelable.Creator<ClipboardItemInfo> {

        /**
         * Reads the long before the string, matching writeToParcel; changing the order on only one
         * side would misread both fields.
         */
        override fun createFromParcel(parcel: Parcel): ClipboardItemInfo {
            return ClipboardItemInfo(
                parcel.readLong(),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<ClipboardItemInfo?> {
            return arrayOfNulls(size)
        }
    }
}
