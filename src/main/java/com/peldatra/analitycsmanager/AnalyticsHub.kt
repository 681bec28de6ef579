/*
 * Sends one set of lifecycle and tracking calls to every registered IAnalyzer, in the order they
 * were added. Analyzers join through the chainable addAnalytic. Nothing replays onCreate, so an
 * analyzer added after onCreate never gets that call. The consent flag is the only shared state:
 * it gates onResume, collect, trackPage and trackEvent, and withdrawing it pauses collection on
 * every analyzer at once.
 */
package com.peldatra.analitycsmanager

import android.app.Activity
import android.content.Context

/**
 * Forwards every call to its analyzers. Until the user consents, nothing is collected or tracked;
 * setup and pausing always go through.
 */
class AnalyticsHub {

    private val analyzers = mutableListOf<IAnalyzer>()
    /**
     * Starts false, so the gated calls reach no analyzer until updateUserConsent(true).
     */
    private var userConsent = false

    fun addAnalytic(analyzer: IAnalyzer): AnalyticsHub {
        analyzers.add(analyzer)
        return this
    }

    fun updateUserConsent(consent: Boolean) {
        userConsent = consent
        // Granting consent calls nothing on the analyzers; only the next gated call reaches them.
        if (!consent) analyzers.forEach { it.pauseCollect() }
    }

    fun onCreate(context: Context) {
        analyzers.forEach { it.onCreate(context) }
    }

    fun onResume(activity: Activity, appName: String) {
        if (userConsent) analyzers.forEach { it.onResume(activity, appName) }
    }

    fun onPause() {
        analyzers.forEach { it.onPause() }
    }

    fun collect(activity: Activity) {
        if (userConsent) analyzers.forEach { it.collect(activity) }
    }

    fun pauseCollect() {
        analyzers.forEach { it.pauseCollect() }
    }

    fun trackPage(pageName: String, map: HashMap<String, String>) {
        if (userConsent) analyzers.forEach { it.trackPage(pageName, map) }
    }

    fun trackEvent(actionName: String, map: HashMap<String, String>) {
        if (userConsent) analyzers.forEach { it.trackEvent(actionName, map) }
    }
}
