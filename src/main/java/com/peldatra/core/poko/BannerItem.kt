/*
 * Banner entry that carries an ad id and a slug and can be passed through an Android Parcel.
 */
package com.peldatra.core.poko

import android.os.Parcel
import android.os.Parcelable

open class BannerItem(open val adId: String?, open val slug: String?) : Item(),
    Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(adId)
        parcel.writeString(slug)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<BannerItem> {
        /**
         * Reads adId then slug, the same order writeToParcel writes them; changing either side
         * alone would swap the two values.
         */
        override fun createFromParcel(parcel: Parcel): BannerItem {
            return BannerItem(parcel.readString(), parcel.readString())
        }

        override fun newArray(size: Int): Array<BannerItem?> {
            return arrayOfNulls(size)
        }
    }
}
