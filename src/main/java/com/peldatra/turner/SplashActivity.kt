/*
 * Plays an intro video while it fetches the remote configuration, and moves on only once both have
 * finished. The player listener sets videoEnded and the network callback sets callEnded; whichever
 * finishes second calls startApp, and appStarted keeps the two paths from both starting it. A
 * configuration that blocks access or carries a block message shows a dialog instead, and a failed
 * request shows an error dialog that closes the screen. startApp may first wait for the consent
 * banner, then startMainActivity picks the next screen, forwards any dynamic link and clears the
 * task.
 */
package com.peldatra.turner

import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.Space
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.upstream.RawResourceDataSource
import com.google.android.exoplayer2.util.Util
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd
import com.google.android.gms.ads.admanager.AdManagerInterstitialAdLoadCallback
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks
import com.onetrust.otpublishers.headless.Public.OTPublishersHeadlessSDK
import com.peldatra.analitycsmanager.AnalyticsHub
import com.peldatra.core.net.ApiInterface
import com.peldatra.core.net.TurnerCallBack
import com.peldatra.core.poko.ConfigDTO
import com.peldatra.core.utils.gone
import com.peldatra.turner.analytics.AnalyticsUtils
import com.peldatra.turner.analytics.VHLManager
import com.peldatra.turner.utils.AnalyticsHubManager
import com.peldatra.turner.utils.ConfigManager
import com.peldatra.turner.utils.OTCustomListener
import com.peldatra.turner.utils.OneTrustUtils
import com.peldatra.turner.utils.Prefs
import com.peldatra.turner.utils.TARGET_INTERSTITIAL
import com.peldatra.turner.utils.TARGET_POSITION
import com.peldatra.turner.utils.setOrientation
import com.peldatra.turner.utils.startBrowser
import java.util.UUID

class SplashActivity : AppCompatActivity() {

    /**
     * Built in playContent during onCreate; onResume, onPause and onDestroy all assume it is
     * already initialized.
     */
    private lateinit var player: ExoPlayer
    /**
     * Set once playback reaches STATE_ENDED; the config callback reads it to tell whether it is
     * the second of the two completions.
     */
    private var videoEnded = false
    /**
     * Set only by a successful, non-blocking config response; failures, null bodies and block
     * responses leave it false, so the video ending alone never starts the app.
     */
    private var callEnded = false
    private lateinit var video: PlayerView
    /**
     * Guards the two completion paths so startApp runs once even if both see the other flag
     * already set.
     */
    private var appStarted = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestedOrientation = setOrientation(resources)
        setContentView(R.layout.activity_splash)
        Prefs(this).asked = false
        // Must run before playContent, which assigns the player to video; swapping them would
        // touch an uninitialized lateinit property.
        initView()
        playContent()
        makeCall()

        // Consent counts only when the performance cookies group status is exactly 1; any other
        // value turns analytics consent off.
        val userConsentAnalitycs = OneTrustUtils.getInstance(this).getConsentStatusForGroupId(OneTrustUtils.PERFORMANCE_COOKIES_ID) == 1
        // The hub is saved before hub()?.onCreate below, otherwise that call would find no hub and
        // do nothing.
        AnalyticsHubManager.saveHub(
                AnalyticsHub().addAnalytic(AnalyticsUtils.createAnalyzer()),
                userConsentAnalitycs)

        AnalyticsHubManager.hub()?.onCreate(this)

