/*
 * Robolectric tests of Google Cast on a phone: the route buttons on the home, live and episode
 * screens, what is loaded when a session starts on each screen, casting while connected, local
 * playback resuming after disconnect, and the cast options. The tests drive CastContext.connect
 * and disconnect and read loadedMedia, the MediaInfo items loaded so far, in order. Helpers find
 * the screen now shown, click list items by their model rather than by position, and wait for the
 * app's isKasterConnected flag after connecting.
 */
package com.peldatra.turner

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.view.MenuItemCompat
import androidx.fragment.app.Fragment
import androidx.mediarouter.app.MediaRouteActionProvider
import androidx.mediarouter.app.MediaRouteButton
import androidx.navigation.findNavController
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.cast.MediaInfo
import com.google.android.exoplayer2.ui.StyledPlayerView
import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.cast.framework.media.MediaIntentReceiver
import com.peldatra.kaster.ExpandedControlsActivity
import com.peldatra.core.poko.BaseItem
import com.peldatra.core.poko.Show
import com.peldatra.core.poko.VideoItem
import com.peldatra.turner.adapter.ItemAdapter
import com.peldatra.turner.fragment.HomeFragment
import com.peldatra.turner.fragment.LiveVideoFragment
import com.peldatra.turner.fragment.VodVideoFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class CastTest {
    @get:Rule
    val server = ServerRule()

    /**
     * Every stream, image and license url is expected to start with the build's API base.
     */
    private val base = BuildConfig.API_BASE_URL
    /**
     * The nav host's first child fragment is the screen now shown.
     */
    private fun MainActivity.screen(): Fragment =
        supportFragmentManager.findFragmentById(R.id.my_nav_host_fragment)!!.childFragmentManager.fragments[0]
    private fun MainActivity.dest() = findNavController(R.id.my_nav_host_fragment).currentDestination!!.id
    private fun MainActivity.loaded(): List<MediaInfo> = CastContext.getSharedInstance(this).loadedMedia
    private fun MainActivity.miniTitle() = findViewById<TextView>(R.id.miniControllerTitle).text.toString()
    /**
     * Waits until the player is actually playing, then checks that it plays the live manifest.
     */
    private fun StyledPlayerView.assertPlaysLive() {
        waitFor { player?.takeIf { it.isPlaying } }
        assertEquals(base + "media/live.mpd", player!!.currentMediaItem!!.localConfiguration!!.uri.toString())
    }
    /**
     * Bar entries are tagged with their destination id, so this lookup does not depend on bar
     * order.
     */
    private fun MainActivity.bottom(dest: Int) = findViewById<ViewGroup>(R.id.bottomNavigationContainer).findViewWithTag<View>(dest).performClick()

    /** Clicks the first shown list item of the current screen that [pick] accepts. */
    private fun MainActivity.clickItem(pick: (BaseItem) -> Boolean) = waitFor {
        // Searches every shown ItemAdapter list under the window and takes the first laid-out row
        // whose model passes; waitFor retries until such a row exists.
        recyclers(window.decorView).firstNotNullOfOrNull { r ->
            (0 until r.childCount).map { r.getChildAt(it) }.firstOrNull { v ->
                val p = r.getChildAdapterPosition(v)
                // A position of -1 marks a row with no current adapter position, and such rows are
                // skipped.
                p >= 0 && pick((r.adapter as ItemAdapter).itemList[p])
            }
        }
    }.performClick()

    private fun recyclers(v: View): List<RecyclerView> = when {
        // Hidden lists are ignored, and a matching list is not searched for nested lists.
        v is RecyclerView && v.adapter is ItemAdapter && v.isShown -> listOf(v)
        v is ViewGroup -> (0 until v.childCount).flatMap { recyclers(v.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * Must start where a show-ape item is listed; the path goes through its detail screen to the
     * episode with this slug.
     */
    private fun MainActivity.openEpisode(slug: String): VodVideoFragment {
        clickItem { it is Show && it.guid == "show-ape" }
        waitFor { dest().takeIf { it == R.id.showDetailFragment } }
        clickItem { it is VideoItem && it.slug == slug }
        return waitFor { screen() as? VodVideoFragment }
    }

    /**
     * Waits for the app to see the session, then 0.5s for its reaction, such as loading media or
     * navigating back.
     */
    private fun connect(a: MainActivity) {
        CastContext.connect("Living room")
        waitFor { a.isKasterConnected.takeIf { it } }
        runFor(0.5)
    }

    @Test
    fun castButtonsAreSetUpOnHomeLiveAndEpisode() {
        val a = openMain()
        // Every cast button on these screens must accept this route control category.
        val category = "stand-in.cast/CC1AD845"
        assertTrue(a.findViewById<MediaRouteButton>(R.id.castButton).routeSelector.hasControlCategory(category))
        a.bottom(R.id.liveVideoFragment)
        val live = waitFor { a.screen() as? LiveVideoFragment }
        assertTrue(live.requireView().findViewById<MediaRouteButton>(R.id.castLiveButton).routeSelector.hasControlCategory(category))
        a.bottom(R.id.homeFragment)
        val vod = a.openEpisode("ape-fiore")
        assertTrue(vod.requireView().findViewById<MediaRouteButton>(R.id.castVodButton).routeSelector.hasControlCategory(category))
    }

    @Test
    fun connectOnHomeCastsTheLiveAndShowsMiniControllerThatOpensExpandedControls() {
        val a = openMain()
        val home = a.screen() as HomeFragment
        val mini = a.findViewById<View>(R.id.miniControllerView)
        assertEquals(View.GONE, mini.visibility)
        connect(a)
        // The mini controller is hidden before a session and is shown with real height once
        // connected.
        assertTrue(mini.isShown && mini.height > 0)
        assertEquals("Live", a.miniTitle())
        mini.performClick()
        // A tap on the mini controller starts the expanded controls activity.
        assertEquals(ExpandedControlsActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
        assertEquals(View.VISIBLE, home.requireView().findViewById<View>(R.id.chromecastPlaceholder).visibility)
        assertEquals(a.getString(R.string.in_riproduzione_su_chromecast, "Living room"),
            home.requireView().findViewById<TextView>(R.id.inRiproduzione).text.toString())
        // Exactly one load: connecting on home casts the live DASH stream as a live stream type.
        val m = a.loaded().single()
        assertEquals(base + "media/live.mpd", m.url)
        assertEquals(MediaInfo.STREAM_TYPE_LIVE, m.streamType)
        assertEquals("application/dash+xml", m.contentType)
        assertEquals("Live", m.title)
    }

    @Test
    fun connectOnProtectedEpisodeGoesBackAndCastsItWithLicense() {
        val a = openMain()
        a.openEpisode("ape-miele")
        connect(a)
        // Connecting on an episode leaves it for the show detail while the episode itself is cast.
        assertEquals(R.id.showDetailFragment, a.dest())
        val m = a.loaded().single()
        assertEquals(base + "media/protected.mpd", m.url)
        assertEquals(MediaInfo.STREAM_TYPE_BUFFERED, m.streamType)
        assertEquals("application/dash+xml", m.contentType)
        assertEquals(listOf("Il miele", "Ape Lilla", base + "img/green.png"), listOf(m.title, m.subtitle, m.imageUrls.single()))
        // DRM travels in customData as the license url and the request headers, the headers being
        // a flat JSON array of name and value.
        assertEquals(base + "license/widevine", m.customData.getString("drm_license_url"))
        assertEquals("[\"Authorization\",\"Bearer sample-token\"]", m.customData.getJSONArray("drm_key_request_properties").toString())
    }

    @Test
    fun connectOnLiveScreenGoesBackAndCastsTheLive() {
        val a = openMain()
        a.bottom(R.id.liveVideoFragment)
        waitFor { a.screen() as? LiveVideoFragment }
        connect(a)
        // From the live screen the app goes back to home and casts the live stream.
        assertEquals(R.id.homeFragment, a.dest())
        val m = a.loaded().single()
        assertEquals(listOf(base + "media/live.mpd", "Live"), listOf(m.url, m.title))
        assertEquals(MediaInfo.STREAM_TYPE_LIVE, m.streamType)
    }

    @Test
    fun whileConnectedEpisodeClickAndLiveButtonCastInsteadOfPlaying() {
        val a = openMain()
        connect(a)
        a.clickItem { it is Show && it.guid == "show-ape" }
        waitFor { a.dest().takeIf { it == R.id.showDetailFragment } }
        a.clickItem { it is VideoItem && it.slug == "ape-fiore" }
        // The episode is the second load, after the live stream cast on connect.
        val m = waitFor { a.loaded().getOrNull(1) }
        assertEquals(listOf(base + "media/episode.mpd", "Ape Lilla", "Il fiore"), listOf(m.url, m.title, m.subtitle))
        // The mini controller title joins the show and the episode on two lines.
        assertEquals("Ape Lilla\nIl fiore", a.miniTitle())
        assertEquals(MediaInfo.STREAM_TYPE_BUFFERED, m.streamType)
        a.bottom(R.id.liveVideoFragment)
        // The live button also casts, as the third load, and does not leave the show detail.
        assertEquals(base + "media/live.mpd", a.loaded()[2].url)
        runFor(0.5)
        assertEquals(R.id.showDetailFragment, a.dest())
    }

    @Test
    fun disconnectRestartsLocalPlaybackOnHomeAndLiveScreen() {
        val a = openMain()
        connect(a)
        // A disconnect on home hides the placeholder and the mini controller and restarts home's
        // own live player.
        CastContext.disconnect()
        val home = a.screen() as HomeFragment
        waitFor { home.requireView().findViewById<View>(R.id.chromecastPlaceholder).takeIf { it.visibility == View.GONE } }
        assertEquals(View.GONE, a.findViewById<View>(R.id.miniControllerView).visibility)
        home.requireView().findViewById<StyledPlayerView>(R.id.homeVideoView).assertPlaysLive()
        connect(a)
        // Fullscreen while connected opens the live screen with its placeholder shown.
        a.findViewById<View>(R.id.fullscreen).performClick()
        val live = waitFor { a.screen() as? LiveVideoFragment }.requireView()
        assertEquals(View.VISIBLE, live.findViewById<View>(R.id.chromecastPlaceholder).visibility)
        CastContext.disconnect()
        // A disconnect there restarts the live screen's own player.
        waitFor { live.findViewById<View>(R.id.chromecastPlaceholder).takeIf { it.visibility == View.GONE } }
        live.findViewById<StyledPlayerView>(R.id.player_view).assertPlaysLive()
    }

    @Test
    fun afterTheAppComesBackConnectOnHomeAndOnEpisodeStillCasts() {
        val device = startMain()
        val a = device.get()
        // After each trip away and back, connecting must still cast for the screen that is shown.
        fun awayAndBack() { device.leaveAndComeBack(); runFor(0.5) }
        awayAndBack()
        connect(a)
        val placeholder = (a.screen() as HomeFragment).requireView().findViewById<View>(R.id.chromecastPlaceholder)
        assertEquals(View.VISIBLE, placeholder.visibility)
        CastContext.disconnect()
        waitFor { placeholder.takeIf { it.visibility == View.GONE } }
        a.openEpisode("ape-fiore")
        awayAndBack()
        connect(a)
        assertEquals(R.id.showDetailFragment, a.dest())
        // last() is used because earlier loads stay in the list.
        assertEquals(base + "media/episode.mpd", a.loaded().last().url)
    }

    @Test
    fun deviceTakesProviderOptionsAndExpandedControlsShowCastButton() {
        val a = openMain()
        val o = CastContext.getSharedInstance(a).castOptions
        assertEquals("CC1AD845", o.receiverApplicationId)
        val n = o.castMediaOptions.notificationOptions
        assertEquals(listOf(MediaIntentReceiver.ACTION_REWIND, MediaIntentReceiver.ACTION_TOGGLE_PLAYBACK,
            MediaIntentReceiver.ACTION_FORWARD, MediaIntentReceiver.ACTION_STOP_CASTING), n.actions)
        // Of the four notification actions, the compact view shows indices 1 and 3, toggle
        // playback and stop casting.
        assertEquals(listOf(1, 3), n.compatActionIndices.toList())
        val controls = o.castMediaOptions.expandedControllerActivityClassName
        assertEquals(ExpandedControlsActivity::class.java.name, n.targetActivityClassName)
        val e = Robolectric.buildActivity(ExpandedControlsActivity::class.java, Intent().setClassName(a, controls)).setup().get()
        runFor(0.2)
        // The toolbar is the content view's first child; its media route item must carry a
        // provider with the same category.
        val item = e.findViewById<ViewGroup>(android.R.id.content).getChildAt(0).let { it as Toolbar }.menu.findItem(R.id.casty_media_route_menu_item)
        val provider = MenuItemCompat.getActionProvider(item) as MediaRouteActionProvider
        assertTrue(provider.routeSelector.hasControlCategory("stand-in.cast/CC1AD845"))
    }
}
