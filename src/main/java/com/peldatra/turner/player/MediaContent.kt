/*
 * Holds what one playback needs: fields for a Google DAI stream request, or a plain playback URL
 * with subtitle tracks and an ads URL.
 */
package com.peldatra.turner.player

import com.google.ads.interactivemedia.v3.api.StreamRequest
import com.peldatra.core.poko.SubtitleTrack

/**
 * Only DAISupport lacks a default, so every caller must pass it.
 */
data class MediaContent(
    val title: String? = null,
    // Google DAI
    val assetKey: String? = null,
    val apiKey: String? = null,
    val contentSourceId: String? = null,
    val videoId: String? = null,
    val streamFormat: StreamRequest.StreamFormat? = null,
    val licenseUrl: String? = null,
    val DAISupport: Boolean,
    val playbackUrl: String? = null,
    val subtitlesUrls: List<SubtitleTrack>? = null,
    val adsUrl: String? = null
)
