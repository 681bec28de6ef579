/*
 * Supplies the Cast framework's configuration. A preset ChromeCaster.customCastOptions is returned
 * unchanged; otherwise options are built for ChromeCaster.receiverId, with a media notification
 * and an expanded controller that both open ExpandedControlsActivity.
 */
package com.peldatra.kaster

import android.content.Context

import com.google.android.gms.cast.framework.CastOptions
import com.google.android.gms.cast.framework.OptionsProvider
import com.google.android.gms.cast.framework.SessionProvider
import com.google.android.gms.cast.framework.media.CastMediaOptions
import com.google.android.gms.cast.framework.media.MediaIntentReceiver
import com.google.android.gms.cast.framework.media.NotificationOptions

import java.util.Arrays

class CastOptionsProvider : OptionsProvider {
    override fun getCastOptions(context: Context): CastOptions {
        return ChromeCaster.customCastOptions ?: run {
            val buttonActions = createButtonActions()
            val notificationOptions = NotificationOptions.Builder()
                .setActions(buttonActions, intArrayOf(1, 3))
                .setSkipStepMs(30 * 1000)
                .setTargetActivityClassName(ExpandedControlsActivity::class.java.name)
                .build()
            val mediaOptions = CastMediaOptions.Builder().setNotificationOptions(notificationOptions)
                .setExpandedControllerActivityClassName(ExpandedControlsActivity::class.java.name)
                .build()
            CastOptions.Builder()
                .setReceiverApplicationId(ChromeCaster.receiverId)
                .setCastMediaOptions(mediaOptions)
                .build()
        }
    }

    /**
     * The order of this list matters, because the compact indices given to setActions refer to
     * these positions.
     */
    private fun createButtonActions(): List<String> =
        Arrays.asList(
            MediaIntentReceiver.ACTION_REWIND,
            MediaIntentReceiver.ACTION_TOGGLE_PLAYBACK,
            MediaIntentReceiver.ACTION_FORWARD,
            MediaIntentReceiver.ACTION_STOP_CASTING
        )

    /**
     * Returning null adds no session providers besides the default Cast one.
     */
    override fun getAdditionalSessionProviders(context: Context): MutableList<SessionProvider>? {
        return null
    }

}
