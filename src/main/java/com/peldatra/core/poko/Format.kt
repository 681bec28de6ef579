/*
 * Holds twelve nullable properties that Gson fills from the JSON keys named in @SerializedName,
 * and lets the object travel through an Android Parcel. writeToParcel and the Parcel constructor
 * are a matched pair. Strings go in as they are, while each nullable Int or Boolean is written as
 * a 0/1 presence flag, followed by its value only when present. CREATOR rebuilds instances through
 * that constructor. Adding, removing or reordering a field means changing both sides in the same
 * order, or every later read picks up the wrong int.
 */
package com.peldatra.core.poko

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * As a data class, equals, hashCode and copy cover all twelve constructor properties.
 */
data class Format(
    @SerializedName("Type") var type: String? = null,
    @SerializedName("VideoBitrateMax") var videoBitrateMax: Int? = null,
    @SerializedName("AudioBitrate") var audioBitrate: Int? = null,
    @SerializedName("WidthMax") var widthMax: Int? = null,
    @SerializedName("HeightMax") var heightMax: Int? = null,
    @SerializedName("Framerate") var framerate: Int? = null,
    @SerializedName("AudioOnly") var audioOnly: Boolean? = null,
    @SerializedName("Url") var url: String? = null,
    @SerializedName("Language") var language: String? = null,
    @SerializedName("Label") var label: String? = null,
    @SerializedName("ID") var id: Int? = null,
    @SerializedName("Guid") var guid: String? = null
) : Parcelable {
    // Nullable values are stored as a presence flag followed by the value
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        if (parcel.readInt() == 0) null else parcel.readInt(),
        if (parcel.readInt() == 0) null else parcel.readInt(),
        if (parcel.readInt() == 0) null else parcel.readInt(),
        if (parcel.readInt() == 0) null else parcel.readInt(),
        if (parcel.readInt() == 0) null else parcel.readInt(),
        parcel.readInt().takeIf { it != 0 }?.let { parcel.readInt() != 0 },
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() == 0) null else parcel.readInt(),
        parcel.readString()) {
    }

    /**
     * Writes in the exact order the Parcel constructor reads. For example, videoBitrateMax = 2500
     * writes 1 then 2500, while null writes a lone 0 so the reader takes no second int.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(type)
        if (videoBitrateMax === null) parcel.writeInt(0) else {
            parcel.writeInt(1)
            parcel.writeInt(videoBitrateMax!!)
        }
        if (audioBitrate === null) parcel.writeInt(0) else {
            parcel.writeInt(1)
            parcel.writeInt(audioBitrate!!)
        }
        if (widthMax === null) parcel.writeInt(0) else {
            parcel.writeInt(1)
            parcel.writeInt(widthMax!!)
        }
        if (heightMax === null) parcel.writeInt(0) else {
            parcel.writeInt(1)
            parcel.writeInt(heightMax!!)
        }
        if (framerate === null) parcel.writeInt(0) else {
            parcel.writeInt(1)
            parcel.writeInt(framerate!!)
        }
        // Three states survive: null writes 0, false writes 1 then 0, and true writes 1 then 1.
        // The constructor's takeIf/let decodes these back without turning null into false.
        if (audioOnly === null) parcel.writeInt(0) else {
            parcel.writeInt(1)
            parcel.writeInt(if (audioOnly!!) 1 else 0)
        }
        // Strings need no presence flag, since writeString and readString carry null themselves.
        parcel.writeString(url)
        parcel.writeString(language)
        parcel.writeString(label)
        if (id === null) parcel.writeInt(0) else {
            parcel.writeInt(1)
            parcel.writeInt(id!!)
        }
        parcel.writeString(guid)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The companion must be named CREATOR for the platform to find it when unparcelling. newArray
     * returns an array of the given size filled with null.
     */
    companion object CREATOR : Parcelable.Creator<Format> {
        override fun createFromParcel(parcel: Parcel): Format {
            return Format(parcel)
        }

        override fun newArray(size: Int): Array<Format?> {
            return arrayOfNulls(size)
        }
    }
}
