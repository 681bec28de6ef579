/*
 * Carries three nullable strings that Gson maps from the keys TerminiCondizioni, InfoPrivacy and
 * Cookie; it is Serializable, and each field stays null when its key is missing.
 */
package com.peldatra.core.poko

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class InfoDTO (
    @field:SerializedName("TerminiCondizioni")
    var terminiCondizioni: String? =null,

    @field:SerializedName("InfoPrivacy")
    var infoPrivacy: String? =null,

    @field:SerializedName("Cookie")
    var cookie: String? =null
) : Serializable
