/*
 * Adds two nullable string properties to BaseItem and makes the item Parcelable, though a parcel
 * carries only a single int for it.
 */
package com.peldatra.core.poko

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

@Suppress("unused")
open class Item(): BaseItem(), Parcelable {
    var programSlug: String? = null

    @SerializedName("ObjectStringType")
    var objectStringType: String? = null

    // Only a presence marker is parcelled; the properties are not written.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(1)
    }

    companion object CREATOR : Parcelable.Creator<Item> {
        override fun createFromParcel(parcel: Parcel): Item {
            // Consumes the marker int to keep the parcel position aligned, then returns a new Item
            // whose two properties are null.
            parcel.readInt()
            return Item()
        }

        override fun newArray(size: Int): Array<Item?> {
            return arrayOfNulls(size)
        }
    }
}
