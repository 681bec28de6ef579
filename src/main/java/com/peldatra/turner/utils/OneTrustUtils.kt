/*
 * Starts the OneTrust headless SDK and hands out SDK objects wired to an optional dismissal
 * listener. startInstance launches the SDK with the configured CDN location, the app ID and the
 * device language. On success it keeps the raw response data in otData for other code to read.
 * getInstance builds a fresh OTPublishersHeadlessSDK on each call. Only the all-views-dismissed
 * event reaches the caller's OTCustomListener, and every other event is only logged.
 */
package com.peldatra.turner.utils

import android.annotation.SuppressLint
import android.content.Context
import android.util.Log
import com.onetrust.otpublishers.headless.Public.DataModel.OTSdkParams
import com.onetrust.otpublishers.headless.Public.OTCallback
import com.onetrust.otpublishers.headless.Public.OTEventListener
import com.onetrust.otpublishers.headless.Public.OTPublishersHeadlessSDK
import com.onetrust.otpublishers.headless.Public.Response.OTResponse
import com.peldatra.turner.BuildConfig
import java.util.Locale

object OneTrustUtils {
    /**
     * Null until a startSDK success arrives; each later success replaces it, and failures leave it
     * untouched.
     */
    var otData: String? = null
    /**
     * Group identifier constants; nothing in this object reads them.
     */
    const val STRICTLY_NECESSARY_COOKIES_ID = "REQ"
    const val PERFORMANCE_COOKIES_ID = "pf"
    const val FUNCTIONAL_COOKIES_ID = "fc"
    const val TARGETING_COOKIES_ID = "tc"

    /*
    Start one Trust
     */
    fun startInstance(context: Context){
        val publishers =
            OTPublishersHeadlessSDK(context)

        // Setup other customization parameters
        val params = OTSdkParams.SdkParamsBuilder.newInstance()
            .shouldCreateProfile("true")
            .build()

        // Start the OneTrust SDK
        publishers.startSDK(
            BuildConfig.ONETRUST_CDN_LOCATION,
            BuildConfig.ONETRUST_APP_ID,
            Locale.getDefault().language, params, object : OTCallback {
                override fun onSuccess(otSuccessResponse: OTResponse) {
                    otData = otSuccessResponse.responseData
                }

                @SuppressLint("LogNotTimber")
                override fun onFailure(otErrorResponse: OTResponse) {
                    val responseMessage: String = otErrorResponse.responseMessage
                    Log.i("ONETRUST FAILURE", otErrorResponse.toString())
                }
            })
    }

    /*
    Get instance
     */
    fun getInstance(context: Context, listener: OTCustomListener? = null): OTPublishersHeadlessSDK{
        // Creates a new SDK object on each call; nothing here caches instances.
        val publishers = OTPublishersHeadlessSDK(context)
        // Without a listener no event listener is registered, so the returned object reports no
        // events to this code.
        listener?.let { ls ->
            publishers.addEventListener(object : OTEventListener() {
                override fun onShowBanner() {
                    Log.d("ONETRUST","onShowBanner")
                }

                override fun onHideBanner() {
                    Log.d("ONETRUST","onHideBanner")
                }

                override fun onBannerClickedAcceptAll() {
                    Log.d("ONETRUST","onBannerClickedAcceptAll")
                }

                override fun onBannerClickedRejectAll() {
                    Log.d("ONETRUST","onBannerClickedRejectAll")
                }

                override fun onShowPreferenceCenter() {
                    Log.d("ONETRUST","onShowPreferenceCenter")

                }

                override fun onHidePreferenceCenter() {
                    Log.d("ONETRUST","onHidePreferenceCenter")
                }

                override fun onPreferenceCenterAcceptAll() {
                    Log.d("ONETRUST","onPreferenceCenterAcceptAll")
                }

                override fun onPreferenceCenterRejectAll() {
                    Log.d("ONETRUST","onPreferenceCenterRejectAll")
                }

                override fun onPreferenceCenterConfirmChoices() {
                    Log.d("ONETRUST","onPreferenceCenterConfirmChoices")
                }

                override fun onShowVendorList() {
                    Log.d("ONETRUST","onShowVendorList")
                }

                override fun onHideVendorList() {
                    Log.d("ONETRUST","onHideVendorList")
                }

                override fun onVendorConfirmChoices() {
                    Log.d("ONETRUST","onVendorConfirmChoices")
                }

                override fun allSDKViewsDismissed(interactionType: String?) {
                    // The only event forwarded to the caller; interactionType is passed through
                    // unchanged and may be null.
                    ls.onDismiss(interactionType)
                    Log.d("ONETRUST","allSDKViewsDismissed")
                }

                override fun onVendorListVendorConsentChanged(vendorId: String?, consentStatus: Int) {
                    Log.d("ONETRUST","onVendorListVendorConsentChanged")
                }

                override fun onVendorListVendorLegitimateInterestChanged(
                    vendorId: String?,
                    legitInterest: Int
                ) {
                    Log.d("ONETRUST","onVendorListVendorLegitimateInterestChanged")
                }

                override fun onPreferenceCenterPurposeConsentChanged(
                    groupId: String?,
                    consentStatus: Int
                ) {
                    // Unlike the other handlers, this one logs the group and status values it
                    // receives.
                    Log.d("ONETRUST","onPreferenceCenterPurposeConsentChanged $groupId $consentStatus")
                }

                override fun onPreferenceCenterPurposeLegitimateInterestChanged(
                    groupId: String?,
                    legitInterest: Int
                ) {
                    Log.d("ONETRUST","onPreferenceCenterPurposeLegitimateInterestChanged")
                }
            })
        }
        // Returned in both cases, with or without the event listener attached.
        return publishers
    }
}
