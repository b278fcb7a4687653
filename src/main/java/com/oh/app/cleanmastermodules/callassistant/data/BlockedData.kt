/*
 * Parcels a list of blocked-call records, each holding a phone number, a name and a block time. It
 * follows the same scheme as BlackListData: the list writes its Items with writeTypedList, and the
 * CREATOR reads them back with Item.CREATOR. A null name or number read back turns into an empty
 * string.
 */
package com.oh.app.cleanmastermodules.callassistant.data

import android.os.Parcel
import android.os.Parcelable

class BlockedData : Parcelable {

    val items = arrayListOf<Item>()

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeTypedList(items)
    }

    override fun describeContents(): Int {
        return 0
    }

    class Item(
            val phoneNumber: String,
            var name: String,
            var blockTime: Long
    ) : Parcelable {

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(phoneNumber)
            parcel.writeString(name)
            // blockTime is written last, after the two strings, and createFromParcel reads it
            // last. Any new field must go in the same position on both sides, or every later value
            // is read from the wrong bytes.
            parcel.writeLong(blockTime)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<Item> {
            override fun createFromParcel(parcel: Parcel): Item {
                return Item(
                        parcel.readString() ?: "",
                        parcel.readString() ?: "",
                        parcel.readLong()
                )
            }

            override fun newArray(size: Int): Array<Item?> {
                return arrayOfNulls(size)
            }
        }
    }

    companion object CREATOR : Parcelable.Creator<BlockedData> {
        override fun createFromParcel(parcel: Parcel): BlockedData {
            return BlockedData().apply {
                parcel.readTypedList(items, Item.CREATOR)
            }
        }

        override fun newArray(size: Int): Array<BlockedData?> {
            return arrayOfNulls(size)
        }
    }
}
