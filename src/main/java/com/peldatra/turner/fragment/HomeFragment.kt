/*
 * Runs the home screen: a live video player above a grid of programs, with a banner image, a games
 * button and scroll arrows that fade out. initLocalView binds the views and wraps a
 * VideoPlayerManager in an AdsWrapper. It then does one of three things: starts local live
 * playback, shows the cast placeholder when a cast session is connected, or skips playback when a
 * dynamic-link extra is present. Between onResume and onPause, cast connection broadcasts switch
 * the screen between local playback and the placeholder. PlayPauseListener callbacks drive VHL
 * tracking, and the grid is filled from ConfigManager in makeCall.
 */
package com.peldatra.turner.fragment

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.navigation.NavOptions
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.google.android.exoplayer2.ui.StyledPlayerView
import com.peldatra.core.poko.BannerItem
import com.peldatra.core.poko.BaseItem
import com.peldatra.core.poko.ConfigDTO
import com.peldatra.core.utils.gone
import com.peldatra.core.utils.visible
import com.peldatra.exolibrary.PlayPauseListener
import com.peldatra.turner.MainActivity
import com.peldatra.turner.R
import com.peldatra.turner.analytics.AnalyticsUtils
import com.peldatra.turner.analytics.TurnerHeartbeatDelegate
import com.peldatra.turner.analytics.VHLManager
import com.peldatra.turner.fragment.generic.GridFragment
import com.peldatra.turner.player.AdsWrapper
import com.peldatra.turner.player.MediaContent
import com.peldatra.turner.player.VideoPlayerManager
import com.peldatra.turner.utils.ConfigManager
import com.peldatra.turner.utils.PercentageCropImageView
import com.peldatra.turner.utils.Prefs
import com.peldatra.turner.utils.getHomeAdUrl
import com.peldatra.turner.utils.insertHomeBanners
import com.peldatra.turner.utils.isConnectedWifi
import com.peldatra.turner.utils.isTablet
import com.peldatra.turner.utils.startBrowser

/**
 *  1. After launch, the "Home" tab stream plays by default
 *  2. When using cast everything else stays as usual, using a video placeholder
 */
class HomeFragment : GridFragment<ConfigDTO>(), PlayPauseListener {

    companion object {
        /**
         * Delay in milliseconds between onResume and the start of live analytics.
         */
        private const val HEARTBEAT_TIMEOUT = 500L
        /**
         * Milliseconds without dragging before both arrows are hidden; the timer also runs once
         * after setup.
         */
        private const val SCROLL_TIMEOUT = 5000L
    }

    /**
     * Backing list for the grid, refilled by makeCall; the phone spanSizeLookup indexes it by
     * adapter position, so it must match what the adapter shows.
     */
    val programList = mutableListOf<BaseItem>()
    /**
     * Set to null in onDestroyView, so every later call through ?. does nothing until
     * initLocalView creates a new one.
     */
    private var videoPlayer : VideoPlayerManager? = null
    /**
     * Wraps the same videoPlayer; playback is started through it so ads are requested together
     * with the live stream.
     */
    private var adsWrapper: AdsWrapper? = null

    private lateinit var chromecastPlaceholder: FrameLayout

    private lateinit var video: StyledPlayerView
    private lateinit var homeImage: ImageView
    private lateinit var homeBackground: ViewGroup
    private lateinit var homeGamesButton: ViewGroup
    private lateinit var fullscreen: TextView
    private lateinit var arrowUp: View
    private lateinit var arrowDown: View
    private lateinit var runnable: Runnable // Define the runnable task
    private lateinit var handler: Handler // Handler to manage the timing
    /**
     * Holds only the delayed analytics start, so onPause can cancel it with
     * removeCallbacksAndMessages(null) without touching other handlers.
     */
    private val gfkStartHandler = Handler()
    private lateinit var scrollListener: RecyclerView.OnScrollListener
    private lateinit var separator: View
    private lateinit var inRiproduzione: TextView

