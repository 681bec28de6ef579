/*
 * Base type with no state of its own that can be both parcelled and serialized.
 */
package com.peldatra.core.poko

import android.os.Parcel
import android.os.Parcelable
import java.io.Serializable

open class BaseItem() : Parcelable, Serializable {

    /**
     * Writes one int, 1, and createFromParcel reads and discards it, so both sides stay in step.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(1)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<BaseItem> {
        override fun createFromParcel(parcel: Parcel): BaseItem {
            parcel.readInt()
            return BaseItem()
        }

        override fun newArray(size: Int): Array<BaseItem?> {
            return arrayOfNulls(size)
        }
    }
}
