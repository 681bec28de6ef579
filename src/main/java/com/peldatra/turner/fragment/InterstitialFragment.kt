/*
 * Shows a five-second countdown before a video and then opens the video player. onViewCreated
 * reads the video, DRM info, category slug and show id from the navigation arguments, and fills in
 * the title, thumbnail and an ad banner. While the fragment is resumed, a Handler runnable ticks
 * once a second and adds 1000 to elapsedMillis, which is saved across recreation so the countdown
 * resumes where it stopped. At TOTAL_MILLIS, goToPreroll navigates to the video fragment and pops
 * the back stack to home or to show detail, depending on whether a dynamic link opened this
 * screen.
 */
package com.peldatra.turner.fragment

import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.navigation.NavOptions
import androidx.navigation.fragment.findNavController
import com.bumptech.glide.Glide
import com.peldatra.core.poko.BannerItem
import com.peldatra.core.poko.Video
import com.peldatra.exolibrary.DrmInfo
import com.peldatra.turner.R
import com.peldatra.turner.analytics.AnalyticsUtils
import com.peldatra.turner.utils.ConfigManager
import com.peldatra.turner.utils.createAdBanner

class InterstitialFragment: Fragment() {

    private var video: Video? = null
    private var drmInfo: DrmInfo? = null
    private var categorySlug: String? = null
    /**
     * Stays -1 unless the arguments supply a value.
     */
    private var showCVId = -1

    private lateinit var interstitialTitle: TextView
    private lateinit var interstitialCountdown: TextView
    private lateinit var interstitialDescription: TextView
    private lateinit var interstitialImage: ImageView
    private lateinit var interstitialAdContainer: FrameLayout

    /**
     * A Handler built without a Looper uses the creating thread's looper, and the runnable updates
     * a TextView, so that has to be the main thread.
     */
    private val handler = Handler()
    private var isFromDynLink = false
    var elapsedMillis = 0
    /**
     * TOTAL_MILLIS is five one-second ticks.
     */
    companion object {
        private const val TOTAL_MILLIS = 5000
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Restoring the progress means a rotation does not restart the countdown.
        savedInstanceState?.let {
            elapsedMillis = it.getInt("elapsed")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_interstitial, container, false)
    }

    override fun onResume() {
        super.onResume()
        // The first tick comes one second after resume, and time spent paused is not counted
        // because onPause removes the callback.
        handler.postDelayed(runnable, 1000)
    }

    override fun onPause() {
        super.onPause()
        handler.removeCallbacks(runnable)

    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The "elapsed" key has to match the one read in onCreate.
        outState.putInt("elapsed", elapsedMillis)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        interstitialTitle = view.findViewById(R.id.interstitialTitle)
        interstitialCountdown = view.findViewById(R.id.interstitialCountdown)
        interstitialDescription = view.findViewById(R.id.interstitialDescription)
        interstitialImage = view.findViewById(R.id.interstitialImage)
        interstitialAdContainer = view.findViewById(R.id.interstitial_ad_container)

        val extras = arguments?.let { InterstitialFragmentArgs.fromBundle(it) }
        video = extras?.video
        drmInfo = extras?.drmInfo
        categorySlug = extras?.categorySlug
        showCVId = extras?.showCVId ?: showCVId

        interstitialTitle.text = video?.showTitle
        interstitialDescription.text = video?.title
        isFromDynLink = extras?.isFromDynamicLink ?: false

        context?.let {
            Glide.with(it).load(extras?.video?.thumbnail).into(interstitialImage)
        }
        context?.let{
            AnalyticsUtils.trackSerieInterstitialPage(video?.title, it)
        }

        // For example, an elapsedMillis of 2000 shows (5000 - 2000) / 1000 = 3 seconds.
        val numberOfSec = (TOTAL_MILLIS-elapsedMillis)/1000
        interstitialCountdown.text = getString(R.string.stai_per_vedere, numberOfSec)
        interstitialTitle.systemUiVisibility = View.SYSTEM_UI_FLAG_LOW_PROFILE or
                View.SYSTEM_UI_FLAG_FULLSCREEN or
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        context?.let {
            val newBanner = createAdBanner(BannerItem(ConfigManager.adIdInterstitial, video?.slug), it, -1)
            interstitialAdContainer.addView(newBanner)
        }
    }

    /**
     * If the saved state restores elapsedMillis as 5000, the first tick after resume navigates
     * straight away.
     */
    private val runnable = object: Runnable {
        override fun run() {
            // The check comes before the increment, so navigation happens on the tick after the
            // display reaches 0. elapsedMillis only moves in steps of 1000, so it lands exactly
            // on TOTAL_MILLIS.
            if(elapsedMillis == TOTAL_MILLIS) {
                goToPreroll()
                return
            }
            elapsedMillis += 1000
            val numberOfSec = (TOTAL_MILLIS-elapsedMillis)/1000
            interstitialCountdown.text = getString(R.string.stai_per_vedere, numberOfSec)
            handler.postDelayed(this, 1000)
        }
    }

    private fun goToPreroll() {
        // Without a video, args is null and the player opens with no arguments.
        val args = video?.let {
            VodVideoFragmentArgs.Builder(it)
                .setDrmInfo(drmInfo)
                .setCategorySlug(categorySlug)
                .build()
        }
        // setPopUpTo with inclusive false keeps the home or show detail destination but removes
        // everything above it, this screen included, so going back from the player skips the
        // countdown.
        val navOptions = NavOptions.Builder().setPopUpTo(if (isFromDynLink) R.id.homeFragment else R.id.showDetailFragment,false).build()

        findNavController().navigate(R.id.vodVideoFragment, args?.toBundle(), navOptions)
    }
}
