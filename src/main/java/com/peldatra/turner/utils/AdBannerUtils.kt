/*
 * Builds a medium-rectangle Ad Manager banner for a BannerItem and starts loading it at once. The
 * build flavor picks one of two setups, which form the ad unit id and the position and brand
 * targeting differently.
 */
package com.peldatra.turner.utils

import android.content.Context

import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.google.android.gms.ads.admanager.AdManagerAdView
import com.peldatra.core.poko.BannerItem
import com.peldatra.turner.BuildConfig

fun createAdBanner(banner: BannerItem, context: Context, bannerPosition: Int = 0) =
    AdManagerAdView(context).apply {
        setAdSizes(AdSize.MEDIUM_RECTANGLE)
        // The match ignores case and may fall anywhere in the flavor name; every other flavor
        // takes setupIt.
        if (BuildConfig.FLAVOR.contains("es", true)) setupEs(this, banner, bannerPosition)
        else setupIt(this, banner, bannerPosition)
    }

private fun setupEs(adView: AdManagerAdView, banner: BannerItem, bannerPosition: Int) {
    // With a null slug the unit id ends in "/".
    adView.adUnitId = "${banner.adId}/${banner.slug ?: ""}"
    val adParam = AdManagerAdRequest.Builder().apply {
        // Any position from 0 up is sent as "roba_pos" plus the number, so 2 gives "roba_pos2";
        // negative positions get TARGET_INTERSTITIAL instead.
        if (bannerPosition > -1) addCustomTargeting(TARGET_POSITION, "${TARGET_POSITION_VALUE_ES}${bannerPosition}")
        else addCustomTargeting(TARGET_POSITION, TARGET_INTERSTITIAL)
    }.build()
    adView.loadAd(adParam)
}

private fun setupIt(adView: AdManagerAdView, banner: BannerItem, bannerPosition: Int) {
    adView.adUnitId = banner.adId ?: ""
    val adParam = AdManagerAdRequest.Builder().apply {
        // Position 0, the default, adds no position key here.
        if (bannerPosition > 0) addCustomTargeting(TARGET_POSITION, "${TARGET_POSITION_VALUE_IT}${bannerPosition}")
        if (banner.slug != null) addCustomTargeting("brand", banner.slug ?: "")
    }.build()
    adView.loadAd(adParam)
}

const val TARGET_POSITION = "pos"
const val TARGET_INTERSTITIAL = "flotante"
private const val TARGET_POSITION_VALUE_IT = ""
private const val TARGET_POSITION_VALUE_ES = "roba_pos"
