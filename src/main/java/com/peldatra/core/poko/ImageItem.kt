/*
 * Models an image entry filled by Gson from the JSON keys named in each SerializedName; it extends
 * Item and implements Parcelable. Setters are private, so values come only from deserialization or
 * the class itself. The parcel form holds a single int, and CREATOR builds a new empty instance
 * when reading it back.
 */
package com.peldatra.core.poko

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

class ImageItem() : Item(), Parcelable {

    /**
     * JvmName keeps the Java getter name getAbstract despite the trailing underscore in the Kotlin
     * name.
     */
    @SerializedName("Abstract")
    @get:JvmName("getAbstract")
    var abstract_: String? = null
        private set

    @SerializedName("Author")
    var author: String? = null
        private set

    @SerializedName("Client")
    var client: String? = null
        private set

    @SerializedName("ContentWarnings")
    var contentWarnings: String? = null
        private set

    @SerializedName("Description")
    var description: String? = null
        private set

    @SerializedName("Eyelet")
    var eyelet: String? = null
        private set

    @SerializedName("Guid")
    var guid: String? = null
        private set

    /**
     * A non-null Boolean that defaults to false, unlike the nullable fields around it.
     */
    @SerializedName("hide_title")
    var hideTitle = false
        private set

    @SerializedName("Id")
    var id: Long? = null
        private set

    @SerializedName("Link")
    var link: String? = null
        private set

    @SerializedName("MetadataOriginalLanguage")
    var metadataOriginalLanguage: String? = null
        private set

    @SerializedName("NativeLanguage")
    var nativeLanguage: String? = null
        private set

    @SerializedName("Order")
    var order: Long? = null
        private set

    @SerializedName("ReleaseYear")
    var releaseYear: Long? = null
        private set

    @SerializedName("Slug")
    var slug: String? = null
        private set

    @SerializedName("Title")
    var title: String? = null
        private set

    @SerializedName("Url")
    var url: String? = null
        private set
    /**
     * Zero flags no special objects, such as file descriptors, in the parceled content.
     */
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(1)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ImageItem> = object : Parcelable.Creator<ImageItem> {
            override fun createFromParcel(parcel: Parcel): ImageItem {
                // Reads the one int that writeToParcel wrote so the parcel position stays in step;
                // the value is not used.
                parcel.readInt()
                return ImageItem()
            }

            override fun newArray(size: Int): Array<ImageItem?> {
                return arrayOfNulls<ImageItem>(size)
            }
        }
    }
}
