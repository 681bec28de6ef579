/*
 * Starts playback of a MediaContent, either by first requesting an IMA DAI live stream or by going
 * straight to play(). play() asks the VideoPlayerManager for a player. It then builds one
 * ExoPlayer MediaItem with the stream URL, WebVTT subtitles, an optional ad tag and optional
 * Widevine DRM. Last, it hands the manager a media source whose factory adds an ImaAdsLoader.
 * contentType matters only when the content gives no stream format, and it must be set before
 * requestAndPlayAds.
 */
package com.peldatra.turner.player

import android.content.Context
import android.net.Uri
import android.view.ViewGroup

import com.google.ads.interactivemedia.v3.api.ImaSdkFactory
import com.google.ads.interactivemedia.v3.api.StreamRequest
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.ext.ima.ImaAdsLoader
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory
import com.google.android.exoplayer2.util.MimeTypes
import com.peldatra.exolibrary.DrmInfo

/**
 * Plays a MediaContent on the player with IMA in front: a DAI live stream when supported, else
 * the plain stream with its ad tag. A failed DAI request falls back to the plain stream.
 */
class AdsWrapper(
    private val context: Context,
    private val playerManager: VideoPlayerManager?,
    private val adUiContainer: ViewGroup
) {
    enum class ContentType { LIVE_DASH, LIVE_HLS }

    var contentType = ContentType.LIVE_DASH

    fun requestAndPlayAds(content: MediaContent, drmInfo: DrmInfo? = null) {
        // Needs both the flag and an asset key; DAI-capable content with a null assetKey goes
        // straight to play.
        if (content.DAISupport && content.assetKey != null) {
            val sdkFactory = ImaSdkFactory.getInstance()
            val streamRequest = sdkFactory.createLiveStreamRequest(content.assetKey, content.apiKey)
            // Example: streamFormat null with contentType LIVE_HLS requests HLS; with the default
            // LIVE_DASH it requests DASH.
            streamRequest.setFormat(
                content.streamFormat
                    ?: if (contentType == ContentType.LIVE_HLS) StreamRequest.StreamFormat.HLS else StreamRequest.StreamFormat.DASH
            )
            val daiLoader = sdkFactory.createAdsLoader(context, sdkFactory.createImaSdkSettings())
            daiLoader.addAdErrorListener { play(content, drmInfo) }
            daiLoader.requestStream(streamRequest)
        } else {
            play(content, drmInfo)
        }
    }

    fun setPlayWhenReady(playWhenReady: Boolean) {
        playerManager?.togglePlayer(playWhenReady)
    }

    private fun play(content: MediaContent, drmInfo: DrmInfo?) {
        // Returns without playing when there is no manager, setUpPlayer gives null, or the content
        // has no playback URL.
        val player = playerManager?.setUpPlayer() ?: return
        val url = content.playbackUrl ?: return
        val mediaItem = MediaItem.Builder().setUri(url)
        // Tracks without a webVttUrl are dropped; a null subtitle list leaves the item with no
        // subtitle configuration.
        content.subtitlesUrls?.mapNotNull { track ->
            track.webVttUrl?.let {
                MediaItem.SubtitleConfiguration.Builder(Uri.parse(it))
                    .setMimeType(MimeTypes.TEXT_VTT)
                    .setLanguage(track.language)
                    .build()
            }
        }?.let { mediaItem.setSubtitleConfigurations(it) }
        content.adsUrl?.let {
            mediaItem.setAdsConfiguration(MediaItem.AdsConfiguration.Builder(Uri.parse(it)).build())
        }
        drmInfo?.let {
            // Example: {"A", "1", "B", "2", "C"} gives A=1 and B=2. windowed with step 2 drops the
            // unpaired "C", null entries become empty strings, and a null array gives no headers.
            val headers = it.drmKeyRequestProperties.orEmpty().toList().windowed(2, 2)
                .associate { (key, value) -> key.orEmpty() to value.orEmpty() }
            // The scheme here is always Widevine, whatever drmInfo.drmScheme holds.
            mediaItem.setDrmConfiguration(
                MediaItem.DrmConfiguration.Builder(C.WIDEVINE_UUID)
                    .setLicenseUri(it.drmLicenseUrl)
                    .setLicenseRequestHeaders(headers)
                    .setMultiSession(it.multiSession)
                    .build()
            )
        }
        // Every media source from this factory gets a new ImaAdsLoader bound to this player, and
        // ads are drawn in adUiContainer.
        val mediaSourceFactory = DefaultMediaSourceFactory(context)
            .setAdsLoaderProvider { ImaAdsLoader.Builder(context).build().apply { setPlayer(player) } }
            .setAdViewProvider { adUiContainer }
        // playerManager is a val and the first line of play already returned when it was null, so
        // the smart cast holds here.
        playerManager.play(mediaSourceFactory.createMediaSource(mediaItem.build()))
    }
}
