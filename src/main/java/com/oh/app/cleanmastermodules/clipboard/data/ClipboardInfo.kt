/*
 * Wraps a nullable list of clipboard entries so it can travel in a Parcel. writeToParcel writes
 * the list as a typed list, and the Parcel constructor rebuilds it using
 * ClipboardItemInfo.CREATOR.
 */
package com.oh.app.cleanmastermodules.clipboard.data

import android.os.Parcel
import android.os.Parcelable

data class ClipboardInfo(
    val items: ArrayList<ClipboardItemInfo>?
) : Parcelable {

    companion object {

        @JvmField
        val CREATOR = ParcelCreator()
    }

    constructor(parcel: Parcel) : this(
        parcel.createTypedArrayList(ClipboardItemInfo.CREATOR)
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeTypedList(items)
    }

    override fun describeContents(): Int {
        return 0
    }

    class ParcelCreator : Parcelable.Creator<ClipboardInfo> {

        override fun createFromParcel(parcel: Parcel): ClipboardInfo {
            return ClipboardInfo(parcel)
        }

        override fun newArray(size: Int): Array<ClipboardInfo?> {
            return arrayOfNulls(size)
        }
    }
}
