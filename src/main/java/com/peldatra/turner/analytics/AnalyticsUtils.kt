/*
 * Builds flat string maps of page-view and interaction analytics and sends them through the hub
 * held by AnalyticsHubManager. Each public tracker copies a base map from getPageViewMap or
 * getInteractionMap, then overwrites or adds page-specific keys. It calls trackPage or trackEvent
 * only when the manager reports it is initialized. Page trackers write
 * AnalyticsHubManager.previousPage after sending; because the base map reads that value before the
 * update, each hit carries the page tracked before it. The fromFullscreen flag is the only state
 * kept here, and it links clickFullScreen to the next trackHomePage.
 */
package com.peldatra.turner.analytics

import android.content.Context
import android.os.Build
import com.peldatra.turner.BuildConfig
import com.peldatra.turner.utils.AnalyticsHubManager
import com.peldatra.turner.utils.isTablet
import java.text.SimpleDateFormat
import java.util.Locale

object AnalyticsUtils {

    /**
     * Set by clickFullScreen and cleared by trackHomePage, so the first home page call after a
     * fullscreen click sends nothing.
     */
    private var fromFullscreen = false
    /**
     * Returns a new AdobeAnalyzer on every call; nothing here keeps a reference to it.
     */
    fun createAnalyzer(): AdobeAnalyzer{
        return AdobeAnalyzer()
    }
    fun trackHomePage(context: Context) {

        val map: HashMap<String, String> =
            HashMap<String, String>(getPageViewMap(context))
        map.apply {
            this["pageName"] = "cartoonito home"
            this["section"] = "home"
            this["subsection"] = "home|main"
            this["contenttype"] = "home page"
        }
        // While fromFullscreen is true, neither the hit nor previousPage is written.
        if (AnalyticsHubManager.isInitialized && !fromFullscreen) {
            AnalyticsHubManager.hub()?.trackPage("cartoonito home", map)
            AnalyticsHubManager.previousPage = "cartoonito home"
        }
        // The flag is reset even when tracking was skipped because the hub was not initialized, so
        // it never outlives one home page call.
        fromFullscreen = false
    }

    fun trackSeriesPage(context: Context) {
        val map: HashMap<String, String> =
            HashMap<String, String>(getPageViewMap(context))
        map.apply {
            this["pageName"] = "shows"
            this["section"] = "shows"
            this["subsection"] = "shows|main"
            this["contenttype"] = "shows"
        }
        if (AnalyticsHubManager.isInitialized) {
            AnalyticsHubManager.hub()?.trackPage("shows", map)
            AnalyticsHubManager.previousPage = "shows"
        }
    }

    /**
     * A null showName is interpolated as the text "null", giving pageName "shows:null".
     */
    fun trackSerieDetailsPage(showName: String?, context: Context) {
        val map: HashMap<String, String> =
            HashMap<String, String>(getPageViewMap(context))
        map.apply {
            this["pageName"] = "shows:${showName}"
            this["section"] = "shows"
            this["subsection"] = "shows|${showName}"
            this["contenttype"] = "shows"
        }
        if (AnalyticsHubManager.isInitialized) {
            AnalyticsHubManager.hub()?.trackPage("shows:${showName}", map)
            // Records the section name "shows" as previousPage, not the show-specific page name
            // sent above.
            AnalyticsHubManager.previousPage = "shows"
        }
    }

    fun trackSerieInterstitialPage(showName: String?, context: Context) {
        val map: HashMap<String, String> =
            HashMap<String, String>(getPageViewMap(context))
        map.apply {
            this["pageName"] = "episode interstitial"
            this["section"] = "shows"
            this["subsection"] = "showpage|${showName}"
            this["contenttype"] = "shows"
        }
        if (AnalyticsHubManager.isInitialized) {
            // The hit is named "shows", while the map's pageName and the stored previousPage both
            // say "episode interstitial".
            AnalyticsHubManager.hub()?.trackPage("shows", map)
            AnalyticsHubManager.previousPage = "episode interstitial"
        }
    }

    fun trackSettingsPage(context: Context) {
        val map: HashMap<String, String> =
            HashMap<String, String>(getPageViewMap(context))
        map.apply {
            this["pageName"] = "settings"
            this["section"] = "settings"
            this["subsection"] = "settings|main"
            this["contenttype"] = "settings"
        }
        if (AnalyticsHubManager.isInitialized) {
            AnalyticsHubManager.hub()?.trackPage("settings", map)
            AnalyticsHubManager.previousPage = "settings"
        }
    }

