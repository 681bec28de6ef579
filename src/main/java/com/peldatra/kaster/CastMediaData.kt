/*
 * Immutable description of one media load. The constructor is private, so it can only be made
 * through the nested Builder. The Builder starts from a URL with buffered stream type, movie media
 * type, duration -1 and no DRM, and every setter returns the builder for chaining. build() copies
 * the photo list, so later addPhotoUrl calls on the same builder leave already built instances
 * unchanged.
 */
package com.peldatra.kaster

import com.google.android.gms.cast.MediaInfo
import org.json.JSONObject

/**
 * What the app asks the cast device to play; ChromeCaster turns it into the device's MediaInfo.
 */
class CastMediaData private constructor(
    val url: String,
    val streamType: Int,
    val contentType: String?,
    val mediaType: Int,
    val title: String?,
    val subtitle: String?,
    val photoUrls: List<String>,
    val streamDuration: Long,
    val drmInfo: JSONObject?
) {
    class Builder(private val url: String) {
        private var streamType = STREAM_TYPE_BUFFERED
        private var contentType: String? = null
        private var mediaType = MEDIA_TYPE_MOVIE
        private var title: String? = null
        private var subtitle: String? = null
        private val photoUrls = mutableListOf<String>()
        /**
         * Defaults to -1 when setStreamDuration is never called.
         */
        private var streamDuration = -1L
        private var drmInfo: JSONObject? = null

        fun setStreamType(streamType: Int) = apply { this.streamType = streamType }
        fun setContentType(contentType: String?) = apply { this.contentType = contentType }
        fun setMediaType(mediaType: Int) = apply { this.mediaType = mediaType }
        fun setTitle(title: String?) = apply { this.title = title }
        fun setSubtitle(subtitle: String?) = apply { this.subtitle = subtitle }
        /**
         * Null URLs are skipped, so photoUrls never holds null; the order of the calls is kept.
         */
        fun addPhotoUrl(photoUrl: String?) = apply { photoUrl?.let { photoUrls.add(it) } }
        fun setStreamDuration(streamDuration: Long) = apply { this.streamDuration = streamDuration }
        /**
         * Takes a non-null value, so once DRM info is set this builder cannot clear it back to
         * null.
         */
        fun setDRMInfo(drmInfo: JSONObject) = apply { this.drmInfo = drmInfo }

        /**
         * Each call gives a new instance; the builder can be reused afterwards.
         */
        fun build() = CastMediaData(
            url, streamType, contentType, mediaType, title, subtitle, photoUrls.toList(),
            streamDuration, drmInfo
        )
    }

    companion object {
        /**
         * Copies of the cast SDK constants, so callers need not import MediaInfo.
         */
        const val STREAM_TYPE_BUFFERED = MediaInfo.STREAM_TYPE_BUFFERED
        const val STREAM_TYPE_LIVE = MediaInfo.STREAM_TYPE_LIVE
        const val MEDIA_TYPE_MOVIE = MediaInfo.MEDIA_TYPE_MOVIE
    }
}
