/** Stand-in for the IMA SDK (not available here): an ad event; no ad is served, so none is ever fired. */
package com.google.ads.interactivemedia.v3.api;

import java.util.Map;

public interface AdEvent {
    AdEventType getType();
    Map<String, String> getAdData();

    interface AdEventListener {
        void onAdEvent(AdEvent adEvent);
    }

    /**
     * Empty, so no AdEventType value exists here, unlike the IMA SDK, which defines types such as
     * STARTED and COMPLETED.
     */
    enum AdEventType {}
}