    fun trackPrivacyPage(context: Context) {
        val map: HashMap<String, String> =
            HashMap<String, String>(getPageViewMap(context))
        map.apply {
            this["pageName"] = "privacy"
            this["section"] = "privacy"
            this["subsection"] = "privacy|main"
            this["contenttype"] = "privacy"
        }
        if (AnalyticsHubManager.isInitialized) {
            AnalyticsHubManager.hub()?.trackPage("privacy", map)
            AnalyticsHubManager.previousPage = "privacy"
        }
    }

    fun trackGamesPage(context: Context) {
        val map: HashMap<String, String> =
            HashMap<String, String>(getPageViewMap(context))
        map.apply {
            this["pageName"] = "games"
            this["section"] = "games"
            this["subsection"] = "games|main"
            this["contenttype"] = "games"
        }
        if (AnalyticsHubManager.isInitialized) {
            AnalyticsHubManager.hub()?.trackPage("games", map)
            AnalyticsHubManager.previousPage = "games"
        }
    }

    /**
     * The hit goes out through trackPage but without the pageviewevent key; gamestart=1 marks it
     * instead.
     */
    fun trackWebviewGameStartPage(context: Context, gameTitle: String) {
        val map: HashMap<String, String> =
            HashMap<String, String>(getPageViewMap(context))
        map.apply {
            this["pageName"] = "game:$gameTitle"
            this["section"] = "games"
            this["subsection"] = "games|main"
            this["contenttype"] = "game"
            this["englishgamename"] = gameTitle
            this["gamestart"] = "1"
            this.remove("pageviewevent")
        }
        if (AnalyticsHubManager.isInitialized) {
            AnalyticsHubManager.hub()?.trackPage("games", map)
            AnalyticsHubManager.previousPage = "games"
        }
    }

    /**
     * timeSpent is sent as its decimal string, so 45 becomes "45". The gameexit=1 key is added
     * only when gameExit is true, and the default false leaves it out.
     */
    fun trackWebviewGameClosed(
        context: Context,
        gameTitle: String,
        timeSpent: Int,
        gameExit: Boolean = false
    ) {
        val map: HashMap<String, String> =
            HashMap<String, String>(getPageViewMap(context))
        map.apply {
            this["pageName"] = "game:$gameTitle"
            this["section"] = "games"
            this["subsection"] = "games|main"
            this["contenttype"] = "game"

            if(gameExit) this["gameexit"] = "1"
            this["englishgamename"] = gameTitle
            this["gametimespent"] = timeSpent.toString()
            this.remove("pageviewevent")
        }
        if (AnalyticsHubManager.isInitialized) {
            AnalyticsHubManager.hub()?.trackPage("games", map)
            AnalyticsHubManager.previousPage = "games"
        }
    }


    /**
     * Sent under the hit name "shows" with pageName "live channel", and previousPage becomes "live
     * channel".
     */
    fun trackLive(context: Context) {
        val map: HashMap<String, String> =
            HashMap<String, String>(getPageViewMap(context))
        map.apply {
            this["pageName"] = "live channel"
            this["section"] = "live"
            this["subsection"] = "live|main"
            this["contenttype"] = "video"
        }
        if (AnalyticsHubManager.isInitialized) {
            AnalyticsHubManager.hub()?.trackPage("shows", map)
            AnalyticsHubManager.previousPage = "live channel"
        }

    }



    //INTERACTIONS
    fun clickLinkPrivacyGDPR(context: Context?) {
        // Interaction hits start from getInteractionMap and go out through trackEvent. None of
        // them writes previousPage, so the next hit still reports the last tracked page.
        val map: HashMap<String, String> =
            HashMap<String, String>(getInteractionMap(context))
        map.apply {
            this["pageName"] = "privacy"
            this["section"] = "privacy"
            this["contenttype"] = "privacy"
            this["interaction "] = "link:privacy"
        }
        if (AnalyticsHubManager.isInitialized) {
            AnalyticsHubManager.hub()?.trackEvent("privacy", map)
        }
    }

