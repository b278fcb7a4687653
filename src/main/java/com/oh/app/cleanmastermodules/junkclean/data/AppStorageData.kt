/*
 * Carries a list of AppStorageInfo across a Parcel: writeToParcel writes items as a typed list,
 * and the Creator reads it back into a new object with AppStorageInfo.CREATOR.
 */
package com.oh.app.cleanmastermodules.junkclean.data

import android.os.Parcel
import android.os.Parcelable
import com.oh.clean.data.AppStorageInfo

class AppStorageData : Parcelable {
    val items = ArrayList<AppStorageInfo>()

    companion object {
        // @JvmField exposes CREATOR as a static field, which is where Android's unparceling looks
        // for it.
        @JvmField
        val CREATOR = Creator()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeTypedList(items)
    }

    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<AppStorageData> {
        override fun createFromParcel(source: Parcel): AppStorageData {
            val data = AppStorageData()
            source.readTypedList(data.items, AppStorageInfo.CREATOR)
            return data
        }

        override fun newArray(size: Int): Array<AppStorageData?> {
            return arrayOfNulls(size)
        }
    }
}