    /**
     * Receives "chromecast-event" broadcasts while registered, from onResume until onPause. A
     * missing "message_connected" extra reads as false, so it restarts local playback; only a null
     * intent is ignored.
     */
    private val messageReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            val message = intent?.getBooleanExtra("message_connected", false)
            Log.d("TURNER", "Got message home fragment: $message")
            if (message == null) return
            if(message) {
                // When casting starts, the local player is released and the VHL session is
                // completed and ended before the placeholder is shown and the activity is asked to
                // cast the home stream.
                videoPlayer?.release()
                vhlManager?.let {
                    it.trackComplete()
                    it.trackSessionEnd()
                }
                showChromecastPlayerView()
                (activity as MainActivity).playHomeInChromecast()
            } else {
               // On disconnect, startLocalVideo hides the placeholder and requests ads and the
               // stream again.
               startLocalVideo()
            }
        }
    }

    /**
     * Looked up again on every access, so it reflects the current LIVE manager; it may be null,
     * which is why every tracking call uses ?.
     */
    private val vhlManager: VHLManager? get(){
        return VHLManager.VHLManagerFinder.get(VHLManager.LIVE)
    }

    override fun initLocalView(view: View) {
        video = view.findViewById(R.id.homeVideoView)
        homeImage = view.findViewById(R.id.homeImage)
        homeBackground = view.findViewById(R.id.homeBackground)
        homeGamesButton = view.findViewById(R.id.homeGamesButton)

        fullscreen = view.findViewById(R.id.fullscreen)
        inRiproduzione = view.findViewById(R.id.inRiproduzione)
        chromecastPlaceholder = view.findViewById(R.id.chromecastPlaceholder)

        context?.let {
            val homeBackgroundColor = ContextCompat.getColor(it, R.color.homeBackgroundColor)
            homeBackground.setBackgroundColor(homeBackgroundColor)
        }

        arrowUp = view.findViewById(R.id.arrow_one)
        arrowDown = view.findViewById(R.id.arrow_two)

        separator = view.findViewById<View>(R.id.imageView2)

        // The fragment passes itself as the listener, so play, pause and end events reach
        // onPlayerPlay, onPlayerPause and onPlayerEnded.
        videoPlayer =  VideoPlayerManager(view.context,video, playPauseListener = this)

        // videoPlayer was assigned on the line above, so !! cannot fail here; the ad UI is drawn
        // in adUiContainer.
        adsWrapper = AdsWrapper(view.context, videoPlayer!!, view.findViewById(R.id.adUiContainer))

        // On phones, shift the horizontal crop of the separator image
        context?.let {
            if (separator is PercentageCropImageView && !it.isTablet()) {
                (separator as PercentageCropImageView).cropXCenterOffsetPct = 0.8f
            }
        }

        context?.let {
            Glide.with(it).load(ConfigManager.homeImage?.Url).into(homeImage)
        }

        // With no link, no click listener is set and tapping the image does nothing.
        val link = ConfigManager.homeImage?.Link ?: ""
        if (link.isNotEmpty()) {
            homeImage.setOnClickListener {
                AnalyticsUtils.clickImageForTabletOnly(ConfigManager.homeImage?.Title, context)
                startBrowser(link)
            }
        }

        val extras = activity?.intent?.extras

        val actualExtra = extras?.get(MainActivity.DYNLINK_KEY)?.toString()

        // The dynamic-link extra is removed so it is handled only once. onPause() is then called
        // directly in place of startLocalVideo, so home video does not start.
        if (actualExtra != null) {
            activity?.intent?.removeExtra(MainActivity.DYNLINK_KEY)
            onPause()
        }else {
            // When a cast session is already connected, the local player is released and only the
            // placeholder is shown, because the stream plays on the cast device.
            val hasKaster = (activity as MainActivity).isKasterConnected
            if(!hasKaster) {
                startLocalVideo()
            }else {
                videoPlayer?.release()
                showChromecastPlayerView()
            }
        }

        fullscreen.setOnClickListener{
            AnalyticsUtils.clickFullScreen(context)
            findNavController().navigate(R.id.liveVideoFragment, LiveVideoFragmentArgs.Builder().setFromLiveButton(false).build().toBundle())
        }

        homeGamesButton.setOnClickListener{
            findNavController().navigate(R.id.gamesGridFragment, null,
                NavOptions.Builder().setPopUpTo(R.id.homeFragment, false).build())
        }

        // Arrows start visible and are hidden SCROLL_TIMEOUT after setup unless the user starts
        // dragging first.
        checkArrow()

        context?.let {
            if(!it.isTablet()) {
                (recycler.layoutManager as GridLayoutManager).spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                    override fun getSpanSize(position: Int): Int {
                        return when(programList[position]) {
                            is BannerItem -> 2
                            else -> 1
                        }
                    }
                }
            }
        }
    }

    private fun checkArrow() {
        // Dragging cancels the pending hide and shows the arrows; going idle schedules the hide
        // again, so the arrows disappear 5000 ms after the last scroll ends.
        runnable = Runnable {
            arrowUp.gone()
            arrowDown.gone()
        } // Define the runnable task
        handler = Handler() // Handler to manage the timing

        // Define the scroll listener
        scrollListener = object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                when (newState) {
                    RecyclerView.SCROLL_STATE_IDLE -> {
                        // Start the timer to hide the arrow after 5 seconds
                        handler.postDelayed(runnable, SCROLL_TIMEOUT)
                    }
                    RecyclerView.SCROLL_STATE_DRAGGING -> {
                        // Scrolling started, remove any pending runnable and show the arrow
                        handler.removeCallbacks(runnable)
                        arrowUp.visible()
                        arrowDown.visible()
                    }
                }
            }
        }
        // Attach the scroll listener to the recyclerView
        recycler.removeOnScrollListener(scrollListener)
        recycler.addOnScrollListener(scrollListener)
        handler.postDelayed(runnable, SCROLL_TIMEOUT)
    }

    /**
     * Builds the live MediaContent from ConfigManager. DAI support defaults to false when homeLive
     * is null.
     */
    private fun startLocalVideo() {

        hideChromecastPlayerView()
        adsWrapper?.contentType = AdsWrapper.ContentType.LIVE_HLS
        val isDaiSupported = ConfigManager.homeLive?.isDaiSupported ?: false
        adsWrapper?.requestAndPlayAds(
            MediaContent(
                assetKey = ConfigManager.homeLive?.assetKey,
                playbackUrl = ConfigManager.dashLive,
                adsUrl = getHomeAdUrl(context),
                DAISupport = isDaiSupported
            )
        )
        // On mobile data with the notify preference on, the stream is loaded but not auto-started,
        // and VHL is not initialised in this branch.
        if (Prefs(context).notifyOnMobile && !isConnectedWifi(context)) {
            adsWrapper?.setPlayWhenReady(false)
        } else if (video.player != null) {
            // Any existing heartbeat delegate is pointed at the current player before a new LIVE
            // delegate is created and passed to initVHLForLive.
            vhlManager?.heartbeatDelegate?.let {
                it.player = video.player
            }
            val heartbeatDelegate = TurnerHeartbeatDelegate(TurnerHeartbeatDelegate.DelegateType.LIVE).apply {
                player = video.player
            }
            context?.let {
                vhlManager?.initVHLForLive(it, heartbeatDelegate)
            }
        }
    }

    /**
     * Shows the mobile-data warning. OK stores asked = true, so onPlayerPlay stops asking, and
     * starts the player. Cancel only dismisses, so the player stays paused.
     */
    private fun createAlertDialog() {
        val inflater = LayoutInflater.from(activity as Context)
        val dialogLayout = inflater.inflate(R.layout.custom_alert_dialog, null)

        // Create the AlertDialog.Builder
        activity?.let {
            val alertDialog = AlertDialog.Builder(it).create()

            // Set the custom view to the dialog
            alertDialog.setView(dialogLayout)

            val title : TextView = dialogLayout.findViewById(R.id.alert_title)
            val text : TextView = dialogLayout.findViewById(R.id.alert_text)
            val btnCancel : TextView = dialogLayout.findViewById(R.id.alert_cancel)
            val btnOk : TextView = dialogLayout.findViewById(R.id.alert_ok)

            title.text = getString(R.string.app_name)
            text.text = getString(R.string.no_wifi_alert)

            btnOk.setOnClickListener  {
                Prefs(context).asked = true
                videoPlayer?.togglePlayer(true)
                alertDialog.dismiss()
            }

            btnCancel.setOnClickListener  {
                alertDialog.dismiss()
            }

            alertDialog.show()
        }

    }

    /*
     * Show the img placeholder for the video view
     * and a textual indication
     */
    private fun showChromecastPlayerView() {
        chromecastPlaceholder.visible()
       // The cast device name is inserted into the "playing on" text.
       val nameKaster = (activity as MainActivity).kastName
        inRiproduzione.text = getString(R.string.in_riproduzione_su_chromecast, nameKaster)
    }

    /*
     * Hide the placeholder for the video view
     */
    private fun hideChromecastPlayerView() {
        chromecastPlaceholder.gone()
    }

    /**
     * While paused, the receiver is unregistered, so cast events are not received. The player is
     * paused, live analytics is stopped and any pending analytics start is cancelled.
     * initLocalView also calls this directly to keep the home video from starting.
     */
    override fun onPause() {
        super.onPause()
        context?.let {
            LocalBroadcastManager.getInstance(it)
                .unregisterReceiver(messageReceiver)
        }
        // The player is paused here and resumed in onResume; it is released with the view.
        videoPlayer?.togglePlayer(false)
        AppSpecificFeatureHandler.stopGfkLiveAnalytics();
        gfkStartHandler.removeCallbacksAndMessages(null)
    }

    override fun onResume() {
        super.onResume()
        context?.let {
            // Registering here and unregistering in onPause pairs each registration with exactly
            // one removal.
            LocalBroadcastManager.getInstance(it).registerReceiver(messageReceiver, IntentFilter("chromecast-event"));
        }

        val id = ConfigManager.homeId
        id?.let {
            // Live analytics starts HEARTBEAT_TIMEOUT (500 ms) after resume, and only when a home
            // id is configured; a pause before then cancels it.
            gfkStartHandler.postDelayed({ //Wait half a second before starting the analytics session
                AppSpecificFeatureHandler.startGfkLiveAnalytics(id);
            }, HEARTBEAT_TIMEOUT)
        }

        // This does nothing after a cast connection released the player.
        videoPlayer?.togglePlayer(true)
    }

    /**
     * The player is tied to the view, so it is released here; the next initLocalView builds a
     * fresh one.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        videoPlayer?.release()
        videoPlayer = null
    }

    /**
     * Records the home page view once the layout is inflated. An inflation error is logged and
     * rethrown, so the failure still propagates.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return try {
            val view = inflater.inflate(R.layout.fragment_home, container, false)

            context?.let {
                AnalyticsUtils.trackHomePage(it)
            }

            view
        }catch (e: Exception){
            Log.d("MYCUSTOMTAG", "MYCUSTOMERRROR", e)
            throw e
        }

    }


    //Program List
    override fun makeCall() {
        // If homePrograms is null, both the list and the adapter are left unchanged.
        Log.d("TURNER", "MAKE CALL")
        ConfigManager.homePrograms?.let{
            // Cleared before adding, so repeated calls do not duplicate programs.
            programList.clear()
            programList.addAll(it)

            //inject promo banner
            context?.let {
                if(it.isTablet().not()) {
                    // Banners are inserted only on phones, the same case in which the
                    // spanSizeLookup gives them two columns.
                    insertHomeBanners(it, programList)
                }
            }
            updateAdapter(programList)
        }
    }

    override fun getSpanCount(): Int {
        // One column on tablets and two on phones; without a context the phone layout of 2 is
        // used.
        return context?.let {
            if(it.isTablet()) {
                1
            } else {
                2
            }} ?: 2
    }

    override fun onPlayerPlay() {
        // The warning is shown only when notify-on-mobile is on, wifi is off and the user has not
        // yet confirmed. For example, after OK sets asked to true, the next play event goes to the
        // else branch and is tracked.
        if(Prefs(context).notifyOnMobile && !isConnectedWifi(context) && !Prefs(context).asked) {
            videoPlayer?.togglePlayer(false)
            createAlertDialog()
        } else {
            videoPlayer?.togglePlayer(true)
            vhlManager?.trackPlay()
        }
    }

    override fun onPlayerPause() {
        // Pause and end events are only forwarded to VHL; the player state is not changed here.
        vhlManager?.trackPause()
    }

    override fun onPlayerEnded() {
        vhlManager?.trackComplete()
    }

    override fun onPlayerIdle() {
        // Ignore
    }

    override fun onPlayerBuffering() {
        // Ignore
    }

    fun endStream() {
        // Ends the VHL session and stops the player's handler without releasing the player.
        vhlManager?.trackSessionEnd()
        videoPlayer?.stopHandler()
    }

    override fun haveToAddItemDecoration(): Boolean {
        // Returning true asks GridFragment to add its item decoration to the grid.
        return true
    }

    /**
     * The grid does not use this response; program data is read from ConfigManager in makeCall.
     */
    override fun onResponse(res: ConfigDTO?) {
        // Ignore
    }
}