    fun clickLinkPrivacySettings(context: Context?) {
        val map: HashMap<String, String> =
            HashMap<String, String>(getInteractionMap(context))
        map.apply {
            this["pageName"] = "privacy"
            // Differs from clickLinkPrivacyGDPR only in its section value, "settings".
            this["section"] = "settings"
            this["contenttype"] = "privacy"
            this["interaction "] = "link:privacy"
        }
        if (AnalyticsHubManager.isInitialized) {
            AnalyticsHubManager.hub()?.trackEvent("privacy", map)
        }
    }

    fun clickTerms(context: Context?) {
        val map: HashMap<String, String> =
            HashMap<String, String>(getInteractionMap(context))
        map.apply {
            this["pageName"] = "privacy"
            this["section"] = "privacy"
            this["contenttype"] = "privacy"
            this["interaction "] = "link:terms"
        }
        if (AnalyticsHubManager.isInitialized) {
            AnalyticsHubManager.hub()?.trackEvent("privacy",  map)
        }
    }

    fun clickAcceptTerms(context: Context?) {
        val map: HashMap<String, String> =
            HashMap<String, String>(getInteractionMap(context))
        map.apply {
            this["pageName"] = "privacy"
            this["section"] = "privacy"
            this["contenttype"] = "privacy"
            this["interaction "] = "link:accept_terms"
        }
        if (AnalyticsHubManager.isInitialized) {
            AnalyticsHubManager.hub()?.trackEvent("privacy", map)
        }
    }

    fun clickFullScreen(context: Context?) {
        val map: HashMap<String, String> =
            HashMap<String, String>(getInteractionMap(context))
        map.apply {
            this["pageName"] = "cartoonito home"
            this["section"] = "home"
            this["contenttype"] = "homepage"
            this["interaction "] = "view:live_fullscreen"
        }
        // The flag is set before the hub check, so the next trackHomePage is skipped even if this
        // event could not be sent.
        fromFullscreen = true
        if (AnalyticsHubManager.isInitialized) {
            AnalyticsHubManager.hub()?.trackEvent("cartoonito home", map)
        }
    }

    fun clickShowBillboard(showName: String?, context: Context, section: String) {
        val map: HashMap<String, String> =
            HashMap<String, String>(getInteractionMap(context))
        map.apply {
            this["pageName"] = section
            this["section"] = section
            // Replaces the base map's franchise "nvs" with the show name, falling back to "nvs"
            // when showName is null. In that case the event name still becomes "shows:null".
            this["franchise"] = showName ?: "nvs"
            this["contenttype"] = "homepage"
            this["interaction "] = "view:showbillboard"
        }
        if (AnalyticsHubManager.isInitialized) {
            AnalyticsHubManager.hub()?.trackEvent("shows:" + showName, map)
        }
    }

    fun clickImageForTabletOnly(imageName: String?, context: Context?) {
        val map: HashMap<String, String> =
            HashMap<String, String>(getInteractionMap(context))
        map.apply {
            this["pageName"] = "cartoonito home"
            this["section"] = "home"
            this["contenttype"] = "homepage"
            // A null imageName yields "image:hp_image:null".
            this["interaction "] = "image:hp_image:$imageName"
        }
        if (AnalyticsHubManager.isInitialized) {
            AnalyticsHubManager.hub()?.trackEvent("cartoonito home", map)
        }
    }

    fun clickEpisodeLabel(showName: String?, labelTitle: String?, context: Context?) {
        val map: HashMap<String, String> =
            HashMap<String, String>(getInteractionMap(context))
        map.apply {
            this["pageName"] = "shows:$showName"
            this["section"] = "shows"
            this["contenttype"] = "homepage"
            // For example, showName "A" and labelTitle "B" give "label:A:B".
            this["interaction "] = "label:$showName:$labelTitle"
        }
        if (AnalyticsHubManager.isInitialized) {
            AnalyticsHubManager.hub()?.trackEvent("shows:" + showName, map)
        }
    }

    /**
     * Shared base for interaction hits. It holds fixed app, country and brand values, the version
     * from getVersion, the device class from isTablet, previouspage from the manager, and the
     * "interaction event" flag. A null context counts as a phone.
     */
    private fun getInteractionMap(context: Context?): HashMap<String, String> {
        val isTablet = context != null && context.isTablet()
        val map: HashMap<String, String> =
            HashMap()
        map.apply {
            this["appname"] = "app|cartoonito|android"
            this["country"] = "it|italy"
            this["brand"] = "cartoonito"
            this["franchise"] = "nvs"
            this["version"] = getVersion(context)
            this["platform"] = "app"
            this["presentationtemplate"] = if (isTablet) "tablet" else "smartphone"
            // An empty previousPage, as before any page hit has been sent, falls back to "nvs".
            this["previouspage"] = if (AnalyticsHubManager.previousPage.isNotEmpty()) AnalyticsHubManager.previousPage else "nvs"
            this["interaction event"] = "1"
        }
        return map
    }

