/*
 * Gson maps the JSON Programs array into shows, beside a LastUpdate string.
 */
package com.peldatra.core.poko

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class ShowsList(
    @SerializedName("Programs")
    var shows: List<Show>? = null,
    @SerializedName("LastUpdate")
    var lastUpdate: String? = null
)
