/** Stand-in for the Google Mobile Ads SDK (not available here): keeps the request configuration; serves no ad. */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    private static RequestConfiguration requestConfiguration = new RequestConfiguration(-1, null);

    public static RequestConfiguration getRequestConfiguration() {
        return requestConfiguration;
    }

    public static void setRequestConfiguration(RequestConfiguration configuration) {
        requestConfiguration = configuration;
    }

    /**
     * Does no setup, unlike the real SDK.
     */
    public static void initialize(Context context) {
    }
}