    @Suppress("DEPRECATION")
    fun getVersion(context: Context?): String {
        val packageInfo = context?.packageManager?.getPackageInfo(context.packageName, 0)

        val versionName: String? = packageInfo?.versionName
        val versionCode: Int? =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) packageInfo?.longVersionCode?.toInt() else packageInfo?.versionCode
        val dateFormat = SimpleDateFormat("yyyyMMdd", Locale.getDefault())
        val buildTimeStampAsStringValue = dateFormat.format(BuildConfig.BUILD_TIME)

        return "app|" + versionName + "|" + versionCode + "|" + buildTimeStampAsStringValue
    }

    /**
     * Base for page hits. It holds the interaction keys plus domain, region, subregion and
     * screenorientation, with pageviewevent in place of "interaction event".
     */
    private fun getPageViewMap(context: Context?): HashMap<String, String> {
        val isTablet = context != null && context.isTablet()
        val map: HashMap<String, String> =
            HashMap()
        map.apply {
            this["domain"] = "app|cartoonito|android"
            this["appname"] = "app|cartoonito|android"
            this["region"] = "emea"
            this["subregion"] = "nvs"
            this["country"] = "it|italy"
            this["brand"] = "cartoonito"
            this["franchise"] = "nvs"
            this["version"] = getVersion(context)
            this["platform"] = "app"
            this["presentationtemplate"] = if (isTablet) "tablet" else "smartphone"
            // Orientation follows device class alone: tablets report "mobile|landscape", and
            // everything else, including a null context, reports "mobile|portrait".
            this["screenorientation"] = if (isTablet) "mobile|landscape" else "mobile|portrait"
            this["previouspage"] = if (AnalyticsHubManager.previousPage.isNotEmpty()) AnalyticsHubManager.previousPage else "nvs"
            this["pageviewevent"] = "1"
        }
        return map
    }


    /**
     * Start sends no time, spend sends only the time, and end sends the time plus videoexit_event.
     */
    fun trackInteractiveVideoStart(
        context: Context,
        title: String
    ) {
        trackInteractiveVideo(context, title, null, true, false)
    }

    fun trackInteractiveVideoSpend(
        context: Context,
        title: String,
        videotimespent: Int
    ) {
        trackInteractiveVideo(context, title, videotimespent, false, false)
    }

    fun trackInteractiveVideoEnd(
        context: Context,
        title: String,
        videotimespent: Int
    ) {
        trackInteractiveVideo(context, title, videotimespent, false, true)
    }

    /**
     * Starts from the interaction map but strips its "interaction event" flag, then sends through
     * trackPage, so it updates previousPage like a page hit. A null title becomes "null" in every
     * field; englishname gets it through toString.
     */
    private fun trackInteractiveVideo(
        context: Context?,
        title: String?,
        videotimespent: Int?,
        videostart_event: Boolean,
        videoexit_event: Boolean
    ) {
        val map: HashMap<String, String> =
            HashMap<String, String>(getInteractionMap(context))
        map.apply {
            this.remove("interaction event")
            this["pageName"] = "shows:$title"
            this["section"] = "shows"
            this["subsection"] = "shows|$title"
            this["contenttype"] = "shows"
            this["contenttitle"] = "video|$title"
            this["englishname"] = title.toString()
            // The start flag, time spent and exit flag are added independently. For example,
            // trackInteractiveVideoEnd with 30 adds videotimespent "30" and videoexit_event "1"
            // but no videostart_event.
            if (videostart_event) this["videostart_event"] = "1"
            if (videotimespent != null) this["videotimespent"] = videotimespent.toString()
            if (videoexit_event) this["videoexit_event"] = "1"
        }
        if (AnalyticsHubManager.isInitialized) {
            AnalyticsHubManager.hub()?.trackPage( "shows", map)
            AnalyticsHubManager.previousPage = "shows"
        }
    }
}
