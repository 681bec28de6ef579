/**
 * Stand-in for the Google Cast SDK's cast context (not available here): one plain cast device.
 * getSharedInstance builds it once with the options of the provider named by the manifest
 * meta-data OPTIONS_PROVIDER_CLASS_NAME. A run (a test) turns its session on and off with the
 * static connect(name) and disconnect(); session listeners hear of it on the main thread. While a
 * session is on, the device keeps every media it is asked to load (getLoadedMedia(); a new
 * session starts empty). reset() forgets the device, so the next getSharedInstance builds it anew.
 */
package com.google.android.gms.cast.framework;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.gms.cast.MediaInfo;

import java.util.ArrayList;
import java.util.List;

public final class CastContext {
    public static final String OPTIONS_PROVIDER_KEY =
            "com.google.android.gms.cast.framework.OPTIONS_PROVIDER_CLASS_NAME";

    /**
     * Narrower than the Cast SDK's SessionManagerListener, whose callbacks also pass the session
     * and an error code.
     */
    public interface SessionListener {
        void onSessionStarted(String deviceName);

        void onSessionEnded(Long streamPosition);
    }

    private static CastContext sharedInstance;

    private final CastOptions castOptions;
    private final List<SessionListener> listeners = new ArrayList<>();
    private final List<MediaInfo> loadedMedia = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String deviceName;
    private long loadTime;

    private CastContext(CastOptions castOptions) {
        this.castOptions = castOptions;
    }

    public static CastContext getSharedInstance(Context context) {
        if (sharedInstance == null) {
            Context app = context.getApplicationContext();
            try {
                Bundle metaData = app.getPackageManager()
                        .getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA).metaData;
                String name = metaData == null ? null : metaData.getString(OPTIONS_PROVIDER_KEY);
                if (name == null) {
                    throw new IllegalStateException("no " + OPTIONS_PROVIDER_KEY + " meta-data in the manifest");
                }
                OptionsProvider provider =
                        (OptionsProvider) Class.forName(name).getDeclaredConstructor().newInstance();
                sharedInstance = new CastContext(provider.getCastOptions(app));
            } catch (ReflectiveOperationException | PackageManager.NameNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        return sharedInstance;
    }

    /**
     * No Cast SDK counterpart: starts a session, empties loaded media, and tells listeners later
     * on the main thread.
     */
    public static void connect(String name) {
        CastContext device = requireShared();
        device.deviceName = name;
        device.loadedMedia.clear();
        device.mainHandler.post(() -> {
            for (SessionListener listener : new ArrayList<>(device.listeners)) {
                listener.onSessionStarted(name);
            }
        });
    }

    public static void disconnect() {
        CastContext device = requireShared();
        if (device.deviceName == null) {
            return;
        }
        device.deviceName = null;
        // Milliseconds since the last load, e.g. loaded at 1000 and ended at 4500 gives 3500; null
        // if nothing was loaded.
        Long position = device.loadedMedia.isEmpty() ? null : SystemClock.uptimeMillis() - device.loadTime;
        device.mainHandler.post(() -> {
            for (SessionListener listener : new ArrayList<>(device.listeners)) {
                listener.onSessionEnded(position);
            }
        });
    }

    public static void reset() {
        sharedInstance = null;
    }

    private static CastContext requireShared() {
        if (sharedInstance == null) {
            throw new IllegalStateException("the app has not opened the cast context");
        }
        return sharedInstance;
    }

    public CastOptions getCastOptions() {
        return castOptions;
    }

    public void addSessionListener(SessionListener listener) {
        listeners.add(listener);
    }

    public void removeSessionListener(SessionListener listener) {
        listeners.remove(listener);
    }

    /** The connected device's name, or null with no session. */
    public String getDeviceName() {
        return deviceName;
    }

    /**
     * The Cast SDK loads media through the session's media client instead.
     */
    public void loadMedia(MediaInfo media) {
        if (deviceName == null) {
            return;
        }
        loadedMedia.add(media);
        loadTime = SystemClock.uptimeMillis();
    }

    public List<MediaInfo> getLoadedMedia() {
        return new ArrayList<>(loadedMedia);
    }
}
