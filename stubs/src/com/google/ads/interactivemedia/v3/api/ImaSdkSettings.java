/** Stand-in for the IMA SDK (not available here): ad settings; with no ads served they change nothing. */
package com.google.ads.interactivemedia.v3.api;

public class ImaSdkSettings {
    ImaSdkSettings() {
    }

    /**
     * These setters store nothing, unlike IMA's settings.
     */
    public void setAutoPlayAdBreaks(boolean autoPlayAdBreaks) {
    }

    public void setDebugMode(boolean debugMode) {
    }

    public void setLanguage(String language) {
    }
}
