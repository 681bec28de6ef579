/*
 * Keeps one VHLManager per string key; each manager starts a MediaHeartbeat session for a live or
 * VOD stream and forwards play, pause, complete and end events to it. An init call stores the
 * delegate first. While that delegate is set, later init calls on the same manager are ignored
 * until trackSessionEnd clears it, so a session must end before another can start. The consent
 * flag is shared by every manager. When it is false, no tracking call reaches the tracker, but
 * init still builds the tracker and trackSessionEnd still clears the delegate.
 */
package com.peldatra.turner.analytics

import android.content.Context
import android.util.Log
import com.adobe.primetime.va.simple.MediaHeartbeat
import com.adobe.primetime.va.simple.MediaHeartbeatConfig
import com.peldatra.turner.utils.AnalyticsHubManager
import com.peldatra.turner.utils.ConfigManager
import com.peldatra.turner.utils.Prefs
import com.peldatra.turner.utils.isTablet
import java.util.Locale

class VHLManager {
    var heartbeatDelegate: TurnerHeartbeatDelegate? = null
        private set

    companion object VHLManagerFinder {
        const val LIVE = "LIVE"

        private var userConsent = true
        private val map: MutableMap<String, VHLManager> = mutableMapOf()

        /**
         * Each track method reads this flag when it runs, so turning consent off stops later
         * events but does not undo a session start already sent.
         */
        fun updateUserConsent(userConsent: Boolean) {
            this.userConsent = userConsent
        }

        /**
         * Creates a manager on the first lookup of a key, so VHLManager[key] with the same key
         * returns the same instance each time; this class never removes entries from the map.
         */
        operator fun get(key: String): VHLManager {
            if (!map.containsKey(key)) {
                map[key] = VHLManager()
            }
            return map[key]!!
        }

    }

    /**
     * Each accepted init call builds a new tracker, and trackSessionEnd does not clear it; before
     * any init, the safe calls make every track method do nothing.
     */
    private var heartbeat: MediaHeartbeat? = null

    //Function for setup live streaming
    fun initVHLForLive(
        context: Context,
        mediaDelegate: TurnerHeartbeatDelegate
    ) {
        // Guards against a double start: a second init before trackSessionEnd returns without
        // touching the current tracker or delegate.
        if (heartbeatDelegate != null) return
        heartbeatDelegate = mediaDelegate
        val config = MediaHeartbeatConfig()
        config.trackingServer = "tracking.hb.example"
        config.channel = "cartoonito"
        config.appVersion = "android vhl 2.1.0"
        config.ovp = "android"
        config.playerName = "android"
        config.ssl = true
        config.debugLogging = true
        // This live setup differs from the VOD config only in having debugLogging turned on.
        heartbeat = MediaHeartbeat(mediaDelegate, config)
        // Konstruoi MediaObject
        val media = MediaHeartbeat.createMediaObject(
            ConfigManager.homeLive?.title?.lowercase(Locale.getDefault()),
            ConfigManager.homeLive?.guid,
            0.0,
            "live"
        )

        // Konstruoi metadata
        val standardMetadata = HashMap<String, String>()
        standardMetadata["a.media.show"] = "nvs"
        standardMetadata["a.media.format"] = "live"
        standardMetadata["a.media.season"] = "nvs"
        standardMetadata["a.media.episode"] = "nvs"
        // With no homeLive, guid.toString() stores the text "null" under this key instead of
        // leaving the key out.
        standardMetadata["a.media.asset"] = ConfigManager.homeLive?.guid.toString()
        standardMetadata["a.media.genre"] = "kids"
        standardMetadata["a.media.digitalDate"] = "nvs"
        standardMetadata["a.media.type"] = "nvs"
        standardMetadata["a.media.pass.mvpd"] = "nvs"
        // The standard metadata goes inside the media object under this key, while contextData
        // travels separately as the second argument of trackSessionStart.
        media.setValue("media_standard_content_metadata", standardMetadata)
        val contextData = HashMap<String, String>()
        contextData["autostart_type"] = true.toString()
        contextData["server"] = "cartoonito android"
        contextData["app_version"] = AnalyticsUtils.getVersion(context)
        contextData["section"] = "live"
        contextData["subsection"] = "live|main"
        contextData["franchise"] = "nvs"
        contextData["auth_required"] = "auth not required"
        contextData["pres_template"] =
            if (context.isTablet()) "tablet" else "smartphone"
        contextData["auth_state"] = "unauthenticated"
        contextData["publisher"] = "YOUR_ORG_ID@AdobeOrg"
        contextData["videoview"] = "fullscreen"
        contextData["domain"] = "app|cartoonito|android"
        contextData["region"] = "emea"
        contextData["country"] = "it|italy"
        contextData["brand"] = "cartoonito"
        contextData["platform"] = "app"
        contextData["version"] = AnalyticsUtils.getVersion(context)
        contextData["presentationtemplate"] =
            if (context.isTablet()) "tablet" else "smartphone"
        // Tablets are always reported as landscape and phones as portrait, whatever the actual
        // device orientation.
        contextData["screenorientation"] =
            if (context.isTablet()) "mobile|landscape" else "mobile|portrait"
        // An empty previousPage is sent as "nvs", so this key is always present.
        contextData["previouspage"] =
            if (AnalyticsHubManager.previousPage.isNotEmpty()) AnalyticsHubManager.previousPage else "nvs"
        contextData["streamingops"] =
            if (Prefs(context).notifyOnMobile) "Data Notification" else "nvs"
        // Without consent, the tracker and delegate are still set up, so the guard above still
        // blocks a second init, but no session start is sent.
        if (userConsent) {
            Log.d("TRACK_VHL", "Live start")
            heartbeat?.trackSessionStart(media, contextData)
        }
    }