        //VHL Consents
        VHLManager.updateUserConsent(userConsentAnalitycs)
    }

    private fun makeCall() {
        packageManager.getPackageInfo(this.packageName, PackageManager.GET_ACTIVITIES)
        val call = ApiInterface.create().getConfig("YOUR_CONFIG_API_KEY")
        call.enqueue(object : TurnerCallBack<ConfigDTO> {
            override fun onFailure(code: Int?, message: String?) {
                // A null code falls through to the generic network error, as does any code other
                // than 403.
                if (code != null && code == 403) {
                    createErrorAlertDialog(getString(R.string.geoblock_text))
                } else {
                    createErrorAlertDialog(getString(R.string.network_error))
                }
            }

            override fun onResponse(res: ConfigDTO?) {
                // A null body does nothing at all: no dialog and no flag, so the screen stays on
                // the last video frame.
                res?.let {
                    // Either condition alone routes to checkBlock: blockAccess true gives the
                    // blocking dialog, while a non-null message with blockAccess false gives a
                    // notice the user can pass.
                    if (it.blockAccess || it.blockAccessMessage != null) {
                        checkBlock(it)
                    } else {
                        callEnded = true
                        // Saved before startApp so the screens that follow can read the
                        // configuration.
                        ConfigManager.saveConfig(it)
                        // If the video has not ended yet, the player listener does the start later
                        // using callEnded.
                        if (videoEnded && !appStarted) {
                            startApp()
                            appStarted = true
                        }
                    }
                }
            }
        })
    }

    private fun checkBlock(config: ConfigDTO) {
        if (config.blockAccess) {
            val alertDialogBuilder = AlertDialog.Builder(this)
            val inflater = LayoutInflater.from(this)
            val dialogView = inflater.inflate(R.layout.custom_alert_dialog, null)
            val alertDialog = alertDialogBuilder.create()
            alertDialog.setView(dialogView)

            val title = dialogView.findViewById<TextView>(R.id.alert_title)
            val text = dialogView.findViewById<TextView>(R.id.alert_text)
            val cancel = dialogView.findViewById<TextView>(R.id.alert_cancel)
            val ok = dialogView.findViewById<TextView>(R.id.alert_ok)

            title.text = getString(R.string.app_name)
            text.text = config.blockAccessMessage

            // OK opens the link when one is given and dismisses, but neither finishes nor starts
            // the app, so the user stays on this screen.
            ok.setOnClickListener {
                config.blockAccessLink?.let {
                    startBrowser(it)
                }
                alertDialog.dismiss()
            }

            cancel.setOnClickListener {
                alertDialog.dismiss()
                finish()
            }
            alertDialog.show()
        } else {
            val alertDialogBuilder = AlertDialog.Builder(this)
            val inflater = LayoutInflater.from(this)
            val dialogView = inflater.inflate(R.layout.custom_alert_dialog, null)
            val alertDialog = alertDialogBuilder.create()
            alertDialog.setView(dialogView)

            val title = dialogView.findViewById<TextView>(R.id.alert_title)
            val text = dialogView.findViewById<TextView>(R.id.alert_text)
            val cancel = dialogView.findViewById<TextView>(R.id.alert_cancel)
            val ok = dialogView.findViewById<TextView>(R.id.alert_ok)
            val space = dialogView.findViewById<Space>(R.id.alert_space)

            title.text = getString(R.string.app_name)
            text.text = config.blockAccessMessage

            ok.setOnClickListener {
                // This path saves the config and calls startApp directly, without touching
                // callEnded or appStarted.
                ConfigManager.saveConfig(config)
                startApp()
                alertDialog.dismiss()
            }

            cancel.setOnClickListener {
                alertDialog.dismiss()
            }
            // Hiding cancel and its spacer leaves OK as the only button, so the notice can only be
            // passed by accepting it.
            cancel.gone()
            space.gone()
            alertDialog.show()
        }
    }

    /**
     * Builds a one-button error dialog from the same layout as checkBlock; OK closes this
     * activity.
     */
    private fun createErrorAlertDialog(message: String) {
        val alertDialogBuilder = AlertDialog.Builder(this)
        val inflater = LayoutInflater.from(this)
        val dialogView = inflater.inflate(R.layout.custom_alert_dialog, null)
        val alertDialog = alertDialogBuilder.create()
        alertDialog.setView(dialogView)

        val title = dialogView.findViewById<TextView>(R.id.alert_title)
        val text = dialogView.findViewById<TextView>(R.id.alert_text)
        val cancel = dialogView.findViewById<TextView>(R.id.alert_cancel)
        val ok = dialogView.findViewById<TextView>(R.id.alert_ok)
        val space = dialogView.findViewById<Space>(R.id.alert_space)

        title.text = getString(R.string.app_name)
        text.text = message

        ok.setOnClickListener {
            finish()
            alertDialog.dismiss()
        }

        cancel.setOnClickListener {
            alertDialog.dismiss()
        }
        cancel.gone()
        space.gone()
        // The network callback can arrive after the activity has begun finishing, and then the
        // dialog is not shown.
        if (!isFinishing) {
            alertDialog.show()
        }
    }

    private fun startApp() {
        // A new random ID is written on every call, replacing any previous value.
        Prefs(applicationContext).cookieID = UUID.randomUUID().toString()
        val otPublishersHeadlessSDK = OTPublishersHeadlessSDK(this)
        // With the banner, the next screen starts only from onDismiss, after consent is reread;
        // without it, navigation is immediate.
        if (otPublishersHeadlessSDK.shouldShowBanner()) {
            OneTrustUtils
                    .getInstance(this, object : OTCustomListener {
                        override fun onDismiss(returnText: String?) {
                            // Consent is read again after the user's choice so the hub and VHL
                            // follow the banner result rather than the value set in onCreate.
                            val userConsentAnalitycs = OneTrustUtils.getInstance(this@SplashActivity).getConsentStatusForGroupId(OneTrustUtils.PERFORMANCE_COOKIES_ID) == 1
                            AnalyticsHubManager.hub()?.updateUserConsent(userConsentAnalitycs)

                            //VHLConsents
                            VHLManager.updateUserConsent(userConsentAnalitycs)

                            startMainActivity()
                        }
                    })
                    .setupUI(this, 0)
        } else {
            startMainActivity()
        }
    }

    private fun loadInterstitial() {
        if (BuildConfig.FLAVOR.contains("es", true)) {
            requestInterstitial()
        } else {
            startMainActivity()
        }
    }

    fun startMainActivity() {
        // The legal terms come first on a first access and after they change.
        val next = if (Prefs(this).firstAccess || ConfigManager.isLegalTermUpdated(this)) GDPRActivity::class.java else MainActivity::class.java
        // The lookup runs on every start; a success with null data starts the next screen with no
        // extra, and a failure still starts it, so navigation never waits on a link.
        FirebaseDynamicLinks.getInstance().getDynamicLink(intent).addOnSuccessListener { pendingDynamicLinkData ->
            startActivity(Intent(this, next).apply {
                pendingDynamicLinkData?.let { putExtra(MainActivity.DYNLINK_KEY, it.link) }
            })
            // Clears this activity and any below it in the task, so back does not return to the
            // splash.
            finishAffinity()
        }.addOnFailureListener {
            startActivity(Intent(this, next))
            finishAffinity()
        }
    }

    private fun playContent() {
        // The player is prepared but not started here; playback begins when onResume sets
        // playWhenReady.
        player = ExoPlayer.Builder(this).build()

        val dataSourceFactory = DefaultDataSourceFactory(this, Util.getUserAgent(this, "yourApplicationName"))

        val source = ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(
                MediaItem.Builder()
                        .setUri(RawResourceDataSource.buildRawResourceUri(R.raw.intro)).build()
        )
        player.prepare(source)

        video.player = player
        // Scales the video to the view width and derives the height from its aspect ratio.
        video.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIXED_WIDTH

        player.addListener(object : Player.Listener {
            override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                // Only the end state matters; this mirrors the check in onResponse with the flags
                // swapped.
                if (playbackState == Player.STATE_ENDED) {
                    videoEnded = true
                    if (callEnded && !appStarted) {
                        startApp()
                        appStarted = true
                    }
                }
            }
        })
    }

    override fun onResume() {
        super.onResume()
        // Because the video's end is one of the two triggers, pausing in onPause also delays
        // leaving the splash until the user returns.
        player.playWhenReady = true
        setSystemUi()

        AnalyticsHubManager.hub()?.onResume(this, "cartoonito")
    }

    override fun onPause() {
        super.onPause()
        player.playWhenReady = false

        AnalyticsHubManager.hub()?.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Released in onDestroy to free the decoder and resources held by the player.
        player.release()
    }

    private fun initView() {
        video = findViewById(R.id.splashVideoView)
    }

    private fun setSystemUi() {
        // Applied on every resume so the status and navigation bars are hidden again after
        // returning to the screen.
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
    }

    private fun requestInterstitial() {
        val adRequest = AdManagerAdRequest.Builder()
                .addCustomTargeting(TARGET_POSITION, TARGET_INTERSTITIAL)
                .build()
        AdManagerInterstitialAd.load(this, ConfigManager.getAdIdHomeInterstitial() ?: "", adRequest,
                object : AdManagerInterstitialAdLoadCallback() {
                    override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                        startMainActivity()
                    }

                    override fun onAdLoaded(interstitialAd: AdManagerInterstitialAd) {
                        interstitialAd.show(this@SplashActivity)
                        interstitialAd.fullScreenContentCallback = object : FullScreenContentCallback() {
                            override fun onAdShowedFullScreenContent() {

                            }

                            override fun onAdDismissedFullScreenContent() {
                                startMainActivity()
                            }

                            override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                                startMainActivity()
                            }
                        }
                    }
                })
    }

}
