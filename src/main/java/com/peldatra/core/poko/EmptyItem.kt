/*
 * Defines an Item subclass that carries no data but can still travel in a Parcel. Writing stores a
 * single int marker, and the creator reads that int back before building a fresh instance.
 */
package com.peldatra.core.poko

import android.os.Parcel
import android.os.Parcelable

class EmptyItem : Item(), Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(1)
    }

    companion object CREATOR : Parcelable.Creator<EmptyItem> {
        override fun createFromParcel(parcel: Parcel): EmptyItem {
            // Consume the marker written by writeToParcel
            parcel.readInt()

            return EmptyItem()
        }

        override fun newArray(size: Int): Array<EmptyItem?> {
            return arrayOfNulls(size)
        }
    }
}
