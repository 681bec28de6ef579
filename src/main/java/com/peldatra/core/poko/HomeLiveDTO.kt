/*
 * Holds one live channel entry filled by Gson from the JSON keys named in each SerializedName, and
 * is Serializable so it can be stored or passed whole. Every field is nullable and defaults to
 * null, so missing keys stay null. isDaiSupported and fullTokenAkamai derive playback values from
 * DAI_Enabled, assetKey and tokenAkamai.
 */
package com.peldatra.core.poko

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class HomeLiveDTO(
    @field:SerializedName("publishUrlStreamingDash")
    var publishUrlStreamingDash: String? = null,

    @field:SerializedName("publishUrlStreamingHls")
    var publishUrlStreamingHls: String? = null,

    @field:SerializedName("publishUrlStreamingSmooth")
    var publishUrlStreamingSmooth: String? = null,

    @field:SerializedName("Started")
    var started: Boolean? = null,

    @field:SerializedName("channelID")
    var channelID: Int? = null,

    @field:SerializedName("Author")
    var author: String? = null,

    @field:SerializedName("Client")
    var client: String? = null,

    @field:SerializedName("Eyelet")
    var eyelet: String? = null,

    @field:SerializedName("Description")
    var description: String? = null,

    @field:SerializedName("Abstract")
    var _abstract: String? = null,

    @field:SerializedName("Title")
    var title: String? = null,

    @field:SerializedName("ObjectStringType")
    var objectStringType: String? = null,

    @field:SerializedName("Slug")
    var slug: String? = null,

    @field:SerializedName("MetadataOriginalLanguage")
    var metadataOriginalLanguage: Any? = null,

    @field:SerializedName("ID")
    var id: Int? = null,

    @field:SerializedName("Guid")
    var guid: String? = null,

    @field:SerializedName("DAI_Enabled")
    var DAI_Enabled: Boolean? = null,

    @field:SerializedName("assetKey")
    var assetKey: String? = null,

    @field:SerializedName("tokenAkamai")
    var tokenAkamai: String? = null

) : Serializable
{
    // True only when DAI_Enabled is exactly true (null counts as false) and both assetKey and
    // tokenAkamai are non-null and not blank; for example DAI_Enabled=true with tokenAkamai="  "
    // gives false.
    val isDaiSupported: Boolean get() {
        return DAI_Enabled == true &&
                !assetKey.isNullOrBlank() &&
                !tokenAkamai.isNullOrBlank()
    }
    // Returns the Akamai token with the "hdnea=" prefix, adding it when missing.
    fun fullTokenAkamai(): String? {
       // The prefix check is case-sensitive: "hdnea=abc" is returned unchanged, while "abc"
       // becomes "hdnea=abc".
       return if (tokenAkamai?.startsWith("hdnea=") == true) tokenAkamai else "hdnea=$tokenAkamai"
    }
}
