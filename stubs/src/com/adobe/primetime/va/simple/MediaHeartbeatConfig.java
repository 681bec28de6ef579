/** Stand-in for the Adobe Media (heartbeat) SDK (not available here): the tracker's settings. */
package com.adobe.primetime.va.simple;

public class MediaHeartbeatConfig {
    public String trackingServer;
    public String channel;
    public String appVersion;
    public String ovp;
    public String playerName;
    public boolean ssl;
    public boolean debugLogging;
}
