/*
 * Keeps one AnalyticsHub for the whole process; saveHub replaces it and forwards the consent flag,
 * and hub() returns null until then.
 */
package com.peldatra.turner.utils

import com.peldatra.analitycsmanager.AnalyticsHub

object AnalyticsHubManager {

    private var analyticsHub: AnalyticsHub? = null
    var previousPage: String = ""

    fun saveHub(analyticsHub: AnalyticsHub, userConsent: Boolean) {
        this.analyticsHub = analyticsHub
        this.analyticsHub?.updateUserConsent(userConsent)
    }

    val isInitialized get() = analyticsHub != null
    fun hub() = analyticsHub
}
