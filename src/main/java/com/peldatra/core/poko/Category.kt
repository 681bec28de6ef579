/*
 * Holds one category record that Gson fills from JSON using the serialized names, and lets it pass
 * between Android components as a Parcelable. writeToParcel writes the fields in a fixed order.
 * The Parcel constructor, reached through CREATOR, reads them back in that same order, so the two
 * must always change together. Each nullable Int goes out as a presence flag, followed by its
 * value only when present. Strings are written directly, since Parcel accepts null strings.
 */
package com.peldatra.core.poko

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * Every property defaults to null, so a missing JSON key or a bare constructor call leaves it
 * null.
 */
data class Category(
    @SerializedName("Order") var order: Int? = null,
    @SerializedName("Abstract") var _abstract: String? = null,
    @SerializedName("Thumbnail") var thumbnail: String? = null,
    @SerializedName("Title") var title: String? = null,
    @SerializedName("Author") var author: String? = null,
    @SerializedName("ID") var id: Int? = null,
    @SerializedName("Guid") var guid: String? = null,
    @SerializedName("Release_year") var releaseYear: String? = null,
    @SerializedName("Native_language") var nativeLanguage: String? = null,
    @SerializedName("Primary_genre") var primaryGenre: String? = null,
    @SerializedName("Brand_image") var brandImage: String? = null,
    @SerializedName("Brand_color") var brandColor: String? = null,
    @SerializedName("Brand_image_link") var brandImageLink: String? = null,
    @SerializedName("Character_image") var characterImage: String? = null,
    @SerializedName("Character_image_link") var characterImageLink: String? = null,
    @SerializedName("Synopsis_long") var synopsisLong: String? = null,
    @SerializedName("Slug") var slug: String? = null,
    @SerializedName("Subcategory_color") var subcategoryColor: String? = null,
    @SerializedName("MetadataOriginalLanguage") var metadataOriginalLanguage: String? = null

) : Parcelable {
    /**
     * For order and id, the first readInt is the presence flag, and the value is read only when
     * the flag is nonzero. Arguments evaluate left to right, which keeps the reads aligned with
     * the writes.
     */
    constructor(source: Parcel) : this(
        if (source.readInt() == 0) null else source.readInt(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        if (source.readInt() == 0) null else source.readInt(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString()
    )

    /**
     * Returns 0 because no file descriptors are written.
     */
    override fun describeContents() = 0

    /**
     * The write order here is the parcel layout, so a new property needs a write here and a read
     * at the same position in the Parcel constructor.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        // For example, order = 5 writes 1 then 5, while null writes only 0.
        writeInt(if (order == null) 0 else 1)
        order?.also { writeInt(it) }
        writeString(_abstract)
        writeString(thumbnail)
        writeString(title)
        writeString(author)
        // Uses the same flag-then-value scheme as order.
        writeInt(if (id == null) 0 else 1)
        id?.also { writeInt(it) }
        writeString(guid)
        writeString(releaseYear)
        writeString(nativeLanguage)
        writeString(primaryGenre)
        writeString(brandImage)
        writeString(brandColor)
        writeString(brandImageLink)
        writeString(characterImage)
        writeString(characterImageLink)
        writeString(synopsisLong)
        writeString(slug)
        writeString(subcategoryColor)
        writeString(metadataOriginalLanguage)
    }

    companion object {
        /**
         * Exposes CREATOR as a static field, which the Android framework looks up by name when
         * unparceling.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<Category> = object : Parcelable.Creator<Category> {
            override fun createFromParcel(source: Parcel): Category = Category(source)
            override fun newArray(size: Int): Array<Category?> = arrayOfNulls(size)
        }
    }
}
