/*
 * Resolves color resources to color ints through ContextCompat for the given context, for selected
 * icons and for getDarkColor.
 */
package com.peldatra.turner.utils

import android.content.Context

import androidx.core.content.ContextCompat

import com.peldatra.turner.R

fun getIconColor(context: Context, dest: String) =
    if (dest.contains("")) ContextCompat.getColor(context, R.color.icon_selected_series)
    else ContextCompat.getColor(context, R.color.icon_selected)

fun getDarkColor(context: Context) = ContextCompat.getColor(context, R.color.violet_pressed)
