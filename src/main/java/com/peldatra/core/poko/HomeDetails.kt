/*
 * Gson model for a home payload: both fields default to null, so a key missing from the JSON stays
 * null.
 */
package com.peldatra.core.poko

import com.google.gson.annotations.SerializedName

/**
 * Holds the live home data together with its last-update text.
 */
data class HomeDetails (
    @SerializedName("HomeLive") var homeLive: HomeLiveDTO?=null,
    @SerializedName("LastUpdate") var lastUpdate:String?=null
)