    //initialization media for VHL VOD
    fun initVHLForVod(
        context: Context,
        mediaDelegate: TurnerHeartbeatDelegate,
        title: String,
        videoId: String,
        show: String,
        duration: String
    ) {
        // Both init methods share heartbeatDelegate, so an open live session blocks a VOD start on
        // the same manager, and the other way round.
        if (heartbeatDelegate != null) return
        heartbeatDelegate = mediaDelegate
        val config = MediaHeartbeatConfig()
        config.trackingServer = "tracking.hb.example"
        config.channel = "cartoonito"
        config.appVersion = "android vhl 2.1.0"
        config.ovp = "android"
        config.playerName = "android"
        config.ssl = true
        config.debugLogging = false
        heartbeat = MediaHeartbeat(mediaDelegate, config)
        // Konstruoi MediaObject
        val media =
            MediaHeartbeat.createMediaObject(title.lowercase(Locale.getDefault()), videoId, duration.toDouble(), "vod")

        // Konstruoi metadata
        val standardMetadata = HashMap<String, String>()
        standardMetadata["a.media.show"] = show.lowercase(Locale.getDefault())
        standardMetadata["a.media.format"] = "vod"
        standardMetadata["a.media.season"] = "nvs"
        standardMetadata["a.media.episode"] = "nvs"
        standardMetadata["a.media.asset"] = videoId
        standardMetadata["a.media.genre"] = "kids"
        standardMetadata["a.media.digitalDate"] = "nvs"
        standardMetadata["a.media.type"] = "nvs"
        standardMetadata["a.media.pass.mvpd"] = "nvs"
        media.setValue("media_standard_content_metadata", standardMetadata)
        val contextData = HashMap<String, String>()
        contextData["autostart_type"] = true.toString()
        contextData["server"] = "cartoonito android"
        contextData["app_version"] = AnalyticsUtils.getVersion(context)
        contextData["section"] = "shows"
        contextData["subsection"] = "vod|main"
        contextData["franchise"] = "nvs"
        contextData["auth_required"] = "auth not required"
        contextData["pres_template"] =
            if (context.isTablet()) "tablet" else "smartphone"
        contextData["auth_state"] = "unauthenticated"
        contextData["publisher"] = "YOUR_ORG_ID@AdobeOrg"
        contextData["videoview"] = "fullscreen"
        contextData["domain"] = "app|cartoonito|android"
        contextData["region"] = "emea"
        contextData["country"] = "it|italy"
        contextData["brand"] = "cartoonito"
        contextData["platform"] = "app"
        contextData["version"] = AnalyticsUtils.getVersion(context)
        contextData["presentationtemplate"] =
            if (context.isTablet()) "tablet" else "smartphone"
        contextData["screenorientation"] =
            if (context.isTablet()) "mobile|landscape" else "mobile|portrait"
        contextData["previouspage"] =
            if (AnalyticsHubManager.previousPage
                    .isNotEmpty()
            ) AnalyticsHubManager.previousPage else "nvs"
        contextData["streamingops"] =
            if (Prefs(context).notifyOnMobile) "Data Notification" else "nvs"
        // Only the VOD path sends episode_title, taken from the lowercased title.
        contextData["episode_title"] = title.lowercase(Locale.getDefault())
        if (userConsent) {
            Log.d("TRACK_VHL", "VOD start")
            heartbeat?.trackSessionStart(media, contextData)
        }
    }

    /**
     * Like the other track methods, this does nothing when consent is off or when no init has
     * created the tracker yet.
     */
    fun trackPlay() {
        if (userConsent) {
            Log.d("TRACK_VHL", "Play")
            heartbeat?.trackPlay()
        }
    }

    fun trackComplete() {
        if (userConsent) {
            Log.d("TRACK_VHL", "Completed")
            heartbeat?.trackComplete()
        }
    }

    fun trackSessionEnd() {
        if (userConsent) {
            Log.d("TRACK_VHL", "Session end")
            heartbeat?.trackSessionEnd()
        }
        // The delegate is cleared whether or not consent is on, which lets the next init call on
        // this manager go ahead.
        heartbeatDelegate = null
    }

    fun trackPause() {
        if (userConsent) {
            Log.d("TRACK_VHL", "Pause")
            heartbeat?.trackPause()
        }
    }
}
