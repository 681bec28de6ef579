package com.peldatra.turner.analytics

import android.content.Context
import android.os.Build
import android.util.Log
import com.adobe.primetime.va.simple.MediaHeartbeat
import com.adobe.primetime.va.simple.MediaHeartbeatConfig
import com.peldatra.turner.BuildConfig
import com.peldatra.turner.utils.AnalyticsHubManager
import com.peldatra.turner.utils.ConfigManager
import com.peldatra.turner.utils.Prefs
import com.peldatra.turner.utils.isTablet
import java.text.SimpleDateFormat
import java.util.Locale

class VHLManager {
    var heartbeatDelegate: TurnerHeartbeatDelegate? = null
        private set

    companion object VHLManagerFinder {
        const val LIVE = "LIVE"

        /**
         * Shared by every instance. Tracking is on until updateUserConsent(false) is called.
         */
        private var userConsent = true
        private val map: MutableMap<String, VHLManager> = mutableMapOf()

        fun updateUserConsent(userConsent: Boolean) {
            this.userConsent = userConsent
        }

        /**
         * One instance is created lazily per key and kept in the map. Entries are never removed.
         */
        operator fun get(key: String): VHLManager {
            if (!map.containsKey(key)) {
                map[key] = VHLManager()
            }
            return map[key]!!
        }

    }

    private var heartbeat: MediaHeartbeat? = null

    //Function for setup live streaming
    fun initVHLForLive(
        context: Context,
        mediaDelegate: TurnerHeartbeatDelegate
    ) {
        // Repeated init calls are ignored until trackSessionEnd clears heartbeatDelegate, so the
        // first session's heartbeat and media stay in use.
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
        heartbeat = MediaHeartbeat(mediaDelegate, config)
        // Konstruoi MediaObject
        val media = MediaHeartbeat.createMediaObject(
            ConfigManager.homeLive?.title?.lowercase(Locale.getDefault()),
            ConfigManager.homeLive?.guid,
            0.0,
            "live"
        )

        // Konstruoi metadata
        val metad = HashMap<String, String>()
        metad["a.media.show"] = "nvs"
        metad["a.media.format"] = "live"
        metad["a.media.season"] = "nvs"
        metad["a.media.episode"] = "nvs"
        // A null guid becomes the text "null" here, while createMediaObject receives the null
        // itself.
        metad["a.media.asset"] = ConfigManager.homeLive?.guid.toString()
        metad["a.media.genre"] = "kids"
        metad["a.media.digitalDate"] = "nvs"
        metad["a.media.type"] = "nvs"
        metad["a.media.pass.mvpd"] = "nvs"
        media.setValue("media_standard_content_metadata", metad)
        val metaObjects = HashMap<String, String>()
        metaObjects["autostart_type"] = true.toString()
        metaObjects["server"] = "cartoonito android"
        metaObjects["app_version"] = AnalyticsUtils.getVersion(context)
        metaObjects["section"] = "live"
        metaObjects["subsection"] = "live|main"
        metaObjects["franchise"] = "nvs"
        metaObjects["auth_required"] = "auth not required"
        metaObjects["pres_template"] =
            if (context.isTablet()) "tablet" else "smartphone"
        metaObjects["auth_state"] = "unauthenticated"
        metaObjects["publisher"] = "YOUR_ORG_ID@AdobeOrg"
        metaObjects["videoview"] = "fullscreen"
        metaObjects["domain"] = "app|cartoonito|android"
        metaObjects["region"] = "emea"
        metaObjects["country"] = "it|italy"
        metaObjects["brand"] = "cartoonito"
        metaObjects["platform"] = "app"
        // Uses the private getVersion below, not AnalyticsUtils.getVersion, so this value differs
        // in format from app_version.
        metaObjects["version"] = getVersion(context)
        metaObjects["presentationtemplate"] =
            if (context.isTablet()) "tablet" else "smartphone"
        metaObjects["screenorientation"] =
            if (context.isTablet()) "mobile|landscape" else "mobile|portrait"
        metaObjects["previouspage"] =
            if (AnalyticsHubManager.previousPage.isNotEmpty()) AnalyticsHubManager.previousPage else "nvs"
        metaObjects["streamingops"] =
            if (Prefs(context).notifyOnMobile) "Data Notification" else "nvs"
        // The heartbeat is built regardless of consent. Only the session start is skipped.
        if (userConsent) {
            Log.d("TRACK_VHL", "Live start")
            heartbeat?.trackSessionStart(media, metaObjects)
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
        // Same guard as the live path: ignored while a session's delegate is still set.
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
        val metadat = HashMap<String, String>()
        metadat["a.media.show"] = (show.lowercase(Locale.getDefault()))
        metadat["a.media.format"] = "vod"
        metadat["a.media.season"] = "nvs"
        metadat["a.media.episode"] = "nvs"
        metadat["a.media.asset"] = videoId
        metadat["a.media.genre"] = "kids"
        metadat["a.media.digitalDate"] = "nvs"
        metadat["a.media.type"] = "nvs"
        metadat["a.media.pass.mvpd"] = "nvs"
        media.setValue("media_standard_content_metadata", metadat)
        val metaData = HashMap<String, String>()
        metaData["autostart_type"] = true.toString()
        metaData["server"] = "cartoonito android"
        metaData["app_version"] = AnalyticsUtils.getVersion(context)
        metaData["section"] = "shows"
        metaData["subsection"] = "vod|main"
        metaData["franchise"] = "nvs"
        metaData["auth_required"] = "auth not required"
        metaData["pres_template"] =
            if (context.isTablet()) "tablet" else "smartphone"
        metaData["auth_state"] = "unauthenticated"
        metaData["publisher"] = "YOUR_ORG_ID@AdobeOrg"
        metaData["videoview"] = "fullscreen"
        metaData["domain"] = "app|cartoonito|android"
        metaData["region"] = "emea"
        metaData["country"] = "it|italy"
        metaData["brand"] = "cartoonito"
        metaData["platform"] = "app"
        metaData["version"] = getVersion(context)
        metaData["presentationtemplate"] =
            if (context.isTablet()) "tablet" else "smartphone"
        metaData["screenorientation"] =
            if (context.isTablet()) "mobile|landscape" else "mobile|portrait"
        metaData["previouspage"] =
            if (AnalyticsHubManager.previousPage
                    .isNotEmpty()
            ) AnalyticsHubManager.previousPage else "nvs"
        metaData["streamingops"] =
            if (Prefs(context).notifyOnMobile) "Data Notification" else "nvs"
        metaData["episode_title"] = title.lowercase(Locale.getDefault())
        if (userConsent) {
            Log.d("TRACK_VHL", "VOD start")
            heartbeat?.trackSessionStart(media, metaData)
        }
    }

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
        // Cleared even without consent, so the next init call can build a new heartbeat.
        heartbeatDelegate = null
    }

    fun trackPause() {
        if (userConsent) {
            Log.d("TRACK_VHL", "Pause")
            heartbeat?.trackPause()
        }
    }


    /**
     * Builds "app|<versionName>|<versionCode>|<build date as yyyyMMdd>". With a null context, name
     * and code both print as "null". On API 28+ the long version code is narrowed to Int.
     */
    private fun getVersion(context: Context?): String {
        val pInfo =
            context?.packageManager?.getPackageInfo(context.packageName, 0)
        val longVersionName = pInfo?.versionName
        val versionCode =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) pInfo?.longVersionCode?.toInt() else pInfo?.versionCode
        val buildDate =
            SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(BuildConfig.BUILD_TIME)
        return "app|$longVersionName|$versionCode|$buildDate"
    }
}
