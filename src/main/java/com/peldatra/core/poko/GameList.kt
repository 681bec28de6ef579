package com.peldatra.core.poko

import com.google.gson.annotations.SerializedName

/**
 * Entries are typed as Item, so the list can hold any Item subtype, not only Game.
 */
data class GameList(
    @SerializedName("Games") var games: List<Item>? = null,
    @SerializedName("LastUpdate") var lastUpdate: String? = null
)
