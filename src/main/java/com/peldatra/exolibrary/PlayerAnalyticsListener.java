/*
 * Analytics callbacks: PlayerManager reports start, play, pause, seek and completion from player
 * events, and first quartile, midpoint and third quartile by polling playback position.
 */
package com.peldatra.exolibrary;

public interface PlayerAnalyticsListener {

    void onVideoStartEvent();
    void onFullscreenEnterEvent();
    void onFullscreenExitEvent();
    void onThirdQuartileEvent();
    void onVideoCompleteEvent();
    void onAudioTrackChangedEvent();
    void onVideoQualityChangedEvent();
    void onVideoPlayEvent();
    void onVideoPauseEvent();

    void onVideoMidpointReachedEvent();

    void onFirstQuartileEvent();
    void onVideoStopEvent();
    void onErrorEvent();
    void onVideoReplayEvent();
    void onVideoSeekEvent();
    void onImpressionEvent();
}
