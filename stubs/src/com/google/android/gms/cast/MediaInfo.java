/**
 * Stand-in for the Google Cast SDK's media description (not available here): what the stand-in
 * cast device (framework.CastContext) is asked to load, kept as plain fields.
 */
package com.google.android.gms.cast;

import java.util.List;

import org.json.JSONObject;

/**
 * Plain public fields and one constructor, where the Cast SDK's MediaInfo uses a Builder and
 * getters.
 */
public final class MediaInfo {
    public static final int STREAM_TYPE_BUFFERED = 1;
    public static final int STREAM_TYPE_LIVE = 2;
    public static final int MEDIA_TYPE_MOVIE = 1;

    public final String url;
    public final int streamType;
    public final String contentType;
    public final int mediaType;
    public final String title;
    public final String subtitle;
    public final List<String> imageUrls;
    public final long streamDuration;
    public final JSONObject customData;

    public MediaInfo(String url, int streamType, String contentType, int mediaType, String title,
            String subtitle, List<String> imageUrls, long streamDuration, JSONObject customData) {
        this.url = url;
        this.streamType = streamType;
        this.contentType = contentType;
        this.mediaType = mediaType;
        this.title = title;
        this.subtitle = subtitle;
        this.imageUrls = imageUrls;
        this.streamDuration = streamDuration;
        this.customData = customData;
    }
}
