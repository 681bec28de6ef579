/*
 * Sets up process-wide services when the application starts: the security provider when Play
 * Services is available, app-specific handling, ad request settings and OneTrust.
 */
package com.peldatra.turner

import androidx.multidex.MultiDexApplication
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.RequestConfiguration
import com.google.android.gms.security.ProviderInstaller
import com.peldatra.turner.extensions.isGooglePlayServicesAvailable
import com.peldatra.turner.fragment.AppSpecificFeatureHandler
import com.peldatra.turner.utils.OneTrustUtils

class TurnerApp : MultiDexApplication() {

    override fun onCreate() {
        super.onCreate()

        if(isGooglePlayServicesAvailable())
        {
            ProviderInstaller.installIfNeeded(this)
        }

        //Handle Specific
        AppSpecificFeatureHandler.specificApp(this)

        //Init Ads SDK
        val configbuilder = MobileAds.getRequestConfiguration().toBuilder()
        // Built from the current configuration so other settings stay, and set before initialize
        // so every ad request is tagged child-directed with a G rating cap.
        val requestConfiguration = configbuilder.setTagForChildDirectedTreatment(RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE)
                .setMaxAdContentRating(RequestConfiguration.MAX_AD_CONTENT_RATING_G).build()
        MobileAds.setRequestConfiguration(requestConfiguration)
        MobileAds.initialize(this)

        //Init OneTrust
        OneTrustUtils.startInstance(this)
    }

}
