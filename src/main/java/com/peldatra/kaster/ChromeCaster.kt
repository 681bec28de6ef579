/*
 * Connects one activity to the shared cast context. It registers a session listener when
 * constructed and removes it when an activity that owns a lifecycle is destroyed. Session start
 * and end both refresh the optional mini controller view and then notify the single connect-change
 * listener. Media loads only through chromeCasterPlayer, which is null unless a device name is
 * known. Each load refreshes the mini controller and may open the expanded controls.
 * withMiniController and startControlsActivityOnMediaLoad return this for chaining.
 */
package com.peldatra.kaster

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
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
    /**
     * Read at each load, so a change affects only later loads.
     */
    private var startControlsActivity = false
    /**
     * Holds one listener; setting another replaces it.
     */
    private var onConnectChangeListener: OnConnectChangeListener? = null
    private val player = ChromeCasterPlayer()

    private val sessionListener = object : CastContext.SessionListener {
        override fun onSessionStarted(deviceName: String) {
            showMiniController()
            onConnectChangeListener?.onConnected()
        }

        override fun onSessionEnded(streamPosition: Long?) {
            showMiniController()
            onConnectChangeListener?.onDisconnected(streamPosition)
        }
    }

    init {
        // Removal happens on ON_DESTROY, and only when the activity is a LifecycleOwner.
        castContext.addSessionListener(sessionListener)
        (activity as? LifecycleOwner)?.lifecycle?.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_DESTROY) castContext.removeSessionListener(sessionListener)
        })
    }

    /**
     * Always the same inner player, but returned only while a device name is known, so callers
     * must check for null before loading.
     */
    val chromeCasterPlayer: ChromeCasterPlayer?
        get() = player.takeIf { castContext.deviceName != null }

    val chromeCastFriendlyName: String?
        get() = castContext.deviceName

    /**
     * Makes the view open the expanded controls on click and sets its visibility and title at
     * once, so it can be called before or after a session starts.
     */
    fun withMiniController(view: View): ChromeCaster {
        miniController = view
        view.setOnClickListener { startControls() }
        showMiniController()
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

    /** Shown while a session is on, with what the device plays (its name before any media). */
    private fun showMiniController() {
        val device = castContext.deviceName
        miniController?.visibility = if (device != null) View.VISIBLE else View.GONE
        // Example: last loaded media titled "Ep 1" with an empty subtitle shows "Ep 1", and title
        // plus subtitle show on two lines. With no loaded media the device name shows; with no
        // session that is null, and the view is gone.
        miniController?.findViewById<TextView>(R.id.miniControllerTitle)?.text = castContext.loadedMedia.lastOrNull()
            ?.let { listOf(it.title, it.subtitle).filter { text -> !text.isNullOrEmpty() }.joinToString("\n") } ?: device
    }

    /** Opens the expanded controller activity named in the cast options. */
    private fun startControls() {
        // Does nothing when the cast options name no expanded controller activity.
        castContext.castOptions.castMediaOptions?.expandedControllerActivityClassName?.let {
            activity.startActivity(Intent().setClassName(activity, it))
        }
    }

    /**
     * The constructor is internal, so outside the module chromeCasterPlayer is the only way to get
     * one.
     */
    inner class ChromeCasterPlayer internal constructor() {
        fun loadMediaAndPlay(mediaData: CastMediaData) {
            // Arguments go in the order of the MediaInfo constructor. Several share a type (url,
            // contentType, title and subtitle are strings), so reordering them would not fail to
            // compile.
            castContext.loadMedia(
                MediaInfo(
                    mediaData.url, mediaData.streamType, mediaData.contentType, mediaData.mediaType,
                    mediaData.title, mediaData.subtitle, mediaData.photoUrls, mediaData.streamDuration,
                    mediaData.drmInfo
                )
            )
            showMiniController()
            if (startControlsActivity) startControls()
        }
    }

    companion object {
        /**
         * Companion vars are shared by every ChromeCaster and can be reassigned at any time.
         */
        var customCastOptions: CastOptions? = null
        var receiverId: String = "CC1AD845"
    }
}
