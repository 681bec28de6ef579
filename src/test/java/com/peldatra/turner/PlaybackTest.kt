/*
 * Tests playback against the stub server for episodes, live and the home player. It covers the
 * media items given to the player, ads, subtitles, DRM, analytics and heartbeat logs, the question
 * asked on mobile data, next-episode autoplay, and surviving leaving, coming back and turning. tap
 * finds any list on screen that holds a wanted item and clicks a freshly bound row. screen, vod
 * and player read the current fragment and its player. Each test sets main before using them.
 */
package com.peldatra.turner

import android.app.Dialog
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
import com.peldatra.core.poko.Game
import com.peldatra.core.poko.Show
import com.peldatra.core.poko.VideoItem
import com.peldatra.turner.adapter.ItemAdapter
import com.peldatra.turner.fragment.GameFragment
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
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowNetworkCapabilities

@RunWith(RobolectricTestRunner::class)
class PlaybackTest {
    @get:Rule
    val server = ServerRule()
    /**
     * The stub server address that every media, subtitle, ad and licence URI is expected to start
     * with.
     */
    private val base = BuildConfig.API_BASE_URL
    private lateinit var main: MainActivity

    /**
     * Yields the view and all its descendants, depth first.
     */
    private fun views(v: View): Sequence<View> =
        sequenceOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).asSequence().flatMap { views(g.getChildAt(it)) } } ?: emptySequence())

    /** Binds the list item that [pick] chooses, from the list on screen that holds it, and taps it. */
    private fun tap(pick: (BaseItem) -> Boolean) {
        // The whole window is searched because the wanted list may sit in a nested fragment; the
        // first RecyclerView whose ItemAdapter holds a match is used.
        val list = waitFor { views(main.window.decorView).filterIsInstance<RecyclerView>().firstOrNull { (it.adapter as? ItemAdapter)?.itemList?.any(pick) == true } }
        val adapter = list.adapter as ItemAdapter
        val at = adapter.itemList.indexOfFirst(pick)
        // A fresh view holder is bound for the item, so the item can be clicked even when its row
        // is off screen or not yet laid out.
        adapter.createViewHolder(list, adapter.getItemViewType(at)).also { adapter.bindViewHolder(it, at) }.itemView.performClick()
    }

    private fun tapEpisode(slug: String) {
        // From home, the show ape-lilla is opened first; on its show screen the episode is tapped
        // at once.
        if (dest() == R.id.homeFragment) tap { (it as? Show)?.slug == "ape-lilla" }
        tap { (it as? VideoItem)?.slug == slug }
    }

    private fun dest() = main.findNavController(R.id.my_nav_host_fragment).currentDestination!!.id
    private fun screen(): Fragment? = main.supportFragmentManager.findFragmentById(R.id.my_nav_host_fragment)?.childFragmentManager?.fragments?.firstOrNull()
    /**
     * Waits for a video screen playing this slug, so a screen for an earlier episode is not taken
     * for it.
     */
    private fun vod(slug: String) = waitFor { (screen() as? VodVideoFragment)?.takeIf { VodVideoFragmentArgs.fromBundle(it.requireArguments()).video.slug == slug } }
    private fun player(f: Fragment) = f.requireView().findViewById<StyledPlayerView>(R.id.player_view).player!!
    private fun homePlayer() = waitFor { screen()?.view?.findViewById<StyledPlayerView>(R.id.homeVideoView)?.player }
    /**
     * A false result is turned into null so that waitFor keeps stepping until done holds.
     */
    private fun until(done: () -> Boolean) = waitFor { done().takeIf { it } }
    private fun heartbeat() = ShadowLog.getLogsForTag("MediaHeartbeat").map { it.msg.substringBefore(" ") }
    private fun liveButton() = views(main.findViewById(R.id.bottomNavigationContainer)).first { it.tag == R.id.liveVideoFragment }
    private fun askText(ask: Dialog) = ask.findViewById<TextView>(R.id.alert_text).text.toString()

    /**
     * Turns on the mobile-data prompt and makes the active network report a cellular transport.
     */
    private fun cellular() {
        val app = RuntimeEnvironment.getApplication()
        Prefs(app).notifyOnMobile = true
        val cm = app.getSystemService(ConnectivityManager::class.java)
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
    }

    @Test
    fun episodePlaysWithSubtitlesAndPrerollShowsTitleAndTrackSelectorsAndCloseGoesBack() {
        // With the placeholder written in upper case, the ad tag below is still expected to carry
        // digits after r=.
        server.editConfig { it.replace("[random]", "[RANDOM]") }
        main = openMain()
        tapEpisode("ape-fiore")
        val screen = vod("ape-fiore")
        val item = waitFor { player(screen).currentMediaItem }.localConfiguration!!
        assertEquals(base + "media/episode.mpd", item.uri.toString())
        assertEquals(base + "media/it.vtt", item.subtitleConfigurations.single().uri.toString())
        assertEquals("it", item.subtitleConfigurations.single().language)
        // \\Q and \\E quote the base URL, so its dots and colon match only themselves.
        assertTrue(Regex("\\Q${base}ads/vast?sz=2&r=\\E\\d+&brand=ape-lilla&show=ape-fiore;").matches(item.adsConfiguration!!.adTagUri.toString()))
        assertEquals("Ape Lilla", screen.requireView().findViewById<TextView>(R.id.exo_title).text.toString())
        for ((id, word) in listOf(R.id.exo_audio_track_selector to R.string.audio, R.id.exo_subtitles_track_selector to R.string.subtitles)) {
            // Waits until each track button is clickable and laid out, then checks its label and
            // that it opens a dialog.
            val button = waitFor { screen.requireView().findViewById<ViewGroup>(id).takeIf { it.hasOnClickListeners() && it.width > 0 } }
            assertTrue(button.isShown && button.height > 0)
            assertEquals(main.getString(word), (button.getChildAt(0) as TextView).text.toString())
            button.performClick()
            waitFor { shownDialog() }.dismiss()
        }
        screen.requireView().findViewById<View>(R.id.exo_close).performClick()
        assertEquals(R.id.showDetailFragment, dest())
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp")
    fun phoneEpisodeLiveAndGameScreensSurviveTheTurnToLandscape() {
        val device = startMain()
        main = device.get()
        // +land and +port change only the orientation qualifier; the controller then delivers the
        // configuration change and the looper runs for half a second.
        fun turn(to: String) = RuntimeEnvironment.setQualifiers(to).also { device.configurationChange() }.also { runFor(0.5) }
        fun turnAndClose(screen: Fragment, playing: Boolean) {
            turn("+land")
            // Expects the same activity and screen instances after the turn, and a video that was
            // playing to still be playing.
            assertTrue(main === device.get() && screen() === screen && (!playing || player(screen).isPlaying))
            // The game screen has no exo_close, so the null result falls through to a back press.
            screen.requireView().findViewById<View>(R.id.exo_close)?.performClick() ?: main.onBackPressed()
            turn("+port")
        }
        tapEpisode("ape-fiore")
        val vod = vod("ape-fiore").also { f -> until { player(f).isPlaying } }
        turnAndClose(vod, true)
        liveButton().performClick()
        turnAndClose(waitFor { screen() as? LiveVideoFragment }.also { f -> until { player(f).isPlaying } }, true)
        main.tapBar(R.id.gamesGridFragment)
        tap { (it as? Game)?.slug == "colora" }
        turnAndClose(waitFor { screen() as? GameFragment }, false)
    }

    @Test
    fun homeLiveAndEpisodePlayOnWhenTheAppComesBack() {
        val device = startMain()
        main = device.get()
        // The player comes through a lambda so that the home player is looked up anew after the
        // return.
        fun awayAndBack(player: () -> Player) {
            until { player().isPlaying }
            device.leaveAndComeBack()
            until { player().isPlaying }
        }
        awayAndBack { homePlayer() }
        liveButton().performClick()
        val live = waitFor { screen() as? LiveVideoFragment }
        awayAndBack { player(live) }
        live.requireView().findViewById<View>(R.id.exo_close).performClick()
        tapEpisode("ape-fiore")
        val vod = vod("ape-fiore")
        awayAndBack { player(vod) }
    }

    @Test
    fun episodeWithoutOneDashFormatIsNotPlayed() {
        // Renaming the episode's DASH format leaves it with none, so tapping it must not open a
        // video screen.
        server.catalog.resolve("video/ape-fiore.json").toFile().apply { writeText(readText().replace("mpegdash", "hls")) }
        main = openMain()
        tapEpisode("ape-fiore")
        runFor(2.0)
        assertEquals(R.id.showDetailFragment, dest())
    }

    @Test
    fun protectedEpisodeConfiguresPlayerWithWidevineLicenceAndToken() {
        main = openMain()
        tapEpisode("ape-miele")
        val drm = waitFor { player(vod("ape-miele")).currentMediaItem }.localConfiguration!!.drmConfiguration!!
        assertEquals(C.WIDEVINE_UUID, drm.scheme)
        assertEquals(base + "license/widevine", drm.licenseUri.toString())
        assertEquals(mapOf("Authorization" to "Bearer sample-token"), drm.licenseRequestHeaders)
    }

    @Test
    fun playerEventsReachAnalyticsAndHeartbeatSessionSpansTheEpisode() {
        main = openMain()
        tapEpisode("ape-pioggia")
        val player = player(vod("ape-pioggia"))
        until { player.isPlaying }
        player.pause()
        runFor(0.2)
        player.play()
        // Seeking to 1200 ms brings the episode's end near.
        player.seekTo(1200)
        until { player.playbackState == Player.STATE_ENDED }
        runFor(2.0)
        // The stub server records each analytics post as a line made of "analytics", a space and
        // the JSON body; at least nine posts are awaited.
        val sent = waitFor { server.server.received.filter { it.startsWith("analytics ") }.map { JSONObject(it.substringAfter(" ")) }.takeIf { it.size >= 9 } }
        val events = sent.map { it.getInt("Event") }
        // Order is checked only for the first two events; four others need only be present, and
        // three more must each occur exactly once.
        assertEquals(listOf(1, 16), events.take(2))
        listOf(20, 19, 21, 3).forEach { assertTrue("$it in $events", it in events) }
        listOf(6, 2, 7).forEach { e -> assertEquals(1, events.count { it == e }) }
        sent.forEach {
            // Every post names the same object and duration, the stored cookie ID, the first
            // post's session GUID and the local address.
            assertEquals(listOf("2", "2", Prefs(main).cookieID, sent[0].getString("SessionGUID"), "127.0.0.1"), listOf("ObjectID", "DurationSeconds", "CookieGUID", "SessionGUID", "IP").map(it::getString))
            assertTrue(it.getString("UserAgent").isNotEmpty())
        }
        val hb = heartbeat()
        // indexOf gives -1 when sessionStart is missing, which falls outside the range; otherwise
        // it must come before the last sessionEnd.
        assertTrue(hb.toString(), hb.indexOf("sessionStart") in 0 until hb.lastIndexOf("sessionEnd"))
    }

    @Test
    fun endedEpisodePlaysNextVideoOfItsMenuAndStopsBeforeAnImage() {
        main = openMain()
        tapEpisode("ape-fiore")
        until { player(vod("ape-fiore")).playbackState == Player.STATE_ENDED }
        // The episode after ape-fiore in its menu, ape-pioggia, must open on its own.
        val next = vod("ape-pioggia")
        until { player(next).playbackState == Player.STATE_ENDED }
        // Five seconds pass with no further screen, because the next menu item is an image.
        runFor(5.0)
        assertTrue(screen() === next)
    }

    @Test
    fun endedEpisodeMissingFromItsMenuPlaysNoOther() {
        // Renumbering the item with ID 2 means the ended episode is not found in its menu.
        server.catalog.resolve("program/show-ape.json").toFile().apply { writeText(readText().replace("\"ID\": 2,", "\"ID\": 20,")) }
        main = openMain()
        tapEpisode("ape-pioggia")
        val screen = vod("ape-pioggia")
        until { player(screen).playbackState == Player.STATE_ENDED }
        runFor(5.0)
        assertTrue(screen() === screen)
    }

    @Test
    fun onMobileDataEpisodeAsksFirstCancelStaysOkPlays() {
        main = openMain()
        cellular()
        tapEpisode("ape-fiore")
        val ask = waitFor { shownDialog() }
        assertEquals(main.getString(R.string.no_wifi_alert), askText(ask))
        ask.findViewById<View>(R.id.alert_cancel).performClick()
        // Three seconds after cancelling, the show screen must still be current.
        runFor(3.0)
        assertEquals(R.id.showDetailFragment, dest())
        tapEpisode("ape-fiore")
        waitFor { shownDialog() }.findViewById<View>(R.id.alert_ok).performClick()
        until { player(vod("ape-fiore")).isPlaying }
    }

    @Test
    fun liveButtonAndHomeFullscreenOpenLiveFallingBackFromDaiAndOnMobileDataAskFirst() {
        // Turns DAI on with an asset key; the player is still expected to get the plain live
        // stream with an ad tag.
        server.editConfig { it.replace("\"DAI_Enabled\": false", "\"DAI_Enabled\": true, \"AssetKey\": \"asset-1\"") }
        main = openMain()
        liveButton().performClick()
        val live = waitFor { screen() as? LiveVideoFragment }
        val item = waitFor { player(live).currentMediaItem }.localConfiguration!!
        assertEquals(base + "media/live.mpd", item.uri.toString())
        assertTrue(item.adsConfiguration!!.adTagUri.toString().startsWith(base + "ads/vast?sz=180&r="))
        until { player(live).isPlaying }
        assertTrue(heartbeat().contains("sessionStart"))
        live.requireView().findViewById<View>(R.id.exo_close).performClick()
        assertEquals(R.id.homeFragment, dest())
        waitFor { screen()?.view?.findViewById<View>(R.id.fullscreen) }.performClick()
        // The home fullscreen control opens a new live screen, not the one closed above.
        waitFor { (screen() as? LiveVideoFragment)?.takeIf { it !== live } }.requireView().findViewById<View>(R.id.exo_close).performClick()
        cellular()
        liveButton().performClick()
        waitFor { shownDialog() }.findViewById<View>(R.id.alert_ok).performClick()
        // Pressing OK also stores that the user was asked.
        assertTrue(Prefs(main).asked)
        waitFor { screen() as? LiveVideoFragment }
    }

    @Test
    fun homePlaysLiveAndReleasesItOnLeavingAndOnMobileDataStaysPausedAndAsksOnce() {
        main = openMain()
        val home = homePlayer()
        assertEquals(base + "media/live.mpd", home.currentMediaItem!!.localConfiguration!!.uri.toString())
        until { home.isPlaying }
        tap { (it as? Show)?.slug == "ape-lilla" }
        // Opening a show stops the home player and returns it to idle.
        until { !home.playWhenReady && home.playbackState == Player.STATE_IDLE }
        cellular()
        main.onBackPressed()
        // Back on home, a new player is created; it is told apart from the released one by
        // identity.
        val again = waitFor { homePlayer().takeIf { it !== home } }
        val ask = waitFor { shownDialog() }
        assertEquals(main.getString(R.string.no_wifi_alert), askText(ask))
        // On mobile data, the new player waits paused for the answer.
        assertFalse(again.playWhenReady)
        ask.findViewById<View>(R.id.alert_ok).performClick()
        until { again.isPlaying }
        assertTrue(Prefs(main).asked)
        // Pausing and resuming must not ask again once the user has answered.
        again.pause()
        again.play()
        runFor(1.0)
        assertTrue(again.isPlaying)
        assertNull(shownDialog())
    }
}
