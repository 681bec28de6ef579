@file:JvmName("GameListKt")

package com.peldatra.core.poko

import android.content.pm.ActivityInfo

/**
 * A null receiver or any orientation other than 1 or 2 allows full sensor rotation.
 */
fun Game?.uiOrientationFlag(): Int =
    when (this?.orientation) {
        1 -> ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
        2 -> ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
        else -> ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR
    }
