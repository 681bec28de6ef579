/**
 * Stand-in for the Google Cast SDK's options provider (not available here): the app class named by
 * the manifest meta-data that CastContext instantiates to get its options.
 */
package com.google.android.gms.cast.framework;

import android.content.Context;

import java.util.List;

public interface OptionsProvider {
    CastOptions getCastOptions(Context context);

    List<SessionProvider> getAdditionalSessionProviders(Context context);
}
