/*
 * Holds a Gson-mapped record whose properties are keyed by the JSON names in @SerializedName,
 * typed as an Item that is also Sharable, and flattened into an Android Parcel. writeToParcel and
 * the Parcel constructor must list the fifteen properties in the same order. Strings go in
 * directly, nullable Ints and hideADV sit behind a 0/1 presence flag, and the two non-null
 * Booleans take a single 0/1 int each. CREATOR rebuilds instances through that constructor, and
 * getSharableLink builds a link from the slug.
 */
package com.peldatra.core.poko

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class Game(
    @SerializedName("Url") var url: String? = null,
    @SerializedName("Order") var order: Int? = null,
    @SerializedName("Title") var title: String? = null,
    @SerializedName("ID") var id: Int? = null,
    @SerializedName("Guid") var guid: String? = null,
    @SerializedName("Release_year") var releaseYear: Int? = null,
    @SerializedName("Orientation") var orientation: Int? = null,
    @SerializedName("Native_language") var nativeLanguage: String? = null,
    @SerializedName("Content_warnings") var contentWarnings: String? = null,
    @SerializedName("Link") var link: String? = null,
    @SerializedName("Slug") var slug: String? = null,
    @SerializedName("MetadataOriginalLanguage") var metadataOriginalLanguage: String? = null,
    @SerializedName("hide_Adv") var hideADV: Boolean? = null,
    @SerializedName("hide_title") val hideTitle: Boolean = false,
    @SerializedName("hide_share") val hideShare: Boolean = false
) : Item(), Sharable {
    // Nullable values are stored as a presence flag followed by the value
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        if (parcel.readInt() == 0) null else parcel.readInt(),
        parcel.readString(),
        if (parcel.readInt() == 0) null else parcel.readInt(),
        parcel.readString(),
        if (parcel.readInt() == 0) null else parcel.readInt(),
        if (parcel.readInt() == 0) null else parcel.readInt(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt().takeIf { it != 0 }?.let { parcel.readInt() != 0 },
        parcel.readInt() != 0,
        parcel.readInt() != 0
    )

    /**
     * Joins baseUrl and slug with a slash; a null slug is rendered by the template as the text
     * null.
     */
    override fun getSharableLink(baseUrl: String) = "$baseUrl/$slug"

    /**
     * The order must match the Parcel constructor field for field, because the reader has no keys
     * and only consumes ints and strings in sequence.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(url)
        if (order == null) parcel.writeInt(0) else {
            parcel.writeInt(1)
            parcel.writeInt(order!!)
        }
        parcel.writeString(title)
        if (id == null) parcel.writeInt(0) else {
            parcel.writeInt(1)
            parcel.writeInt(id!!)
        }
        parcel.writeString(guid)
        if (releaseYear == null) parcel.writeInt(0) else {
            parcel.writeInt(1)
            parcel.writeInt(releaseYear!!)
        }
        if (orientation == null) parcel.writeInt(0) else {
            parcel.writeInt(1)
            parcel.writeInt(orientation!!)
        }
        parcel.writeString(nativeLanguage)
        parcel.writeString(contentWarnings)
        parcel.writeString(link)
        parcel.writeString(slug)
        parcel.writeString(metadataOriginalLanguage)
        // hideADV keeps its null state: null writes 0, otherwise a flag of 1 is followed by 1 or 0
        // for the value.
        if (hideADV === null) parcel.writeInt(0) else {
            parcel.writeInt(1)
            parcel.writeInt(if (hideADV!!) 1 else 0)
        }
        // hideTitle and hideShare can never be null, so they skip the flag and are read back as !=
        // 0.
        parcel.writeInt(if (hideTitle) 1 else 0)
        parcel.writeInt(if (hideShare) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Named CREATOR so the platform can locate it. newArray returns an array of the given size
     * filled with null.
     */
    companion object CREATOR : Parcelable.Creator<Game> {
        override fun createFromParcel(parcel: Parcel): Game {
            return Game(parcel)
        }

        override fun newArray(size: Int): Array<Game?> {
            return arrayOfNulls(size)
        }
    }
}
