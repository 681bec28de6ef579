/** Stand-in for the IMA SDK (not available here): the error a failed stream request reports. */
package com.google.ads.interactivemedia.v3.api;

/**
 * Has no getError(), unlike the IMA SDK's AdErrorEvent, so a listener gets no AdError to read.
 */
public interface AdErrorEvent {
    interface AdErrorListener {
        void onAdError(AdErrorEvent adErrorEvent);
    }
}
