/*
 * Plays one on-demand video, either locally through VideoPlayerManager (with AdsWrapper requesting
 * ads around the content) or on a connected cast device through MainActivity.loadMedia. onCreate
 * copies the navigation arguments into video, drmInfo, showGuid and categorySlug, and the small
 * getters read fields of video, so later steps cope with a null video. onViewCreated builds the
 * player and picks the local or cast path; onResume and onPause toggle playback and the cast-event
 * receiver, and onDestroy releases the player. Player callbacks feed VHLManager, GfK and
 * EclexiaHelper, and when playback ends the next video in the same category menu is fetched and
 * started.
 */
package com.peldatra.turner.fragment

import android.annotation.SuppressLint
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
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.mediarouter.app.MediaRouteButton
import androidx.navigation.fragment.findNavController

import com.google.android.exoplayer2.ui.StyledPlayerView
import com.google.android.exoplayer2.ui.SubtitleView
import com.peldatra.core.net.ApiInterface
import com.peldatra.core.poko.EclexiaHelper
import com.peldatra.core.poko.ProgramDetails
import com.peldatra.core.poko.Video
import com.peldatra.core.poko.VideoItem
import com.peldatra.core.utils.gone
import com.peldatra.core.utils.visible
import com.peldatra.exolibrary.DrmInfo
import com.peldatra.exolibrary.PlayPauseListener
import com.peldatra.exolibrary.PlayerAnalyticsListener
import com.peldatra.kaster.CastMediaData
import com.peldatra.turner.MainActivity
import com.peldatra.turner.R
import com.peldatra.turner.analytics.TurnerHeartbeatDelegate
import com.peldatra.turner.analytics.VHLManager
import com.peldatra.turner.extensions.isGooglePlayServicesAvailable
import com.peldatra.turner.player.AdsWrapper
import com.peldatra.turner.player.MediaContent
import com.peldatra.turner.player.VideoPlayerManager
import com.peldatra.turner.utils.ConfigManager
import com.peldatra.turner.utils.Prefs
import com.peldatra.turner.utils.getContentTypeForUrl
import com.peldatra.turner.utils.getVodAdUrl
import com.peldatra.turner.utils.startDynamicLinkIntent
import com.peldatra.turner.utils.tickerFlow

import java.util.UUID

import kotlin.time.DurationUnit
import kotlin.time.toDuration

import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

