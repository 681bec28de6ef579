/** Stand-in for Play services' ConnectionResult (Play services are a device service this machine lacks). */
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
}
