/*
 * A program tile that Gson builds when the Item deserializer sees "Program", and that can be
 * passed between components as a Parcelable. The Parcel constructor reads the four strings back in
 * the order writeToParcel writes them. CREATOR rebuilds instances from a Parcel.
 */
package com.peldatra.core.poko

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * A program tile (ObjectStringType "Program"). Every field defaults to null, so a missing JSON key
 * stays null.
 */
class Show(
    @SerializedName("Title") var title: String? = null,
    @SerializedName("Guid") var guid: String? = null,
    @SerializedName("Slug") var slug: String? = null,
    @SerializedName("Thumbnail") var thumbnail: String? = null
) : Item() {
    /**
     * A null string written with writeString is read back as null, so absent fields survive the
     * round trip.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    )

    // Write order must match the Parcel constructor.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(title)
        parcel.writeString(guid)
        parcel.writeString(slug)
        parcel.writeString(thumbnail)
    }

    override fun describeContents(): Int {
        // 0 means the parcelled data holds no file descriptors.
        return 0
    }

    /**
     * Named CREATOR so the platform finds it as the class's static CREATOR field when
     * unparcelling.
     */
    companion object CREATOR : Parcelable.Creator<Show> {
        override fun createFromParcel(parcel: Parcel): Show {
            return Show(parcel)
        }

        override fun newArray(size: Int): Array<Show?> {
            return arrayOfNulls(size)
        }
    }
}