import org.json.JSONArray
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class VodVideoFragment : Fragment(), PlayPauseListener, PlayerAnalyticsListener {

    /**
     * Created in onViewCreated and set to null in onDestroy. Every use goes through ?., so calls
     * made before creation or after release do nothing.
     */
    private var player: VideoPlayerManager? = null

    // Ads
    private var adsWrapper: AdsWrapper? = null

    private lateinit var chromecastText: TextView
    private lateinit var castButton: MediaRouteButton
    private lateinit var shareVodButton: View

    private lateinit var mainContainer: FrameLayout
    private lateinit var playerView: StyledPlayerView
    private lateinit var exoTitle: TextView
    private lateinit var exoClose: TextView
    private lateinit var exoAudio: LinearLayout
    private lateinit var subsView: SubtitleView
    private lateinit var exoSubs: LinearLayout
    /**
     * Holds the video from the navigation arguments. When it is null, the getters below return
     * null, or "null" for getVideoId.
     */
    private var video: Video? = null
    private var drmInfo: DrmInfo? = null
    private var categorySlug: String? = null
    /**
     * An empty string means no show guid. startNextVideoIfAvailable turns it into a null query
     * argument.
     */
    private var showGuid: String = ""
    private lateinit var chromecastPlaceholder: FrameLayout
    private val vhlManager = VHLManager()
    /**
     * Updated once per second by the ticker in onViewCreated and read by the heartbeat listener,
     * so the reported position can lag by up to about a second. It is in milliseconds, as the
     * player reports it.
     */
    private var currentPosition: Long = 0

    // Eclexia
    private lateinit var sessionID: String
    /**
     * These are set once in onCreate and passed with every EclexiaHelper.fireAnalytics call.
     * Because they are lateinit, analytics callbacks must not arrive before onCreate runs.
     */
    private lateinit var userAgent: String
    private lateinit var deviceID: String
    private lateinit var userIp: String

    private fun getVideoUrl(): String? {
        return video?.url
    }

    private fun getTitle(): String? {
        return video?.title
    }

    private fun getSubtitle(): String? {
        return video?.showTitle
    }

    private fun getImageUrl(): String? {
        return video?.thumbnail
    }

    private fun getShow(): String? {
        return video?.showTitle
    }

    private fun getShowSlug(): String? {
        return video?.showSlug
    }

    private fun getSlug(): String? {
        return video?.slug
    }

    /**
     * Calling toString on a nullable id gives the text "null" when video is absent, not a null
     * reference.
     */
    private fun getVideoId(): String {
        return video?.id.toString()
    }

    private fun getDuration(): Int? {
        return video?.durationSeconds
    }

    private fun getCategoriesIDS(): String? {
        return video?.categoriesIdString
    }

    /**
     * Defaults to false, so ads are requested unless the video explicitly asks to hide them.
     */
    private fun getHideADV(): Boolean {
        return video?.hideADV ?: false
    }

    /**
     * Both hide runnables are posted here. They touch views, so this handler must run on the main
     * thread that constructs the fragment.
     */
    private val mHideHandler = Handler()

    /**
     * Reads mainContainer, which onViewCreated assigns. IMMERSIVE_STICKY lets the user swipe the
     * bars back briefly, after which they hide again on their own.
     */
    @SuppressLint("InlinedApi")
    private val mHidePart2Runnable = Runnable {
        // Delayed removal of status and navigation bar
        mainContainer.systemUiVisibility =
            View.SYSTEM_UI_FLAG_LOW_PROFILE or
                    View.SYSTEM_UI_FLAG_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
    }

    /**
     * Each fragment instance gets a new random session ID, so all Eclexia events from one viewing
     * share it. A throwaway WebView is built only to read the default user agent string.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        hide()
        arguments?.let {
            val args = VodVideoFragmentArgs.fromBundle(it)
            video = args.video
            drmInfo = args.drmInfo
            // If the argument is null, showGuid keeps its empty default.
            args.showGuid?.let { show ->
                showGuid = show
            }
            categorySlug = args.categorySlug
        }
        sessionID = UUID.randomUUID().toString()
        userAgent = WebView(requireContext()).settings.userAgentString
        userIp = ConfigManager.getUserIp()
        deviceID = ""
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_vod, container, false)
    }

    /**
     * Order matters here: the views are bound first, then the player and ads are created, and only
     * then is the local or cast path chosen. That choice reads playerView.player and castButton.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mainContainer = view.findViewById(R.id.mainContainer)
        chromecastText = view.findViewById(R.id.chromecastText)
        playerView = view.findViewById(R.id.player_view)
        exoTitle = view.findViewById(R.id.exo_title)
        exoClose = view.findViewById(R.id.exo_close)
        exoAudio = view.findViewById(R.id.exo_audio_track_selector)
        subsView = view.findViewById(R.id.exo_subtitles)
        exoSubs = view.findViewById(R.id.exo_subtitles_track_selector)
        chromecastPlaceholder = view.findViewById(R.id.chromecastPlaceholder)
        castButton = view.findViewById(R.id.castVodButton)
        shareVodButton = view.findViewById(R.id.shareVodButton)
        player = VideoPlayerManager(
            view.context,
            playerView,
            exoAudio,
            exoSubs,
            this,
            this
        )
        // The wrapper receives the player so that it can play the content after requesting ads.
        // MediaContent carries the stream, the subtitles and an optional ad URL.
        adsWrapper = AdsWrapper(view.context, player, view.findViewById<ViewGroup>(R.id.adUiContainer))
        adsWrapper?.requestAndPlayAds(
            MediaContent(
                DAISupport = false,
                playbackUrl = getVideoUrl(),
                subtitlesUrls = video?.subtitles,
                adsUrl = if (getHideADV() || getDuration() == null) {
                    null
                } else {
                    // The duration null check in the condition above is what lets !! hold here.
                    getVodAdUrl(context, getDuration()!!, getShowSlug(), getSlug())
                }
            ),
            drmInfo
        )
        exoTitle.text = getSubtitle()
        // Each time the player controls stop being visible, the system bars are hidden again.
        playerView.setControllerVisibilityListener(
            StyledPlayerView.ControllerVisibilityListener {
                if (it != View.VISIBLE) {
                    hide()
                }
            }
        )
        exoClose.setOnClickListener {
            // Leaving the screen pops this destination. onPause and onDestroy then stop playback
            // and release the player.
            findNavController().popBackStack()
        }
        shareVodButton.setOnClickListener {
            context?.let {
                // The share link is built from a new Video that carries only the current slug.
                it.startDynamicLinkIntent(Video().apply {
                    slug = getSlug()
                })
            }
        }
        // The cast button is wired only when Play services are available. The cast to MainActivity
        // assumes the fragment is hosted there.
        if (context?.isGooglePlayServicesAvailable() == true) {
            (activity as MainActivity).setMediaRouteButton(castButton)
        }
        // If a cast session already exists, the local player is released before it plays, and the
        // video is sent straight to the cast device.
        if ((activity as MainActivity).isKasterConnected) {
            player?.release()
            showChromecastPlayerView()
            playVodInChromecast()
        } else {
            hideChromecastPlayerView()
            // Heartbeat analytics are set up only when the view already has a player attached.
            // Otherwise VHL tracking is not initialised.
            playerView.player?.let {
                vhlManager.heartbeatDelegate?.player = playerView.player
                val turnerHeartbeatDelegate = TurnerHeartbeatDelegate(
                    TurnerHeartbeatDelegate.DelegateType.VOD,
                    object : TurnerHeartbeatDelegate.TurnerHeartbeatListener {
                        // Returns the position sampled by the ticker, not a fresh query of the
                        // player.
                        override fun getPlayerPosition(): Double {
                            return currentPosition.toDouble()
                        }
                    }
                )
                turnerHeartbeatDelegate.player = playerView.player
                context?.let {
                    // toString on the nullable title, show and duration produces the text "null"
                    // when a value is missing.
                    vhlManager.initVHLForVod(
                        it,
                        turnerHeartbeatDelegate,
                        getTitle().toString(),
                        getVideoId(),
                        getShow().toString(),
                        getDuration().toString(),
                    )
                }
            }
        }
        // mHideRunnable calls hide, which posts the bar removal another UI_ANIMATION_DELAY ms
        // later. The bars therefore disappear about 400 ms after the view is created.
        delayedHide(100)
        // Samples the position once per second only while the view is at least STARTED.
        // flowWithLifecycle pauses sampling on stop and restarts it on start, and the view's
        // lifecycleScope cancels it when the view is destroyed.
        tickerFlow(1.toDuration(DurationUnit.SECONDS)).flowWithLifecycle(viewLifecycleOwner.lifecycle, Lifecycle.State.STARTED).onEach {
            // Falls back to 0 when no player is attached, for example after the cast path has
            // released it.
            currentPosition = playerView.player?.currentPosition ?: 0
        }.launchIn(viewLifecycleOwner.lifecycleScope)
    }

    /**
     * Posted by delayedHide, so the bars are hidden in two delayed steps.
     */
    private val mHideRunnable = Runnable { hide() }

    /**
     * Old posts are not removed here, so each call queues one more runnable. Applying the same
     * flags again leaves the screen unchanged.
     */
    private fun hide() {
        // Schedule a runnable to remove the status and navigation bar after a delay

        mHideHandler.postDelayed(mHidePart2Runnable, UI_ANIMATION_DELAY.toLong())
    }

    /**
     * The receiver registered here is unregistered in onPause, so cast events are handled only
     * while the fragment is resumed. togglePlayer(true) resumes what onPause paused.
     */
    override fun onResume() {
        super.onResume()
        hide()
        context?.let {
            LocalBroadcastManager.getInstance(it).registerReceiver(
                messageReceiver, IntentFilter("chromecast-event")
            )
        }
        player?.togglePlayer(true)
    }

    /**
     * Pauses playback, which onResume resumes. Also unregisters the receiver registered in
     * onResume and stops the analytics started in onPlayerPlay.
     */
    override fun onPause() {
        super.onPause()
        player?.togglePlayer(false)
        context?.let {
            LocalBroadcastManager.getInstance(it).unregisterReceiver(messageReceiver)
        }
        AppSpecificFeatureHandler.stopGfkVodAnalytics()
    }

    /**
     * The player is released and set to null so later callbacks find no player. Then the VHL
     * session is closed.
     */
    override fun onDestroy() {
        super.onDestroy()
        player?.release()
        player = null
        vhlManager.trackSessionEnd()
    }

    /**
     * Removing any pending post first keeps at most one mHideRunnable queued, so the newest delay
     * wins.
     */
    private fun delayedHide(delayMillis: Int) {
        mHideHandler.removeCallbacks(mHideRunnable)
        mHideHandler.postDelayed(mHideRunnable, delayMillis.toLong())
    }

    /**
     * The label names the connected device using MainActivity.kastName.
     */
    private fun showChromecastPlayerView() {
        activity?.let {
            chromecastText.text = getString(
                R.string.in_riproduzione_su_chromecast,
                (activity as MainActivity).kastName
            )
        }
        chromecastPlaceholder.visible()
    }

    /**
     * Builds the cast request only when url, title, subtitle and image URL are all non-null. If
     * any is missing, nothing is sent. With DRM, the license URL and the first two key request
     * properties go into a JSON object attached to the media.
     */
    private fun playVodInChromecast() {
        val castMediaData = if (drmInfo != null) {
            val drmInfoCast = JSONObject()
            val headers = JSONArray()
            // Exactly two header entries are copied, in order, into the JSON array.
            headers.put(drmInfo?.drmKeyRequestProperties?.get(0)).put(
                drmInfo?.drmKeyRequestProperties?.get(
                    1
                )
            )
            drmInfoCast.put("drm_license_url", drmInfo?.drmLicenseUrl)
            drmInfoCast.put("drm_key_request_properties", headers)
            val url = getVideoUrl()
            val title = getTitle()
            val subtitle = getSubtitle()
            val imageUrl = getImageUrl()
            if (url != null && title != null && subtitle != null && imageUrl != null) {
                CastMediaData.Builder(url)
                    .setStreamType(CastMediaData.STREAM_TYPE_BUFFERED)
                    .setContentType(url.getContentTypeForUrl())
                    .setMediaType(CastMediaData.MEDIA_TYPE_MOVIE)
                    .setTitle(title)
                    .setSubtitle(subtitle)
                    .addPhotoUrl(imageUrl)
                    .setDRMInfo(drmInfoCast)
                    .build()
            } else {
                null
            }
        } else {
            val url = getVideoUrl()
            val title = getTitle()
            val subtitle = getSubtitle()
            val imageUrl = getImageUrl()
            if (url != null && title != null && subtitle != null && imageUrl != null) {
                CastMediaData.Builder(url)
                    .setStreamType(CastMediaData.STREAM_TYPE_BUFFERED)
                    .setContentType(url.getContentTypeForUrl())
                    .setMediaType(CastMediaData.MEDIA_TYPE_MOVIE)
                    .setTitle(title)
                    .setSubtitle(subtitle)
                    .addPhotoUrl(imageUrl)
                    .build()
            } else {
                null
            }
        }
        // The safe cast means a host other than MainActivity simply receives nothing.
        castMediaData?.let {
            (activity as? MainActivity)?.loadMedia(it)
        }
    }

    /**
     * Listens for the local "chromecast-event" broadcast. When connected, it stops the local
     * player, closes the VHL session, leaves the screen and sends the video to the cast device.
     * When disconnected, it resumes VHL play tracking and hides the placeholder, but it does not
     * rebuild the local player.
     */
    private val messageReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // A missing extra reads as false. message is null only when the intent itself is null,
            // and then nothing happens.
            val message: Boolean? = intent?.getBooleanExtra("message_connected", false)
            Log.d("receiver", "Got message: $message")
            message?.let {
                if (message) {
                    player?.release()
                    vhlManager.trackComplete()
                    vhlManager.trackSessionEnd()
                    showChromecastPlayerView()
                    findNavController().popBackStack()
                    playVodInChromecast()
                } else {
                    vhlManager.trackPlay()
                    hideChromecastPlayerView()
                }
            }
        }
    }

    private fun hideChromecastPlayerView() {
        chromecastPlaceholder.gone()
    }

    /**
     * GfK tracking starts only when the video has a slug. It is stopped in onPlayerPause and
     * onPause.
     */
    override fun onPlayerPlay() {
        vhlManager.trackPlay()
        getSlug()?.let { slug ->
            AppSpecificFeatureHandler.startGfkVodAnalytics(slug, playerView.player)
        }
    }

    override fun onPlayerPause() {
        vhlManager.trackPause()
        AppSpecificFeatureHandler.stopGfkVodAnalytics()
    }

    /**
     * Once set, this is never reset, so end-of-video handling runs at most once for each fragment
     * instance.
     */
    private var playerAlreadyEnded = false
    override fun onPlayerIdle() {
    }

    /**
     * Closes the VHL session and then asks for the next video. The flag stops repeated ended
     * callbacks from chaining twice.
     */
    override fun onPlayerEnded() {
        if (playerAlreadyEnded) {
            return
        } else {
            vhlManager.trackComplete()
            vhlManager.trackSessionEnd()
            startNextVideoIfAvailable()
            playerAlreadyEnded = true
        }
    }

    /**
     * Fetches the program details asynchronously and takes the menu whose category slug equals
     * categorySlug. It finds the current video there by id and starts the item that follows it,
     * but only if that item is a VideoItem.
     */
    private fun startNextVideoIfAvailable() {
        ApiInterface.create()
            .getProgramDetail(
                "YOUR_API_KEY",
                if (showGuid != "") showGuid else null
            )
            .enqueue(object : Callback<ProgramDetails> {
                // A failed request is only logged, so playback simply stops at the end of the
                // video.
                override fun onFailure(call: Call<ProgramDetails>, t: Throwable) {
                    t.printStackTrace()
                }

                override fun onResponse(
                    call: Call<ProgramDetails>,
                    response: Response<ProgramDetails>
                ) {
                    val menu = response.body()?.menu
                    // singleOrNull returns null when no menu matches or when more than one does,
                    // and in both cases nothing is started.
                    val videoMenu = menu?.singleOrNull() { menu ->
                        menu.category?.slug == categorySlug
                    }
                    videoMenu?.let { menu ->
                        val videoIndex: Int? = menu.items?.indexOfFirst { item ->
                            item is VideoItem && item.id == video?.id
                        }?.takeIf { it >= 0 }
                        // Example: items [A, B] with the current video A at index 0 have lastIndex
                        // 1 > 0, so B is chosen. If the current video is last, or is missing
                        // (index -1 is filtered out), the result is null.
                        val videoItem: VideoItem? = videoIndex?.let { index ->
                            menu.items?.let { items ->
                                if (items.lastIndex > index) {
                                    // Only the immediate next item is checked. If it is not a
                                    // VideoItem, the chain stops rather than skipping ahead.
                                    val nextVideoItem = items[index + 1]
                                    nextVideoItem as? VideoItem
                                } else {
                                    null
                                }
                            }
                        }
                        // The same categorySlug and showGuid are passed on, so the next fragment
                        // can chain again in the same way.
                        videoItem?.let { video ->
                            video.slug?.let {
                                (activity as MainActivity?)?.startVideoCall(
                                    it,
                                    categorySlug = categorySlug,
                                    showGuid = showGuid
                                )
                            }
                        }
                    }
                }
            })
    }

    companion object {
        /**
         * Delay in milliseconds between a hide request and removal of the system bars.
         */
        private const val UI_ANIMATION_DELAY = 300
    }

    /**
     * Each Eclexia callback sends the same fields: video id, duration and category IDs as text, a
     * false flag, the cookie ID from Prefs, and the session, agent, IP and device values. Only the
     * numeric code differs. The early return on a detached fragment is what lets context!! hold
     * below.
     */
    override fun onVideoStartEvent() {
        context ?: return
        EclexiaHelper.fireAnalytics(
            1,
            getVideoId(),
            getDuration().toString(),
            getCategoriesIDS().toString(),
            false,
            Prefs(context!!).cookieID,
            sessionID,
            userAgent,
            userIp,
            deviceID
        )
        // A second event with its own code is sent right after the first, for the same start.
        EclexiaHelper.fireAnalytics(
            16,
            getVideoId(),
            getDuration().toString(),
            getCategoriesIDS().toString(),
            false,
            Prefs(context!!).cookieID,
            sessionID,
            userAgent,
            userIp,
            deviceID
        )
    }

    /**
     * Same payload as onVideoStartEvent with code 20, skipped when detached.
     */
    override fun onVideoStopEvent() {
        context ?: return
        EclexiaHelper.fireAnalytics(
            20,
            getVideoId(),
            getDuration().toString(),
            getCategoriesIDS().toString(),
            false,
            Prefs(context!!).cookieID,
            sessionID,
            userAgent,
            userIp,
            deviceID
        )
    }

    /**
     * Same payload with code 2.
     */
    override fun onVideoMidpointReachedEvent() {
        context ?: return
        EclexiaHelper.fireAnalytics(
            2,
            getVideoId(),
            getDuration().toString(),
            getCategoriesIDS().toString(),
            false,
            Prefs(context!!).cookieID,
            sessionID,
            userAgent,
            userIp,
            deviceID
        )
    }

    /**
     * Same payload with code 3, sent from the analytics listener. VHL completion is tracked
     * separately in onPlayerEnded.
     */
    override fun onVideoCompleteEvent() {
        context ?: return
        EclexiaHelper.fireAnalytics(
            3,
            getVideoId(),
            getDuration().toString(),
            getCategoriesIDS().toString(),
            false,
            Prefs(context!!).cookieID,
            sessionID,
            userAgent,
            userIp,
            deviceID
        )
    }

    override fun onVideoReplayEvent() {
        context ?: return
        EclexiaHelper.fireAnalytics(
            4,
            getVideoId(),
            getDuration().toString(),
            getCategoriesIDS().toString(),
            false,
            Prefs(context!!).cookieID,
            sessionID,
            userAgent,
            userIp,
            deviceID
        )
    }

    /**
     * Same payload with code 6.
     */
    override fun onFirstQuartileEvent() {
        context ?: return
        EclexiaHelper.fireAnalytics(
            6,
            getVideoId(),
            getDuration().toString(),
            getCategoriesIDS().toString(),
            false,
            Prefs(context!!).cookieID,
            sessionID,
            userAgent,
            userIp,
            deviceID
        )
    }

    /**
     * Same payload with code 7.
     */
    override fun onThirdQuartileEvent() {
        context ?: return
        EclexiaHelper.fireAnalytics(
            7,
            getVideoId(),
            getDuration().toString(),
            getCategoriesIDS().toString(),
            false,
            Prefs(context!!).cookieID,
            sessionID,
            userAgent,
            userIp,
            deviceID
        )
    }

    /**
     * Same payload with code 19, alongside the VHL tracking done in onPlayerPlay.
     */
    override fun onVideoPlayEvent() {
        context ?: return
        EclexiaHelper.fireAnalytics(
            19,
            getVideoId(),
            getDuration().toString(),
            getCategoriesIDS().toString(),
            false,
            Prefs(context!!).cookieID,
            sessionID,
            userAgent,
            userIp,
            deviceID
        )
    }

    /**
     * Same payload with code 20, alongside the VHL tracking done in onPlayerPause.
     */
    override fun onVideoPauseEvent() {
        context ?: return
        EclexiaHelper.fireAnalytics(
            20,
            getVideoId(),
            getDuration().toString(),
            getCategoriesIDS().toString(),
            false,
            Prefs(context!!).cookieID,
            sessionID,
            userAgent,
            userIp,
            deviceID
        )
    }

    /**
     * Same payload with code 21.
     */
    override fun onVideoSeekEvent() {
        context ?: return
        EclexiaHelper.fireAnalytics(
            21,
            getVideoId(),
            getDuration().toString(),
            getCategoriesIDS().toString(),
            false,
            Prefs(context!!).cookieID,
            sessionID,
            userAgent,
            userIp,
            deviceID
        )
    }

    /**
     * Same payload with code 24.
     */
    override fun onFullscreenEnterEvent() {
        context ?: return
        EclexiaHelper.fireAnalytics(
            24,
            getVideoId(),
            getDuration().toString(),
            getCategoriesIDS().toString(),
            false,
            Prefs(context!!).cookieID,
            sessionID,
            userAgent,
            userIp,
            deviceID
        )
    }

    /**
     * Same payload with code 25.
     */
    override fun onFullscreenExitEvent() {
        context ?: return
        EclexiaHelper.fireAnalytics(
            25,
            getVideoId(),
            getDuration().toString(),
            getCategoriesIDS().toString(),
            false,
            Prefs(context!!).cookieID,
            sessionID,
            userAgent,
            userIp,
            deviceID
        )
    }

    /**
     * Same payload with code 26.
     */
    override fun onAudioTrackChangedEvent() {
        context ?: return
        EclexiaHelper.fireAnalytics(
            26,
            getVideoId(),
            getDuration().toString(),
            getCategoriesIDS().toString(),
            false,
            Prefs(context!!).cookieID,
            sessionID,
            userAgent,
            userIp,
            deviceID
        )
    }

    /**
     * Same payload with code 27.
     */
    override fun onVideoQualityChangedEvent() {
        context ?: return
        EclexiaHelper.fireAnalytics(
            27,
            getVideoId(),
            getDuration().toString(),
            getCategoriesIDS().toString(),
            false,
            Prefs(context!!).cookieID,
            sessionID,
            userAgent,
            userIp,
            deviceID
        )
    }

    /**
     * Impression, buffering and error callbacks are accepted but send no analytics and change no
     * state.
     */
    override fun onImpressionEvent() {
    }

    override fun onPlayerBuffering() {
    }

    override fun onErrorEvent() {
    }

}
