/*
 * Holds a configuration payload whose JSON keys map to these properties through Gson's
 * SerializedName names. It implements Serializable so an instance can be written with Java
 * serialization, which also requires any non-null nested object to be Serializable.
 */
package com.peldatra.core.poko

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Every property defaults to null except the three block-access ones, which have no defaults and
 * so must be passed by any caller of the constructor.
 */
data class ConfigDTO(
    @SerializedName("UserIP") var userIP: String? = null,
    @SerializedName("Analytics") var analytics: String? = null,
    @SerializedName("LastUpdateLegalTerms") var lastUpdateLegalTerms: String? = null,
    @SerializedName("FirstAccessLegal") var firstAccessLegal: String? = null,
    @SerializedName("HomeImage") var homeImage: HomeImage? = null,
    @SerializedName("HomeLive") var homeLive: HomeLiveDTO? = null,
    @SerializedName("HomePrograms") var homeShows: List<Show>? = null,
    @SerializedName("Info") var info: InfoDTO? = null,
    @SerializedName("ADV") var ADV: ADVDTO? = null,
    @SerializedName("LastUpdate") var lastUpdate: String? = null,
    @SerializedName("BlockAccess") var blockAccess: Boolean,
    @SerializedName("BlockAccessMessage") var blockAccessMessage: String?,
    @SerializedName("BlockAccessLink") var blockAccessLink: String?
) : Serializable
