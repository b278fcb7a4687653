/*
 * Carries a list of RecycleBinItemInfo records across a Parcel, and hands each element's encoding
 * to that class's own writeToParcel and CREATOR.
 */
package com.oh.app.cleanmastermodules.recyclebin.data

import android.os.Parcel
import android.os.Parcelable

data class RecycleBinInfo(val infoList: ArrayList<RecycleBinItemInfo>) :  Parcelable {
    companion object {
        @JvmField
        val CREATOR = RecycleBinInfoCreator()
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // writeTypedList must pair with createTypedArrayList in the creator, which rebuilds the
        // list as a new ArrayList using RecycleBinItemInfo.CREATOR.
        parcel.writeTypedList(infoList)
    }

    class RecycleBinInfoCreator : Parcelable.Creator<RecycleBinInfo> {
        override fun newArray(size: Int): Array<RecycleBinInfo?> {
            return arrayOfNulls(size)
        }

        override fun createFromParcel(parcel: Parcel): RecycleBinInfo {
            return RecycleBinInfo(parcel.createTypedArrayList(RecycleBinItemInfo.CREATOR)!!)
        }
    }
}
