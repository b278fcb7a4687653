/*
 * Carries a list of AppJunkInfo across a Parcel: writeToParcel writes items as a typed list, and
 * the Creator reads it back into a new object with AppJunkInfo.CREATOR.
 */
package com.oh.app.cleanmastermodules.junkclean.data

import android.os.Parcel
import android.os.Parcelable
import com.oh.clean.data.AppJunkInfo

class AppJunkInfoData : Parcelable {
    val items = ArrayList<AppJunkInfo>()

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

    class Creator : Parcelable.Creator<AppJunkInfoData> {
        override fun createFromParcel(source: Parcel): AppJunkInfoData {
            val data = AppJunkInfoData()
            source.readTypedList(data.items, AppJunkInfo.CREATOR)
            return data
        }

        override fun newArray(size: Int): Array<AppJunkInfoData?> {
            return arrayOfNulls(size)
        }
    }
}
