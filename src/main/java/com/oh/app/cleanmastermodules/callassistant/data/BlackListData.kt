/*
 * Carries a list of blacklisted phone-number and name pairs across a Parcel. writeToParcel hands
 * the whole list to writeTypedList, which writes each Item through Item.writeToParcel, and the
 * outer CREATOR rebuilds the list through readTypedList with Item.CREATOR. For this to work, the
 * field order in Item's write and read must match.
 */
package com.oh.app.cleanmastermodules.callassistant.data

import android.os.Parcel
import android.os.Parcelable

class BlackListData : Parcelable {

    val items = arrayListOf<Item>()

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeTypedList(items)
    }

    override fun describeContents(): Int {
        return 0
    }

    class Item(
            val phoneNumber: String,
            var name: String
    ) : Parcelable {

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(phoneNumber)
            parcel.writeString(name)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<Item> {
            override fun createFromParcel(parcel: Parcel): Item {
                // Fields are read back in the order they were written, phone number then name. A
                // null string coming out of the parcel becomes an empty string, so the non-null
                // constructor parameters are always satisfied.
                return Item(
                        parcel.readString() ?: "",
                        parcel.readString() ?: "")
            }

            override fun newArray(size: Int): Array<Item?> {
                return arrayOfNulls(size)
            }
        }
    }

    companion object CREATOR : Parcelable.Creator<BlackListData> {
        override fun createFromParcel(parcel: Parcel): BlackListData {
            return BlackListData().apply {
                // readTypedList fills the newly created, empty items list, which is why items can
                // stay a read-only reference.
                parcel.readTypedList(items, Item.CREATOR)
            }
        }

        override fun newArray(size: Int): Array<BlackListData?> {
            return arrayOfNulls(size)
        }
    }
}
