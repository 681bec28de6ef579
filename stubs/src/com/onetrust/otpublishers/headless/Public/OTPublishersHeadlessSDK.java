/**
 * Stand-in for the OneTrust headless consent SDK (not available here): the consent server is out of
 * reach, so startSDK fails; the banner and preference center are a plain dialog (accept all / reject
 * all) whose choice is kept on the device and reported to the registered listeners.
 */
package com.onetrust.otpublishers.headless.Public;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.onetrust.otpublishers.headless.Public.DataModel.OTSdkParams;
import com.onetrust.otpublishers.headless.Public.Response.OTResponse;

import java.util.ArrayList;
import java.util.List;

public class OTPublishersHeadlessSDK {
    private static final String CONSENT_KEY = "consent";

    private final SharedPreferences prefs;
    private final List<OTEventListener> listeners = new ArrayList<>();

    public OTPublishersHeadlessSDK(Context context) {
        prefs = context.getSharedPreferences("onetrust_standin", Context.MODE_PRIVATE);
    }

    public void startSDK(String domainURL, String domainIdentifier, String languageCode, OTSdkParams params,
                         OTCallback callback) {
        // Nothing is fetched here: startSDK always fails with code 1, posted to the main thread,
        // whereas OneTrust loads the domain's data and can call onSuccess.
        OTResponse response = new OTResponse("OneTrust", 1,
                "Consent server " + domainURL + " cannot be reached", null);
        new Handler(Looper.getMainLooper()).post(() -> callback.onFailure(response));
    }

    public void addEventListener(OTEventListener listener) {
        listeners.add(listener);
    }

    public boolean shouldShowBanner() {
        return !prefs.contains(CONSENT_KEY);
    }

    /**
     * groupId is ignored, so every group shares one stored choice (-1 before any), unlike
     * OneTrust, which keeps a status per group.
     */
    public int getConsentStatusForGroupId(String groupId) {
        return prefs.getInt(CONSENT_KEY, -1);
    }

    public void setupUI(Activity activity, int uiType) {
        if (!shouldShowBanner()) return;
        for (OTEventListener l : listeners) l.onShowBanner();
        showDialog(activity, "We use cookies to measure how the app is used.", true);
    }

    public void showPreferenceCenterUI(Activity activity) {
        for (OTEventListener l : listeners) l.onShowPreferenceCenter();
        showDialog(activity, "Choose whether cookies that measure how the app is used are allowed.", false);
    }

    private void showDialog(Activity activity, String message, boolean banner) {
        new AlertDialog.Builder(activity)
                .setTitle("Privacy")
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("Accept all", (dialog, which) -> choose(1, banner))
                .setNegativeButton("Reject all", (dialog, which) -> choose(0, banner))
                .show();
    }

    private void choose(int status, boolean banner) {
        prefs.edit().putInt(CONSENT_KEY, status).apply();
        for (OTEventListener l : new ArrayList<>(listeners)) {
            if (banner) {
                if (status == 1) l.onBannerClickedAcceptAll(); else l.onBannerClickedRejectAll();
                l.onHideBanner();
            } else {
                if (status == 1) l.onPreferenceCenterAcceptAll(); else l.onPreferenceCenterRejectAll();
                l.onHidePreferenceCenter();
            }
            l.allSDKViewsDismissed(status == 1 ? "Accept all" : "Reject all");
        }
    }
}
