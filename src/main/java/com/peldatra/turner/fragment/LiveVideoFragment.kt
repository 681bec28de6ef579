/*
 * Plays the live stream, either locally through a player manager and ads wrapper or, when a cast
 * session is connected, on the cast receiver. onViewCreated binds the views, builds the player and
 * ads wrapper, and picks local or cast playback from the activity's connection state. It also
 * registers for local "chromecast-event" broadcasts, which switch modes while the screen is open.
 * Lifecycle callbacks pause and resume the player, schedule GfK analytics and re-hide the system
 * bars, and onDestroy releases the player and unregisters the receiver.
 */
package com.peldatra.turner.fragment

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.mediarouter.app.MediaRouteButton
import androidx.navigation.fragment.findNavController
import com.google.android.exoplayer2.ui.StyledPlayerView
import com.peldatra.core.utils.gone
import com.peldatra.core.utils.visible
import com.peldatra.exolibrary.PlayPauseListener
import com.peldatra.kaster.CastMediaData
import com.peldatra.turner.MainActivity
import com.peldatra.turner.R
import com.peldatra.turner.analytics.AnalyticsUtils
import com.peldatra.turner.analytics.TurnerHeartbeatDelegate
import com.peldatra.turner.analytics.VHLManager
import com.peldatra.turner.extensions.isGooglePlayServicesAvailable
import com.peldatra.turner.player.AdsWrapper
import com.peldatra.turner.player.MediaContent
import com.peldatra.turner.player.VideoPlayerManager
import com.peldatra.turner.utils.ConfigManager
import com.peldatra.turner.utils.getContentTypeForUrl
import com.peldatra.turner.utils.getLiveAdUrl

class LiveVideoFragment : Fragment(), PlayPauseListener {

    /**
     * Both handlers use the creating thread's looper. The GfK start gets its own handler so that
     * onPause can clear every pending message on it without cancelling the pending hide runnables.
     */
    private val mHideHandler = Handler()
    private val gfkStartHandler = Handler()
    /**
     * Sticky immersive mode with hidden status and navigation bars: a swipe shows the bars only
     * for a moment. It touches the lateinit mainContainer, so it must not run before onViewCreated
     * has assigned it.
     */
    private val mHidePart2Runnable: Runnable = Runnable {
        mainContainer.systemUiVisibility = View.SYSTEM_UI_FLAG_LOW_PROFILE or
                View.SYSTEM_UI_FLAG_FULLSCREEN or
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
    }


    /**
     * Null when the fragment has no arguments; callers compare with true, so null counts as false.
     */
    private val isFromLive: Boolean? get() = arguments?.let { LiveVideoFragmentArgs.fromBundle(it) }?.fromLiveButton

