/*
 * View and context helpers. gone and visible set a view's visibility directly, and getScreenWidth
 * reads the current display metrics.
 */
package com.peldatra.core.utils

import android.content.Context
import android.view.View

fun View.gone() {
    visibility = View.GONE
}

fun View.visible() {
    visibility = View.VISIBLE
}

/**
 * Width of the display in pixels, in the current orientation.
 */
fun Context.getScreenWidth(): Int = resources.displayMetrics.widthPixels
