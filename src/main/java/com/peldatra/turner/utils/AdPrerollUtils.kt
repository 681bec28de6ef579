/*
 * Turns the preroll URLs from ConfigManager into ad tag URLs for live, home, games and VOD
 * playback. A null context selects the non-tablet URL, and a missing URL yields null. The flavor
 * picks urlSetupEs or urlSetupIt, which fill placeholders and add slugs in different ways.
 */
package com.peldatra.turner.utils

import android.content.Context
import com.peldatra.turner.BuildConfig

fun getLiveAdUrl(context: Context?): String? {
    val url = ConfigManager.getPrerollLive(context != null && context.isTablet())
    return if (BuildConfig.FLAVOR.contains("es", true)) url?.let { urlSetupEs(it, 180, null) }
    else url?.let { urlSetupIt(it, 180, null, null) }
}

fun getHomeAdUrl(context: Context?): String? {
    val url = ConfigManager.getPrerollHomeLive(context != null && context.isTablet())
    return if (BuildConfig.FLAVOR.contains("es", true)) url?.let { urlSetupEs(it, 180, null) }
    else url?.let { urlSetupIt(it, 180, null, null) }
}

fun getGamesAdUrl(context: Context?, showSlug: String?, episodeSlug: String?): String? {
    val url = ConfigManager.getPrerollGame(context != null && context.isTablet())
    // The Es setup gets only the episode slug here, while getVodAdUrl passes it only the show
    // slug.
    return if (BuildConfig.FLAVOR.contains("es", true)) url?.let { urlSetupEs(it, 180, episodeSlug) }
    else url?.let { urlSetupIt(it, 180, showSlug, episodeSlug) }
}

fun getVodAdUrl(
    context: Context?,
    duration: Int,
    showSlug: String?,
    episodeSlug: String?
): String? {
    val url = ConfigManager.getPrerollVod(context != null && context.isTablet())
    return if (BuildConfig.FLAVOR.contains("es", true)) url?.let { urlSetupEs(it, duration, showSlug) }
    else url?.let { urlSetupIt(it, duration, showSlug, episodeSlug) }
}

private fun urlSetupIt(
    url: String,
    duration: Int,
    showSlug: String?,
    episodeSlug: String?
): String {
    var urlSetup = url
    // Each "[random]", matched ignoring case, gets its own number from 0 to 99999.
    while (urlSetup.contains("[random]", true)) urlSetup = urlSetup.replaceFirst("[random]", (0..99999).random().toString(), true)
    urlSetup = urlSetup.replace("[duration]", duration.toString())
    // Slugs are appended raw with no separator before "brand=": both slugs give
    // "...brand=a&show=b;", an episode slug alone "...&show=b;".
    if (showSlug != null) urlSetup += "brand=$showSlug"
    if (episodeSlug != null) urlSetup += "&show=$episodeSlug"
    if (showSlug != null || episodeSlug != null) urlSetup += ";"
    return urlSetup
}

// Appends the slug to the second '&'-separated part of the URL
private fun urlSetupEs(
    url: String,
    duration: Int,
    slug: String?
): String {
    var urlSetup = url.replace("[timestamp]", "0")
    if (slug != null) {
        // The URL needs at least one '&', or parts[1] throws; "a&b&c" with slug "s" becomes
        // "a&b/s&c".
        val parts = urlSetup.split("&").toMutableList()
        parts[1] += "/$slug"
        urlSetup = parts.joinToString("&")
    }
    return urlSetup
}
