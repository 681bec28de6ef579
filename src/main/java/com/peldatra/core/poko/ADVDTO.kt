/*
 * Holds advertising settings read from JSON: Gson fills each property from the key named in its
 * SerializedName annotation, and Serializable lets the whole object go through Java serialization.
 */
package com.peldatra.core.poko

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Every property defaults to null, so any key missing from the JSON stays null and callers must
 * null-check before use; phone and tablet prerolls are separate fields, so the caller picks one by
 * device.
 */
data class ADVDTO(
    @SerializedName("BaseUrl")
    var baseUrl: String? = null,
    @SerializedName("Path")
    var path: String?= null,
    @SerializedName("Path_Home")
    var pathHome: String? = null,
    @SerializedName("Path_Episodes")
    var pathEpisodes: String? = null,
    @SerializedName("Path_Shows")
    var pathShows: String? = null,
    @SerializedName("Path_Games")
    var pathGames: String? = null,
    @SerializedName("Preroll_Video_Phone")
    var prerollVideoPhone: String? = null,
    @SerializedName("Preroll_Video_Tablet")
    var prerollVideoTablet: String? = null,
    @SerializedName("Preroll_Live_Phone")
    var prerollLivePhone: String? = null,
    @SerializedName("Preroll_Live_Tablet")
    var prerollLiveTablet: String? = null,
    @SerializedName("Preroll_Game_Phone")
    var prerollGamePhone: String? = null,
    @SerializedName("Preroll_Game_Tablet")
    var prerollGameTablet: String? = null,
    @SerializedName("Preroll_Live_Home_Phone")
    val prerollLiveHomePhone: String? = null,
    @SerializedName("Preroll_Live_Home_Tablet")
    val prerollLiveHomeTablet: String? = null

) : Serializable
