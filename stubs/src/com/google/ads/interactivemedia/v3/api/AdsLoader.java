/** Stand-in for the IMA SDK (not available here): requests DAI streams; every request fails, so callers play the plain stream. */
package com.google.ads.interactivemedia.v3.api;

import java.util.ArrayList;
import java.util.List;

public class AdsLoader {
    private final List<AdErrorEvent.AdErrorListener> errorListeners = new ArrayList<>();

    AdsLoader() {
    }

    public void addAdErrorListener(AdErrorEvent.AdErrorListener listener) {
        errorListeners.add(listener);
    }

    /**
     * Fails every request synchronously; IMA requests the stream and answers asynchronously.
     */
    public void requestStream(StreamRequest streamRequest) {
        AdErrorEvent error = new AdErrorEvent() {};
        for (AdErrorEvent.AdErrorListener listener : new ArrayList<>(errorListeners)) {
            listener.onAdError(error);
        }
    }
}
