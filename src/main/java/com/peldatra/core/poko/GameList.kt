/*
 * Wraps a Gson-mapped Item list and LastUpdate string, and maps a Game's orientation code to a
 * screen-orientation constant.
 */
package com.peldatra.core.poko

import android.content.pm.ActivityInfo
import com.google.gson.annotations.SerializedName

data class GameList(
    @SerializedName("Games") var games: List<Item>? = null,
    @SerializedName("LastUpdate") var lastUpdate: String? = null
)

/**
 * A null Game, or any code other than 1 or 2, gives full sensor.
 */
fun Game?.uiOrientationFlag(): Int =
    when (this?.orientation) {
        1 -> ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
        2 -> ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
        else -> ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR
    }
