package com.google.android.gms.cast.framework.media;

/** Stand-in for the Google Cast SDK's media intent receiver (not available here): its action names. */
public final class MediaIntentReceiver {
    public static final String ACTION_REWIND = "com.google.android.gms.cast.framework.action.REWIND";
    public static final String ACTION_TOGGLE_PLAYBACK = "com.google.android.gms.cast.framework.action.TOGGLE_PLAYBACK";
    public static final String ACTION_FORWARD = "com.google.android.gms.cast.framework.action.FORWARD";
    public static final String ACTION_STOP_CASTING = "com.google.android.gms.cast.framework.action.STOP_CASTING";

    private MediaIntentReceiver() {
    }
}
