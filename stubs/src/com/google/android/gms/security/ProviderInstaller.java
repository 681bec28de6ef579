/** Stand-in for Play services' ProviderInstaller (Play services are a device service this machine lacks): does nothing. */
package com.google.android.gms.security;

import android.content.Context;

public class ProviderInstaller {
    /**
     * Installs no security provider.
     */
    public static void installIfNeeded(Context context) {
    }
}
