/** Stand-in for the Adobe Media (heartbeat) SDK (not available here): logs each tracking call with the delegate's playback time. */
package com.adobe.primetime.va.simple;

import android.util.Log;

import java.util.Map;

public class MediaHeartbeat {
    private static final String TAG = "MediaHeartbeat";

    public interface MediaHeartbeatDelegate {
        Double getCurrentPlaybackTime();

        MediaObject getQoSObject();
    }

    private final MediaHeartbeatDelegate delegate;
    private final MediaHeartbeatConfig config;

    public MediaHeartbeat(MediaHeartbeatDelegate delegate, MediaHeartbeatConfig config) {
        this.delegate = delegate;
        this.config = config;
    }

    public static MediaObject createMediaObject(String name, String mediaId, Double length, String streamType) {
        MediaObject media = new MediaObject();
        media.setValue("name", name);
        media.setValue("id", mediaId);
        media.setValue("length", length);
        media.setValue("streamType", streamType);
        return media;
    }

    public static MediaObject createQoSObject(Long bitrate, Double startupTime, Double fps, Long droppedFrames) {
        MediaObject qos = new MediaObject();
        qos.setValue("bitrate", bitrate);
        qos.setValue("startupTime", startupTime);
        qos.setValue("fps", fps);
        qos.setValue("droppedFrames", droppedFrames);
        return qos;
    }

    /**
     * Only logs, unlike the Adobe SDK, where a session sends heartbeat calls to the tracking
     * server; config.ssl and debugLogging are never read here.
     */
    public void trackSessionStart(MediaObject media, Map<String, String> contextData) {
        log("sessionStart " + media.values + " " + contextData);
    }

    public void trackPlay() {
        log("play");
    }

    public void trackPause() {
        log("pause");
    }

    public void trackComplete() {
        log("complete");
    }

    public void trackSessionEnd() {
        log("sessionEnd");
    }

    private void log(String call) {
        Log.d(TAG, call + " at " + delegate.getCurrentPlaybackTime() + " s on " + config.trackingServer);
    }
}
