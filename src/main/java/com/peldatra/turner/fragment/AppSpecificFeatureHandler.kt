/*
 * Holds app hooks that do nothing here: goDirectlyToVideo always returns false, and the analytics
 * and specificApp calls have empty bodies.
 */
package com.peldatra.turner.fragment

import android.content.Context
import com.google.android.exoplayer2.Player

object AppSpecificFeatureHandler {

    fun goDirectlyToVideo(): Boolean = false

    fun startGfkVodAnalytics(slug: String, player: Player?) {
    }

    fun stopGfkVodAnalytics() {
    }

    fun startGfkLiveAnalytics(slug: String) {
    }

    fun stopGfkLiveAnalytics() {
    }

    fun specificApp(context: Context) {
    }
}
