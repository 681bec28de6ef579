/*
 * Checks two player wrappers under Robolectric, with media and ad tag served by the stub server
 * that ServerRule starts. The first test plays a DASH clip through PlayerManager's ExoPlayer, then
 * pauses, resumes and ends it. It checks which listener callbacks arrive, in what order and how
 * often, and that init with false leaves a second player paused. The second test checks that
 * UltimatePlayerManager prepares its view's player with an ad tag, and that release detaches and
 * idles it.
 */
package com.peldatra.turner

import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ext.ima.ImaAdsLoader
import com.google.android.exoplayer2.ui.StyledPlayerView
import com.peldatra.exolibrary.PlayPauseListener
import com.peldatra.exolibrary.PlayerAnalyticsListener
import com.peldatra.exolibrary.PlayerManager
import com.peldatra.turner.player.UltimatePlayerManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.lang.reflect.Proxy

@RunWith(RobolectricTestRunner::class)
class PlayerManagerTest {
    @get:Rule
    val server = ServerRule()
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun playerManagerPlaysItsUrlBehindTheAdTagAndReportsEachEventOnce() {
        val calls = mutableListOf<String>()
        // One proxy implements both listener interfaces: any call appends its method name to calls
        // and returns null, so only callback names and order are checked, never their arguments.
        val listener = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(PlayPauseListener::class.java, PlayerAnalyticsListener::class.java)) { _, m, _ -> calls += m.name; null }
        val adTag = BuildConfig.API_BASE_URL + "ads/vast?sz=2"
        val manager = PlayerManager(app, BuildConfig.API_BASE_URL + "media/episode.mpd", adTag, listener as PlayPauseListener, null, null, listener as PlayerAnalyticsListener)
        val view = StyledPlayerView(app)
        manager.init(app, view, true)
        val player = view.player!!
        waitFor { player.isPlaying.takeIf { it } }
        manager.togglePlayer(false)
        manager.togglePlayer(true)
        waitFor { (player.playbackState == Player.STATE_ENDED).takeIf { it } }
        runFor(1.5)
        assertTrue(PlayerManager::class.java.getDeclaredField("adsLoader").apply { isAccessible = true }.get(manager) is ImaAdsLoader)
        assertEquals("onPlayerBuffering", calls.first())
        // onPlayerBuffering may come between any two events, so it is filtered out before the
        // first six names are compared.
        assertEquals(listOf("onPlayerPlay", "onVideoStartEvent", "onPlayerPause", "onVideoPauseEvent", "onPlayerPlay", "onVideoPlayEvent"), calls.filter { it != "onPlayerBuffering" }.take(6))
        // Each of these must occur exactly once; the event name is the failure message, so a
        // missing or repeated callback is named in the failure.
        listOf("onFirstQuartileEvent", "onVideoMidpointReachedEvent", "onThirdQuartileEvent", "onVideoCompleteEvent", "onPlayerEnded").forEach { e -> assertEquals(e, 1, calls.count { it == e }) }
        val paused = StyledPlayerView(app)
        PlayerManager(app, BuildConfig.API_BASE_URL + "media/episode.mpd", null, listener, null, null, listener).init(app, paused, false)
        assertFalse(paused.player!!.playWhenReady)
    }

    @Test
    fun ultimatePlayerManagerPreparesItsViewsPlayerWithAdsConfiguration() {
        val view = StyledPlayerView(app)
        val manager = UltimatePlayerManager(app, view).apply { initializePlayer() }
        val player = view.player as ExoPlayer
        assertEquals(Player.STATE_BUFFERING, player.playbackState)
        assertTrue(player.playWhenReady)
        assertTrue(player.currentMediaItem!!.localConfiguration!!.adsConfiguration!!.adTagUri.toString().startsWith("https://pubads.g.doubleclick.net/gampad/ads?"))
        manager.releasePlayer()
        assertNull(view.player)
        assertEquals(Player.STATE_IDLE, player.playbackState)
    }
}
