/*
 * Callbacks PlayerManager uses to report playback buffering, play, pause and end.
 */
package com.peldatra.exolibrary;

public interface PlayPauseListener {

    void onPlayerPlay();
    void onPlayerPause();
    void onPlayerBuffering();
    void onPlayerIdle();
    void onPlayerEnded();
}
