/*
 * An episode tile that Gson builds when ObjectStringType is "Video", and that can be passed as a
 * Parcelable. The Parcel layout is: an int flag, then the id only when present, then title, slug
 * and thumbnail, then hideTitle as an int. The Parcel constructor reads exactly this sequence.
 * Adding a field means changing both sides in the same place.
 */
package com.peldatra.core.poko

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * An episode tile (ObjectStringType "Video"). hideTitle defaults to false and cannot be null.
 */
class VideoItem(
    @SerializedName("ID") var id: Int? = null,
    @SerializedName("Title") var title: String? = null,
    @SerializedName("Slug") var slug: String? = null,
    @SerializedName("Thumbnail") var thumbnail: String? = null,
    @SerializedName("hide_title") val hideTitle: Boolean = false
) : Item() {
    // The nullable id is stored as a presence flag followed by the value.
    constructor(parcel: Parcel) : this(
        if (parcel.readInt() == 0) null else parcel.readInt(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt() != 0
    )

    // Write order must match the Parcel constructor.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Example: id 42 writes 1 then 42; a null id writes only 0, so the reader must skip the
        // second readInt in that case.
        if (id == null) parcel.writeInt(0) else {
            parcel.writeInt(1)
            parcel.writeInt(id!!)
        }
        parcel.writeString(title)
        parcel.writeString(slug)
        parcel.writeString(thumbnail)
        // Written as 1 or 0; the reader treats any non-zero int as true.
        parcel.writeInt(if (hideTitle) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<VideoItem> {
        override fun createFromParcel(parcel: Parcel): VideoItem {
            return VideoItem(parcel)
        }

        override fun newArray(size: Int): Array<VideoItem?> {
            return arrayOfNulls(size)
        }
    }
}