    /**
     * A connect message stops local playback, ends the heartbeat session, leaves this screen and
     * loads the live stream on the cast device. Any other message restarts local playback.
     */
    private val messageReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent == null) return
            // A missing extra defaults to false, so an intent without it is handled as a
            // disconnect.
            if (intent.getBooleanExtra("message_connected", false)) {
                playerManager?.release()
                vhlManager?.trackComplete()
                vhlManager?.trackSessionEnd()
                showChromecastPlayerView()
                findNavController().popBackStack()
                // Loading goes through the activity rather than this fragment's views, so it still
                // runs after the back stack has been popped.
                playHomeInChromecast()
            } else {
                startLocalVideo()
                hideChromecastPlayerView()
            }
        }
    }

    /**
     * Looked up again on every access and may be null, so every use is null-safe.
     */
    private val vhlManager: VHLManager?
        get() = VHLManager.VHLManagerFinder[VHLManager.LIVE]

    private var playerManager: VideoPlayerManager? = null
    private lateinit var mainContainer: FrameLayout
    private lateinit var chromecastPlaceholder: FrameLayout
    private lateinit var playerView: StyledPlayerView
    private lateinit var castLiveButton: MediaRouteButton
    private lateinit var exoClose: TextView

    private var adsWrapper: AdsWrapper? = null


    private val mHideRunnable = Runnable { hide() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Hide UI
        hide()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_live_video, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mainContainer = view.findViewById(R.id.mainContainer)
        playerView = view.findViewById(R.id.player_view)
        chromecastPlaceholder = view.findViewById(R.id.chromecastPlaceholder)
        castLiveButton = view.findViewById(R.id.castLiveButton)
        exoClose = view.findViewById(R.id.exo_close)

        if (isFromLive == true) {
            context?.let { AnalyticsUtils.trackLive(it) }
        }


        // Passing this routes the player's play, pause and state callbacks to the onPlayer methods
        // below.
        playerManager = VideoPlayerManager(view.context, playerView, playPauseListener = this)
        adsWrapper = AdsWrapper(view.context, playerManager, view.findViewById(R.id.adUiContainer))

        // The cast button is handed to the activity only when Play services are available.
        if (context?.isGooglePlayServicesAvailable() == true) {
            (activity as? MainActivity)?.setMediaRouteButton(castLiveButton)
        }

        exoClose.setOnClickListener { findNavController().popBackStack() }

        (activity as? MainActivity)?.let {
            // The activity's connection state picks the starting mode. If the host is not a
            // MainActivity, neither branch runs and nothing plays.
            if (it.isKasterConnected) {
                playerManager?.release()
                showChromecastPlayerView()
            } else {
                startLocalVideo()
            }
        }

        // hide() then waits a further UI_ANIMATION_DELAY, so the flags land about 100 + 30 = 130
        // ms after the view is created.
        delayedHide(100)

        // register to get messages from Chromecast
        context?.let {
            // Registered per view but unregistered only in onDestroy.
            LocalBroadcastManager.getInstance(it).registerReceiver(
                messageReceiver,
                IntentFilter("chromecast-event")
            )
        }
    }

    private fun startLocalVideo() {
        hideChromecastPlayerView()
        // True only when the home live config exists and its flag is true; a null config means no
        // DAI.
        val isDaiSupported = ConfigManager.homeLive?.isDaiSupported == true
        adsWrapper?.requestAndPlayAds(
            MediaContent(
                assetKey = ConfigManager.homeLive?.assetKey,
                DAISupport = isDaiSupported,
                playbackUrl = ConfigManager.dashLive,
                adsUrl = getLiveAdUrl(context)
            )
        )
        // The heartbeat delegate is attached only if the ads wrapper has already put a player on
        // the view; otherwise only trackPlay below runs.
        if (playerView.player != null) {
            vhlManager?.heartbeatDelegate?.player = playerView.player
            val delegate = TurnerHeartbeatDelegate(TurnerHeartbeatDelegate.DelegateType.LIVE, object : TurnerHeartbeatDelegate.TurnerHeartbeatListener {
                // Position comes from the player in milliseconds as a Double, or 0.0 when there is
                // no player.
                override fun getPlayerPosition() = playerManager?.getPlayer()?.currentPosition?.toDouble() ?: 0.0
            })
            delegate.player = playerView.player
            context?.let { vhlManager?.initVHLForLive(it, delegate) }
        }
        vhlManager?.trackPlay()
    }

    private fun showChromecastPlayerView() {
        chromecastPlaceholder.visible()
    }

    /**
     * With no DASH live URL, nothing is cast, even though the connect branch has already popped
     * this screen.
     */
    private fun playHomeInChromecast() {
        val dashLive = ConfigManager.dashLive
        val media =
            dashLive?.let {
                CastMediaData.Builder(it)
                    .setStreamType(CastMediaData.STREAM_TYPE_LIVE)
                    .setContentType(dashLive.getContentTypeForUrl())
                    .setTitle("Live")
                    .setMediaType(CastMediaData.MEDIA_TYPE_MOVIE)
                    .build()
            }
        media?.let {
            (activity as? MainActivity)?.loadMedia(it)
        }
    }

    private fun hideChromecastPlayerView() {
        chromecastPlaceholder.gone()
    }

    private fun hide() {
        // Delayed removal of status and navigation bar
        mHideHandler.postDelayed(mHidePart2Runnable, UI_ANIMATION_DELAY.toLong())
    }

    /**
     * Stops GfK analytics and drops any start that is still pending, so a pause within 500 ms of
     * resume means they never start.
     */
    override fun onPause() {
        super.onPause()
        AppSpecificFeatureHandler.stopGfkLiveAnalytics()
        gfkStartHandler.removeCallbacksAndMessages(null)
        // The player is paused here, resumed in onResume and released in onDestroy.
        playerManager?.togglePlayer(false)
    }

    override fun onResume() {
        super.onResume()
        // Hide UI
        hide()
        // Inside run, this is the home id passed to the analytics start.
        ConfigManager.homeId?.run {
            // GfK live analytics start 500 ms after resume, and only when homeId is set; a pause
            // before then cancels them.
            gfkStartHandler.postDelayed({AppSpecificFeatureHandler.startGfkLiveAnalytics(this)}, 500)
        }
        playerManager?.togglePlayer(true)
    }

    /**
     * Sends the same live analytics event as onViewCreated when the screen was opened from the
     * live button.
     */
    override fun onDestroy() {
        super.onDestroy()
        playerManager?.release()
        playerManager = null

        if (isFromLive == true) {
            context?.let { AnalyticsUtils.trackLive(it) }
        }

        context?.let { LocalBroadcastManager.getInstance(it).unregisterReceiver(messageReceiver) }
    }

    /**
     * Schedules a call to hide() in [delayMillis], canceling any
     * previously scheduled calls.
     */
    private fun delayedHide(delayMillis: Int) {
        mHideHandler.removeCallbacks(mHideRunnable)
        mHideHandler.postDelayed(mHideRunnable, delayMillis.toLong())
    }

    override fun onPlayerIdle() {
    }

    /**
     * Asks the manager to play again even though this callback reports that playback has started,
     * then records play in the heartbeat.
     */
    override fun onPlayerPlay() {

        playerManager?.togglePlayer(true)
        vhlManager?.trackPlay()
    }

    override fun onPlayerPause() {
        vhlManager?.trackPause()
    }

    override fun onPlayerBuffering() {
    }

    override fun onPlayerEnded() {
    }

    companion object {
        /**
         * Delay in milliseconds before the system UI is hidden.
         */
        private const val UI_ANIMATION_DELAY = 30
    }
}
