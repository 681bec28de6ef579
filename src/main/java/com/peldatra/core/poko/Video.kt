/*
 * Holds one video record mapped from JSON by Gson field names, which can also be passed between
 * Android components inside a Parcel. Computed accessors pick the DASH stream URL out of formats
 * and read the show's title, slug and id from the first category. The private Parcel constructor
 * and writeToParcel must read and write the same fields in the same order. Nullable lists and
 * numbers are written as a 0/1 presence flag followed by their value, and each list is followed by
 * its size.
 */
package com.peldatra.core.poko

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class Video(
    @SerializedName("CategoriesID")
    var categoriesID: List<String>? = null,
    @SerializedName("Categorie")
    var categories: List<Category> = emptyList(),
    @SerializedName("StreamType")
    var streamType: String? = null,
    @SerializedName("Formats")
    var formats: List<Format>? = null,
    @SerializedName("Tracks")
    var subtitles: List<SubtitleTrack>? = null,
    @SerializedName("ProtectionToken")
    var protectionToken: String? = null,
    @SerializedName("ProtectionTokenFairPlay")
    var protectionTokenFairPlay: String? = null,
    @SerializedName("ProtectionType")
    var protectionType: String? = null,
    @SerializedName("DurationSeconds")
    var durationSeconds: Int? = null,
    @SerializedName("Thumbnail")
    var thumbnail: String? = null,
    @SerializedName("Author")
    var author: String? = null,
    @SerializedName("Client")
    var client: String? = null,
    @SerializedName("Eyelet")
    var eyelet: String? = null,
    @SerializedName("Description")
    var description: String? = null,
    @SerializedName("Abstract")
    var _abstract: String? = null,
    @SerializedName("Title")
    var title: String? = null,
    @SerializedName("ObjectStringType")
    var objectStringType: String? = null,
    @SerializedName("episode_number")
    var episodeNumber: String? = null,
    @SerializedName("release_year")
    var releaseYear: String? = null,
    @SerializedName("native_language")
    var nativeLanguage: String? = null,
    @SerializedName("content_warnings")
    var contentWarnings: String? = null,
    @SerializedName("Slug")
    var slug: String? = null,
    @SerializedName("MetadataOriginalLanguage")
    var metadataOriginalLanguage: String? = null,
    @SerializedName("ID")
    var id: Int? = null,
    @SerializedName("hide_Adv")
    var hideADV: Boolean? = null,
    @SerializedName("Guid")
    var guid: String? = null,
) : Sharable, Serializable, Parcelable {

    // A null slug still builds a link, because a string template renders null as the text "null":
    // base "b" and slug "ep-1" give "b/ep-1", and a null slug gives "b/null".
    override fun getSharableLink(baseUrl: String): String {
        return "$baseUrl/$slug"
    }

    // singleOrNull gives null when formats is null, when no entry has type "mpegdash", or when two
    // or more entries do, so duplicate DASH entries yield no URL at all.
    val url: String? get() = formats?.singleOrNull { it.type == "mpegdash" }?.url

    // Only the first category counts as the show; an empty categories list makes this, showSlug
    // and getShowId all null.
    val showTitle: String? get() {
        return categories.firstOrNull()?.title
    }

    val showSlug: String? get() {
        return categories.firstOrNull()?.slug
    }

    fun getShowId() : Int?{
        return categories.firstOrNull()?.id
    }

    // Uses the default ", " separator, so ["3","7"] becomes "3, 7"; this is null when categoriesID
    // is null.
    val categoriesIdString get() = categoriesID?.joinToString()

    // The arguments are positional and must follow the constructor's parameter order and
    // writeToParcel's write order exactly; a field added or moved in one place shifts every later
    // read.
    private constructor(parcel: Parcel) : this(
        parcel.createStringArrayList(),
        ArrayList<Category>().apply {
            // The categories list is written with no presence flag because it is never null, so
            // the count comes first.
            repeat(parcel.readInt()) {
                add(Category.CREATOR.createFromParcel(parcel))
            }
        },
        parcel.readString(),
        if (parcel.readInt() == 0) null else ArrayList<Format>().apply {
            // Reached only after a flag of 1 has been read; the next int is the element count.
            repeat(parcel.readInt()) {
                add(Format.CREATOR.createFromParcel(parcel))
            }
        },
        if (parcel.readInt() == 0) null else ArrayList<SubtitleTrack>().apply {
            repeat(parcel.readInt()) {
                add(SubtitleTrack.CREATOR.createFromParcel(parcel))
            }
        },
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() == 0) null else parcel.readInt(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() == 0) null else parcel.readInt(),
        if (parcel.readInt() == 0) null else parcel.readInt() != 0,
        parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Parcel's string-list encoding keeps null apart from empty, so createStringArrayList
        // restores a null categoriesID as null.
        parcel.writeStringList(categoriesID)
        parcel.writeInt(categories.size)
        categories.forEach { it.writeToParcel(parcel, flags) }
        parcel.writeString(streamType)
        // Flag 0 stands for null; an empty list is written as 1 then 0, so it comes back empty
        // rather than null.
        formats.let {
            if (it == null) parcel.writeInt(0)
            else {
                parcel.writeInt(1)
                parcel.writeInt(it.size)
                it.forEach { format -> format.writeToParcel(parcel, flags) }
            }
        }
        subtitles.let {
            if (it == null) parcel.writeInt(0)
            else {
                parcel.writeInt(1)
                parcel.writeInt(it.size)
                it.forEach { subtitle -> subtitle.writeToParcel(parcel, flags) }
            }
        }
        parcel.writeString(protectionToken)
        parcel.writeString(protectionTokenFairPlay)
        parcel.writeString(protectionType)
        // The flag keeps a duration of 0 apart from a missing duration: null writes 0, and 0
        // writes 1 then 0.
        durationSeconds.let {
            if (it == null) parcel.writeInt(0)
            else {
                parcel.writeInt(1)
                parcel.writeInt(it)
            }
        }
        parcel.writeString(thumbnail)
        parcel.writeString(author)
        parcel.writeString(client)
        parcel.writeString(eyelet)
        parcel.writeString(description)
        parcel.writeString(_abstract)
        parcel.writeString(title)
        parcel.writeString(objectStringType)
        parcel.writeString(episodeNumber)
        parcel.writeString(releaseYear)
        parcel.writeString(nativeLanguage)
        parcel.writeString(contentWarnings)
        parcel.writeString(slug)
        parcel.writeString(metadataOriginalLanguage)
        id.let {
            if (it == null) parcel.writeInt(0)
            else {
                parcel.writeInt(1)
                parcel.writeInt(it)
            }
        }
        // Three states need two ints: null writes 0, false writes 1 then 0, and true writes 1 then
        // 1.
        hideADV.let {
            if (it == null) parcel.writeInt(0)
            else {
                parcel.writeInt(1)
                parcel.writeInt(if (it) 1 else 0)
            }
        }
        parcel.writeString(guid)
    }

    // Returns 0 because no file descriptors or other special objects are written.
    override fun describeContents(): Int = 0

    // Android looks up the Parcelable factory through a static field named CREATOR, which this
    // named companion provides.
    companion object CREATOR : Parcelable.Creator<Video> {
        override fun createFromParcel(parcel: Parcel): Video = Video(parcel)
        override fun newArray(size: Int): Array<Video?> = arrayOfNulls(size)
    }
}
