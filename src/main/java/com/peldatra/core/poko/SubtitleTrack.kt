/*
 * Describes one subtitle track mapped from JSON by Gson, with a language, label, published flag,
 * several string-valued format fields and a list of indexing strings. writeToParcel writes every
 * field in declaration order, and the private Parcel constructor reads them back in the same
 * order, so a new field must be added at the same position in both.
 */
package com.peldatra.core.poko

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class SubtitleTrack(
    @SerializedName("Language")
    val language: String? = null,
    @SerializedName("Label")
    val label: String? = null,
    @SerializedName("Published")
    val published: Boolean? = null,
    @SerializedName("WebTtv")
    val webVttUrl: String? = null,
    @SerializedName("Ttml")
    val ttml: String? = null,
    @SerializedName("Sami")
    val sami: String? = null,
    @SerializedName("srt")
    val srt: String? = null,
    @SerializedName("Indexings")
    val indexings: List<String>? = null,
) : Parcelable {
    /**
     * Reads two ints for published when the first is non-zero, and one int otherwise, to mirror
     * writeToParcel.
     */
    private constructor(parcel: Parcel) : this(
        language = parcel.readString(),
        label = parcel.readString(),
        published = if (parcel.readInt() == 0) null else parcel.readInt() != 0,
        webVttUrl = parcel.readString(),
        ttml = parcel.readString(),
        sami = parcel.readString(),
        srt = parcel.readString(),
        indexings = parcel.createStringArrayList()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(language)
        parcel.writeString(label)
        // Presence flag first, then the value when present.
        parcel.writeInt(
            published?.let {
                // The presence flag is written inside let before the outer writeInt runs, so true
                // gives 1, 1, false gives 1, 0, and null gives just 0.
                parcel.writeInt(1)
                if (it) 1 else 0
            }
                ?: 0
        )
        parcel.writeString(webVttUrl)
        parcel.writeString(ttml)
        parcel.writeString(sami)
        parcel.writeString(srt)
        // Pairs with createStringArrayList in the constructor.
        parcel.writeStringList(indexings)
    }

    override fun describeContents() = 0

    /**
     * A companion named CREATOR gives the class the static CREATOR field that Parcelable lookup
     * expects.
     */
    companion object CREATOR : Parcelable.Creator<SubtitleTrack> {
        override fun createFromParcel(parcel: Parcel) = SubtitleTrack(parcel)
        override fun newArray(size: Int) = arrayOfNulls<SubtitleTrack>(size)
    }
}
