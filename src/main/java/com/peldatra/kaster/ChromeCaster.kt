package com.peldatra.kaster

import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.mediarouter.app.MediaRouteButton
import com.google.android.gms.cast.MediaInfo
import com.google.android.gms.cast.framework.CastButtonFactory
import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.cast.framework.CastOptions

/**
 * The activity's link to the cast device: route buttons, the mini controller view, session
 * changes and loading media while a session is on.
 */
class ChromeCaster(private val activity: Activity) {
    interface OnConnectChangeListener {
        fun onConnected()
        fun onDisconnected(streamPosition: Long?)
    }

    private val castContext = CastContext.getSharedInstance(activity)
    private var miniController: View? = null
    private var startControlsActivity = false
    private var onConnectChangeListener: OnConnectChangeListener? = null
    private val player = ChromeCasterPlayer()

    private val sessionListener = object : CastContext.SessionListener {
        override fun onSessionStarted(deviceName: String) {
            showMiniController(true)
            onConnectChangeListener?.onConnected()
        }

        override fun onSessionEnded(streamPosition: Long?) {
            showMiniController(false)
            onConnectChangeListener?.onDisconnected(streamPosition)
        }
    }

    init {
        castContext.addSessionListener(sessionListener)
        (activity as? LifecycleOwner)?.lifecycle?.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_DESTROY) castContext.removeSessionListener(sessionListener)
        })
    }

    val chromeCasterPlayer: ChromeCasterPlayer?
        get() = player.takeIf { castContext.deviceName != null }

    val chromeCastFriendlyName: String?
        get() = castContext.deviceName

    fun withMiniController(view: View): ChromeCaster {
        miniController = view
        showMiniController(castContext.deviceName != null)
        return this
    }

    fun startControlsActivityOnMediaLoad(start: Boolean): ChromeCaster {
        startControlsActivity = start
        return this
    }

    fun setUpMediaRouteButton(button: MediaRouteButton) {
        CastButtonFactory.setUpMediaRouteButton(activity, button)
    }

    fun setOnConnectChangeListener(listener: OnConnectChangeListener) {
        onConnectChangeListener = listener
    }

    private fun showMiniController(show: Boolean) {
        miniController?.visibility = if (show) View.VISIBLE else View.GONE
    }

    inner class ChromeCasterPlayer internal constructor() {
        fun loadMediaAndPlay(mediaData: CastMediaData) {
            castContext.loadMedia(
                MediaInfo(
                    mediaData.url, mediaData.streamType, mediaData.contentType, mediaData.mediaType,
                    mediaData.title, mediaData.subtitle, mediaData.photoUrls, mediaData.streamDuration,
                    mediaData.drmInfo
                )
            )
            val controls = castContext.castOptions.castMediaOptions?.expandedControllerActivityClassName
            if (startControlsActivity && controls != null) {
                activity.startActivity(Intent().setClassName(activity, controls))
            }
        }
    }

    companion object {
        var customCastOptions: CastOptions? = null
        var receiverId: String = "CC1AD845"
    }
}
