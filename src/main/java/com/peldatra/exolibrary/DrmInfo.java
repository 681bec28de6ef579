/*
 * Immutable holder for a stream's DRM settings. AdsWrapper turns it into the player's DRM
 * configuration.
 */
package com.peldatra.exolibrary;

import java.io.Serializable;

/**
 * What a protected stream needs to get its license; Serializable so it travels in navigation
 * arguments. drmKeyRequestProperties holds header name and value pairs in turn.
 */
public class DrmInfo implements Serializable {

    public final String drmScheme;
    public final String drmLicenseUrl;
    /**
     * Example: {"A", "1", "B", "2"} gives headers A=1 and B=2. AdsWrapper takes entries two at a
     * time and drops an unpaired last one.
     */
    public final String[] drmKeyRequestProperties;
    public final boolean multiSession;

    public DrmInfo(String drmScheme, String drmLicenseUrl, String[] drmKeyRequestProperties, boolean multiSession) {
        this.drmScheme = drmScheme;
        this.drmLicenseUrl = drmLicenseUrl;
        this.drmKeyRequestProperties = drmKeyRequestProperties;
        this.multiSession = multiSession;
    }
}
