package com.peldatra.turner

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.navigation.findNavController
import androidx.recyclerview.widget.RecyclerView
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ui.StyledPlayerView
import com.peldatra.core.poko.BaseItem
import com.peldatra.core.poko.Show
import com.peldatra.core.poko.VideoItem
import com.peldatra.turner.adapter.ItemAdapter
import com.peldatra.turner.fragment.LiveVideoFragment
import com.peldatra.turner.fragment.VodVideoFragment
import com.peldatra.turner.fragment.VodVideoFragmentArgs
import com.peldatra.turner.utils.Prefs
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowNetworkCapabilities

@RunWith(RobolectricTestRunner::class)
class PlaybackTest {
    @get:Rule
    val server = ServerRule()
    private val base = BuildConfig.API_BASE_URL

    private fun views(v: View): Sequence<View> =
        sequenceOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).asSequence().flatMap { views(g.getChildAt(it)) } } ?: emptySequence())

    /** Binds the list item that [pick] chooses, from the list on screen that holds it, and taps it. */
    private fun tap(main: MainActivity, pick: (BaseItem) -> Boolean) {
        val list = waitFor { views(main.window.decorView).filterIsInstance<RecyclerView>().firstOrNull { (it.adapter as? ItemAdapter)?.itemList?.any(pick) == true } }
        val adapter = list.adapter as ItemAdapter
        val at = adapter.itemList.indexOfFirst(pick)
        adapter.createViewHolder(list, adapter.getItemViewType(at)).also { adapter.bindViewHolder(it, at) }.itemView.performClick()
    }

    private fun tapEpisode(main: MainActivity, slug: String) {
        if (main.findNavController(R.id.my_nav_host_fragment).currentDestination!!.id == R.id.homeFragment) tap(main) { (it as? Show)?.slug == "ape-lilla" }
        tap(main) { (it as? VideoItem)?.slug == slug }
    }

    private fun screen(main: MainActivity): Fragment? = main.supportFragmentManager.findFragmentById(R.id.my_nav_host_fragment)?.childFragmentManager?.fragments?.firstOrNull()
    private fun vod(main: MainActivity, slug: String) = waitFor { (screen(main) as? VodVideoFragment)?.takeIf { it.arguments?.let { a -> VodVideoFragmentArgs.fromBundle(a).video.slug } == slug } }
    private fun player(f: Fragment) = f.requireView().findViewById<StyledPlayerView>(R.id.player_view).player!!
    private fun heartbeat() = ShadowLog.getLogsForTag("MediaHeartbeat").map { it.msg.substringBefore(" ") }

    private fun cellular() {
        Prefs(RuntimeEnvironment.getApplication()).notifyOnMobile = true
        val cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
    }

    @Test
    fun episodePlaysWithSubtitlesAndPrerollShowsTitleAndCloseGoesBack() {
        val main = openMain()
        tapEpisode(main, "ape-fiore")
        val screen = vod(main, "ape-fiore")
        val item = waitFor { player(screen).currentMediaItem }.localConfiguration!!
        assertEquals(base + "media/episode.mpd", item.uri.toString())
        assertEquals(base + "media/it.vtt", item.subtitleConfigurations.single().uri.toString())
        assertEquals("it", item.subtitleConfigurations.single().language)
        assertTrue(Regex("\\Q${base}ads/vast?sz=2&r=\\E\\d+&brand=ape-lilla&show=ape-fiore;").matches(item.adsConfiguration!!.adTagUri.toString()))
        assertEquals("Ape Lilla", screen.requireView().findViewById<TextView>(R.id.exo_title).text.toString())
        waitFor { player(screen).isPlaying.takeIf { it } }
        screen.requireView().findViewById<View>(R.id.exo_close).performClick()
        assertEquals(R.id.showDetailFragment, main.findNavController(R.id.my_nav_host_fragment).currentDestination!!.id)
    }

    @Test
    fun protectedEpisodeConfiguresPlayerWithWidevineLicenceAndToken() {
        val main = openMain()
        tapEpisode(main, "ape-miele")
        val drm = waitFor { player(vod(main, "ape-miele")).currentMediaItem }.localConfiguration!!.drmConfiguration!!
        assertEquals(C.WIDEVINE_UUID, drm.scheme)
        assertEquals(base + "license/widevine", drm.licenseUri.toString())
        assertEquals(mapOf("Authorization" to "Bearer sample-token"), drm.licenseRequestHeaders)
    }

    @Test
    fun playerEventsReachAnalyticsAndHeartbeatSessionSpansTheEpisode() {
        val main = openMain()
        tapEpisode(main, "ape-pioggia")
        val screen = vod(main, "ape-pioggia")
        val player = player(screen)
        waitFor { player.isPlaying.takeIf { it } }
        player.pause()
        runFor(0.2)
        player.play()
        player.seekTo(1200)
        waitFor { (player.playbackState == Player.STATE_ENDED).takeIf { it } }
        runFor(2.0)
        val sent = waitFor { server.server.received.filter { it.startsWith("analytics ") }.map { JSONObject(it.substringAfter(" ")) }.takeIf { it.size >= 9 } }
        val events = sent.map { it.getInt("Event") }
        assertEquals(listOf(1, 16), events.take(2))
        listOf(20, 19, 21, 6, 2, 7, 3).forEach { assertTrue("$it in $events", it in events) }
        listOf(6, 2, 7).forEach { e -> assertEquals(1, events.count { it == e }) }
        sent.forEach {
            assertEquals("2", it.getString("ObjectID"))
            assertEquals("2", it.getString("DurationSeconds"))
            assertEquals(Prefs(main).cookieID, it.getString("CookieGUID"))
            assertEquals(sent[0].getString("SessionGUID"), it.getString("SessionGUID"))
            assertEquals("127.0.0.1", it.getString("IP"))
            assertTrue(it.getString("UserAgent").isNotEmpty())
        }
        val hb = heartbeat()
        assertTrue(hb.toString(), hb.indexOf("sessionStart") in 0 until hb.lastIndexOf("sessionEnd"))
    }

    @Test
    fun endedEpisodePlaysNextVideoOfItsMenuAndStopsBeforeAnImage() {
        val main = openMain()
        tapEpisode(main, "ape-fiore")
        waitFor { (player(vod(main, "ape-fiore")).playbackState == Player.STATE_ENDED).takeIf { it } }
        val next = vod(main, "ape-pioggia")
        waitFor { (player(next).playbackState == Player.STATE_ENDED).takeIf { it } }
        runFor(5.0)
        assertTrue(screen(main) === next)
    }

    @Test
    fun onMobileDataEpisodeAsksFirstCancelStaysOkPlays() {
        val main = openMain()
        cellular()
        tapEpisode(main, "ape-fiore")
        val ask = waitFor { shownDialog() }
        assertEquals(main.getString(R.string.no_wifi_alert), ask.findViewById<TextView>(R.id.alert_text).text.toString())
        ask.findViewById<View>(R.id.alert_cancel).performClick()
        runFor(3.0)
        assertEquals(R.id.showDetailFragment, main.findNavController(R.id.my_nav_host_fragment).currentDestination!!.id)
        tapEpisode(main, "ape-fiore")
        waitFor { shownDialog() }.findViewById<View>(R.id.alert_ok).performClick()
        waitFor { player(vod(main, "ape-fiore")).isPlaying.takeIf { it } }
    }

    @Test
    fun trackSelectorsShowForAudioAndTextTracksAndOpenTheTrackDialog() {
        val main = openMain()
        tapEpisode(main, "ape-fiore")
        val view = vod(main, "ape-fiore").requireView()
        for (id in listOf(R.id.exo_audio_track_selector, R.id.exo_subtitles_track_selector)) {
            val button = waitFor { view.findViewById<View>(id).takeIf { it.hasOnClickListeners() } }
            assertEquals(View.VISIBLE, button.visibility)
            button.performClick()
            waitFor { shownDialog() }.dismiss()
        }
    }

    private fun liveButton(main: MainActivity) = main.findViewById<ViewGroup>(R.id.bottomNavigationContainer).let { bar -> views(bar).first { it.tag == R.id.liveVideoFragment } }

    @Test
    fun liveButtonAndHomeFullscreenOpenLiveWhichFallsBackFromDaiToTheStreamWithPreroll() {
        server.editConfig { it.replace("\"DAI_Enabled\": false", "\"DAI_Enabled\": true, \"AssetKey\": \"asset-1\"") }
        val main = openMain()
        liveButton(main).performClick()
        val live = waitFor { screen(main) as? LiveVideoFragment }
        val item = waitFor { player(live).currentMediaItem }.localConfiguration!!
        assertEquals(base + "media/live.mpd", item.uri.toString())
        assertTrue(item.adsConfiguration!!.adTagUri.toString().startsWith(base + "ads/vast?sz=180&r="))
        waitFor { player(live).isPlaying.takeIf { it } }
        assertTrue(heartbeat().contains("sessionStart"))
        live.requireView().findViewById<View>(R.id.exo_close).performClick()
        assertEquals(R.id.homeFragment, main.findNavController(R.id.my_nav_host_fragment).currentDestination!!.id)
        waitFor { screen(main)?.view }.findViewById<View>(R.id.fullscreen).performClick()
        waitFor { (screen(main) as? LiveVideoFragment)?.takeIf { it !== live } }
    }

    @Test
    fun onMobileDataLiveButtonAsksOnceAndOkOpensLive() {
        val main = openMain()
        cellular()
        liveButton(main).performClick()
        waitFor { shownDialog() }.findViewById<View>(R.id.alert_ok).performClick()
        assertTrue(Prefs(main).asked)
        waitFor { screen(main) as? LiveVideoFragment }
    }

    @Test
    fun homePlaysLiveOnOpenAndLeavingHomeReleasesThePlayer() {
        val main = openMain()
        val home = waitFor { screen(main)?.view?.findViewById<StyledPlayerView>(R.id.homeVideoView)?.player }
        assertEquals(base + "media/live.mpd", home.currentMediaItem!!.localConfiguration!!.uri.toString())
        waitFor { home.isPlaying.takeIf { it } }
        tap(main) { (it as? Show)?.slug == "ape-lilla" }
        waitFor { (main.findNavController(R.id.my_nav_host_fragment).currentDestination!!.id == R.id.showDetailFragment).takeIf { it } }
        assertFalse(home.playWhenReady)
        assertEquals(Player.STATE_IDLE, home.playbackState)
    }

    @Test
    fun homeOnMobileDataStaysPausedAndPlayAsksOnce() {
        cellular()
        val main = openMain()
        val home = waitFor { screen(main)?.view?.findViewById<StyledPlayerView>(R.id.homeVideoView)?.player }
        runFor(2.0)
        assertFalse(home.playWhenReady)
        assertNull(shownDialog())
        home.play()
        val ask = waitFor { shownDialog() }
        assertFalse(home.playWhenReady)
        ask.findViewById<View>(R.id.alert_ok).performClick()
        waitFor { home.isPlaying.takeIf { it } }
        assertTrue(Prefs(main).asked)
        home.pause()
        home.play()
        runFor(1.0)
        assertTrue(home.isPlaying)
        assertNull(shownDialog())
    }
}
