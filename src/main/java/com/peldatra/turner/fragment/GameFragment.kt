/*
 * Hosts a web game in a WebView, optionally after a video ad. onActivityCreated reads the Game and
 * show slug from the fragment arguments. If hideADV is set it calls startGame directly. Otherwise
 * adSetup builds a VideoPlayerManager and AdsWrapper, and the player callbacks onPlayerEnded or
 * onPlayerIdle call startGame once the ad stops. While resumed, a coroutine counts seconds and
 * reports each full minute to AnalyticsUtils, and onDestroy reports the leftover seconds;
 * hideShare picks between the game and interactive-video events and hides the game bar.
 */
package com.peldatra.turner.fragment

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment

import com.google.android.exoplayer2.ui.StyledPlayerView
import com.peldatra.core.poko.Game
import com.peldatra.core.poko.uiOrientationFlag
import com.peldatra.core.utils.gone
import com.peldatra.core.utils.visible
import com.peldatra.exolibrary.PlayPauseListener
import com.peldatra.turner.R
import com.peldatra.turner.analytics.AnalyticsUtils
import com.peldatra.turner.player.AdsWrapper
import com.peldatra.turner.player.MediaContent
import com.peldatra.turner.player.VideoPlayerManager
import com.peldatra.turner.utils.getGamesAdUrl
import com.peldatra.turner.utils.startDynamicLinkIntent
import com.peldatra.turner.utils.setOrientation

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class GameFragment : Fragment(), PlayPauseListener {

    /**
     * Filled from the arguments in onActivityCreated and null until then, so hideADV and url fall
     * back to false and null.
     */
    private var game: Game? = null
    private var showSlug: String? = null
    private lateinit var gameWebview: WebView
    private lateinit var mainContainer: ConstraintLayout
    private var adUiContainer: View? = null
    private lateinit var gamePlayerView: StyledPlayerView
    private lateinit var player_layout: View
    private lateinit var shareGameButton: View
    private lateinit var gameBar: View
    private var adsWrapper: AdsWrapper? = null
    private var playerManager: VideoPlayerManager? = null

    /**
     * Read by the timer coroutine on Dispatchers.Default and written on the main thread; onPause
     * and onDestroy set it true so the loop exits.
     */
    private var timeStop = false
    /**
     * Seconds since the last per-minute report; it resets to 0 at 60, so 150 seconds of play gives
     * two 60-second events and a final report of 30 in onDestroy.
     */
    private var secondsInGame = 0
    /**
     * This scope is not tied to the fragment lifecycle: onPause cancels only its children, while
     * onDestroy cancels the scope itself.
     */
    private val timerScope = CoroutineScope(Dispatchers.Default)

    private val hideADV: Boolean
        get() = game?.hideADV ?: false

    private val mHideHandler = Handler()

    private val mHidePart2Runnable
        get() = Runnable { // Delayed removal of status and navigation bar
            mainContainer.systemUiVisibility = View.SYSTEM_UI_FLAG_LOW_PROFILE or View.SYSTEM_UI_FLAG_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        }
    private val mHideRunnable get() = Runnable { hide() }

    /**
     * The page loaded by startGame; when it is null, no page is loaded.
     */
    private val url get() = game?.link

    private fun hide() {
        // Schedule a runnable to remove the status and navigation bar after a delay
        mHideHandler.postDelayed(mHidePart2Runnable, 30L)
    }

    override fun onResume() {
        super.onResume()
        // Resumes the ad player paused in onPause; this does nothing when no ad was set up or
        // after startGame released the player.
        playerManager?.togglePlayer(true)
        hide()
        // The play time timer runs while the game is in the foreground; onPause stops it.
        timeStop = false
        // Counts in whole seconds: it waits one second, then on each pass it increments the count
        // and, at 60, sends one event and resets.
        timerScope.launch {
            kotlin.runCatching {
                if (timeStop) return@runCatching
                delay(1000)
                while (true) {
                    Log.d("TIME THREAD", "Checking time stop and sending analytics...")
                    if (timeStop) break
                    secondsInGame++
                    if (secondsInGame == 60 && !timeStop) {
                        // The webview-game event is sent unless hideShare is true, in which case
                        // the interactive-video spend event is sent; both get the title, or an
                        // empty string when there is none.
                        context?.let {
                            if (game?.hideShare != true) {
                                AnalyticsUtils.trackWebviewGameClosed(it, game?.title ?: "", secondsInGame)
                            } else {
                                AnalyticsUtils.trackInteractiveVideoSpend(it, game?.title ?: "", secondsInGame)
                            }
                        }
                        secondsInGame = 0
                    }
                    if (timeStop) {
                        break
                    }
                    delay(1000)
                }
            }.onFailure {
                // Cancellation by onPause during delay throws inside runCatching, so it is caught
                // and logged here as well.
                Log.d("TIME THREAD CRASH", it.message.toString())
            }
        }
    }

    /**
     * Schedules a call to hide() in delay milliseconds.
     */
    private fun delayedHide(delayMillis: Int) {
        mHideHandler.removeCallbacks(mHideRunnable)
        // hide() then waits another 30 ms before applying the fullscreen flags.
        mHideHandler.postDelayed(mHideRunnable, delayMillis.toLong())
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // attachToRoot is false because the fragment manager adds the view to the container
        // itself.
        return inflater.inflate(R.layout.fragment_game, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        gameWebview = view.findViewById(R.id.gameWebview)
        mainContainer = view.findViewById(R.id.mainContainer)
        adUiContainer = view.findViewById(R.id.adUiContainer)
        gamePlayerView = view.findViewById(R.id.gamePlayerView)
        player_layout = view.findViewById(R.id.player_layout)
        shareGameButton = view.findViewById(R.id.shareGameButton)
        gameBar = view.findViewById(R.id.gameBar)
        // The views are bound here, before onActivityCreated uses them in startGame or adSetup.
        delayedHide(100)
    }

    override fun onPause() {
        super.onPause()
        playerManager?.togglePlayer(false)
        // onResume does not set a chrome client again, so the one removed on the next line stays
        // removed after a pause.
        gameWebview.stopLoading()
        gameWebview.webChromeClient = null
        timeStop = true
        // timeStop ends the loop at its next check, and cancelling the running timer also
        // interrupts a pending delay. The paused ad player is kept for onResume.
        timerScope.coroutineContext.cancelChildren()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The player is released before its reference is cleared, so later togglePlayer calls do
        // nothing.
        playerManager?.release()
        playerManager = null
        gameWebview.stopLoading()
        gameWebview.destroy()
        timeStop = true
        timerScope.cancel()
        // Sets the orientation computed by setOrientation from resources, replacing the landscape
        // or game orientation set earlier.
        activity?.requestedOrientation = setOrientation(resources = resources)
        context?.let {
            if (game?.hideShare != true) {
                // The final event carries the seconds since the last per-minute report and passes
                // true as an extra argument, unlike the per-minute call.
                AnalyticsUtils.trackWebviewGameClosed(it, game?.title ?: "", secondsInGame, true)
            } else {
                AnalyticsUtils.trackInteractiveVideoEnd(it, game?.title ?: "", secondsInGame)
            }
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // With no arguments, game stays null, hideADV is false and the ad path runs.
        arguments?.let { args ->
            val argsGame = GameFragmentArgs.fromBundle(args)
            game = argsGame.game
            showSlug = argsGame.showSlug
        }
        // Cleared in case an earlier pause left it set.
        timeStop = false
        if (hideADV) {
            startGame()
        } else {
            adSetup()
        }
    }

    private fun startGame() {
        if (game?.hideShare == true) {
            gameBar.visibility = View.GONE
        } else {
            gameBar.visibility = View.VISIBLE
        }
        // The orientation comes from the game through uiOrientationFlag.
        activity?.requestedOrientation = game.uiOrientationFlag()
        gamePlayerView.gone()
        player_layout.gone()
        // startGame can be reached from both onPlayerEnded and onPlayerIdle; because the reference
        // is nulled, a repeated call does not release the player again.
        playerManager?.release()
        playerManager = null
        gameWebview.settings.javaScriptEnabled = true
        gameWebview.setLayerType(View.LAYER_TYPE_HARDWARE, null)
        gameWebview.webChromeClient = WebChromeClient()
        // Both overloads route to handleUrl. Returning true keeps the WebView from loading the
        // link, while false lets it load in place.
        gameWebview.webViewClient = object : WebViewClient() {
            @Deprecated("Deprecated in Java")
            override fun shouldOverrideUrlLoading(
                view: WebView,
                url: String,
            ): Boolean {
                return handleUrl(Uri.parse(url))
            }

            override fun shouldOverrideUrlLoading(
                view: WebView,
                request: WebResourceRequest,
            ): Boolean {
                return handleUrl(request.url)
            }

            // Facebook pages and mail/WhatsApp links are opened outside the game
            fun handleUrl(resultUrl: Uri): Boolean {
                val allowedSites = arrayListOf("www.facebook.com", "m.facebook.com", "facebook.com")
                val allowedSchemes = arrayListOf("mailto", "whatsapp")
                // Hosts are matched exactly, so a Facebook host not in the list stays inside the
                // WebView.
                if (allowedSites.contains(resultUrl.host) || allowedSchemes.contains(resultUrl.scheme)) {
                    val intent = Intent(Intent.ACTION_VIEW, resultUrl)
                    // With no app to open the link, it is dropped.
                    kotlin.runCatching { startActivity(intent) }
                    return true
                }
                return false
            }
        }
        gameWebview.settings.loadWithOverviewMode = true
        gameWebview.settings.useWideViewPort = true
        gameWebview.settings.domStorageEnabled = true
        gameWebview.settings.allowFileAccess = true
        gameWebview.settings.cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK
        gameWebview.settings.cacheMode = WebSettings.LOAD_DEFAULT
        // Page scripts can call copyToClipboard through the name NativeAppInterface.
        gameWebview.addJavascriptInterface(NativeAppJavascriptInteface(context), "NativeAppInterface")
        url?.let { gameWebview.loadUrl(it) }
        context?.let {
            if (game?.hideShare != true) {
                AnalyticsUtils.trackWebviewGameStartPage(it, game?.title ?: "")
            } else {
                AnalyticsUtils.trackInteractiveVideoStart(it, game?.title ?: "")
            }
        }
        // Sharing builds a dynamic-link intent from the current game; nothing happens while game
        // is null.
        shareGameButton.setOnClickListener {
            game?.let { currentGame ->
                context?.startDynamicLinkIntent(currentGame)
            }
        }
    }

    private fun adSetup() {
        // The ad plays in landscape; startGame later sets the game's own orientation.
        activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        playerManager = VideoPlayerManager(
            requireContext(),
            gamePlayerView,
            playPauseListener = this
        )

        // The cast requires adUiContainer to be a ViewGroup and throws otherwise.
        adsWrapper = AdsWrapper(requireContext(), playerManager, adUiContainer as ViewGroup)
        // The ad URL is built from the show slug and the game slug, and the playback URL names the
        // content the ad plays with.
        adsWrapper!!.requestAndPlayAds(
            MediaContent(
                DAISupport = false,
                adsUrl = getGamesAdUrl(context, showSlug, game?.slug),
                playbackUrl = "android.resource://com.cpt.sample/raw/empty.mp4"
            )
        )

        gamePlayerView.visible()
    }

    /**
     * The game starts whether the ad player ends or goes idle.
     */
    override fun onPlayerEnded() {
        startGame()
    }

    override fun onPlayerIdle() {
        startGame()
    }

    override fun onPlayerPlay() {
        gamePlayerView.visible()
    }

    override fun onPlayerBuffering() {}

    override fun onPlayerPause() {}

    /**
     * WebView calls these methods from script on a background thread. With a null context nothing
     * happens, and clipboard failures are swallowed by runCatching.
     */
    class NativeAppJavascriptInteface(val context: Context?) {
        @JavascriptInterface
        fun copyToClipboard(textToCopy: String?) {
            kotlin.runCatching {
                if (context != null) {
                    val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                    val clip = ClipData.newPlainText("text", textToCopy)
                    clipboard.setPrimaryClip(clip)
                }
            }
        }
    }
}
