package com.google.android.gms.cast.framework;

/** Stand-in for the Google Cast SDK's session provider type (not available here): a bare type. */
public abstract class SessionProvider {
}
