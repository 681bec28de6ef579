/*
 * Gson wrapper that pairs a Video with its LastUpdate text from JSON.
 */
package com.peldatra.core.poko

import com.google.gson.annotations.SerializedName

class VideoDetails {
    @SerializedName("LastUpdate")
    var lastUpdate: String? = null

    @SerializedName("Video")
    var video: Video? = null
}
