/*
 * Robolectric tests of shared links. Each opens SplashActivity from a link, presses the positive
 * button of its dialog and builds the MainActivity it started. That activity must land on the
 * linked game, episode, show or grid without home starting its live stream. A fragment lifecycle
 * callback, registered before setup, keeps home's player view so the stream can be checked. Share
 * buttons must hand the chooser the same link that opened the screen.
 */
package com.peldatra.turner

import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.navigation.NavBackStackEntry
import androidx.navigation.findNavController
import com.google.android.exoplayer2.ui.StyledPlayerView
import com.peldatra.core.poko.Sharable
import com.peldatra.turner.fragment.GameFragmentArgs
import com.peldatra.turner.fragment.HomeFragment
import com.peldatra.turner.fragment.ShowDetailFragmentArgs
import com.peldatra.turner.fragment.VodVideoFragmentArgs
import com.peldatra.turner.utils.ConfigManager
import com.peldatra.turner.utils.generateDynamicLink
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DynamicLinkTest {
    @get:Rule
    val server = ServerRule()

    /**
     * Set when HomeFragment's view is created; if home never builds a view it stays null, and
     * reading live then throws.
     */
    private var home: StyledPlayerView? = null
    /** What the home screen's player was asked to stream, if anything. */
    private val live get() = home!!.player!!.currentMediaItem?.localConfiguration?.uri?.toString()

    /**
     * Opens the app from a tapped [link] (from the launcher if null) as openMain() does, keeping the home
     * screen's player view in [home]. The link must reach the splash, and the splash must be gone.
     */
    private fun open(link: String?): MainActivity {
        // launch gets a null Uri when the app is opened from the launcher.
        val splash = launch(link?.let { Uri.parse(it) })
        assertTrue(splash is SplashActivity)
        (waitFor { shownDialog() } as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        val next = waitFor { shadowOf(splash).nextStartedActivity }
        assertTrue(splash.isFinishing)
        val main = Robolectric.buildActivity(MainActivity::class.java, next)
        // Registered before setup so it sees the fragments created during it; the true flag also
        // covers child fragments.
        main.get().supportFragmentManager.registerFragmentLifecycleCallbacks(object : FragmentManager.FragmentLifecycleCallbacks() {
            override fun onFragmentViewCreated(fm: FragmentManager, f: Fragment, v: View, state: Bundle?) {
                if (f is HomeFragment) home = v.findViewById(R.id.homeVideoView)
            }
        }, true)
        return main.setup().get()
    }

    /** Opens the app from the shared link to [path]; home must not have started its live stream. */
    private fun link(path: String) = open(shared(path)).also { assertNull(live) }

    /**
     * Waits until the top back stack entry is the given destination and returns it for argument
     * checks.
     */
    private fun MainActivity.at(id: Int): NavBackStackEntry =
        waitFor { findNavController(R.id.my_nav_host_fragment).currentBackStackEntry?.takeIf { it.destination.id == id } }

    /** Taps [button] and returns the text the system chooser is asked to share. */
    private fun MainActivity.share(button: Int): String {
        findViewById<View>(button).performClick()
        // The share button must start a chooser that wraps a plain-text SEND intent, carried as
        // EXTRA_INTENT.
        val chooser = shadowOf(this).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND to "text/plain", send.action to send.type)
        return send.getStringExtra(Intent.EXTRA_TEXT)!!
    }

    /** A link as the app shares it, with its deep link on the host that MainActivity routes. */
    private fun shared(path: String) = "https://links.app.example/?link=" + Uri.encode("https://www.tvapp.example$path") +
        "&amv=9&ibi=com.example.app&imv=1.2&isi=YOUR_APP_STORE_ID"

    @Test
    fun sharedGameLinkOpensThatGame() {
        val main = link("/giochi/colora")
        assertEquals("colora", GameFragmentArgs.fromBundle(main.at(R.id.gameFragment).arguments!!).game.slug)
        // The shared text must equal the link that opened the game, so sharing and routing agree
        // on the path.
        assertEquals(shared("/giochi/colora"), main.share(R.id.shareGameButton))
    }

    @Test
    fun sharedEpisodeLinkPlaysThatEpisode() {
        val main = link("/video/ape-fiore")
        assertEquals("ape-fiore", VodVideoFragmentArgs.fromBundle(main.at(R.id.vodVideoFragment).arguments!!).video.slug)
        assertEquals(shared("/video/ape-fiore"), main.share(R.id.shareVodButton))
    }

    @Test
    fun showLinkOpensThatShow() {
        // The show guid is taken from the last path segment.
        assertEquals("show-orso", ShowDetailFragmentArgs.fromBundle(link("/show/show-orso").at(R.id.showDetailFragment).arguments!!).showGuid)
    }

    @Test
    fun gamesLinkOpensGamesGrid() {
        // A bare /giochi path opens the games grid with no game chosen.
        link("/giochi").at(R.id.gamesGridFragment)
    }

    @Test
    fun videoLinkOpensShowsGrid() {
        link("/video").at(R.id.showsGridFragment)
    }

    @Test
    fun withoutLinkHomePlaysLiveAndSplashIsGone() {
        open(null).at(R.id.homeFragment)
        // Without a link, home streams ConfigManager.dashLive.
        assertEquals(ConfigManager.dashLive, live)
    }

    @Test(expected = Exception::class)
    fun otherSharableThrows() {
        // Only known sharable kinds become a dynamic link; an anonymous Sharable must make
        // generateDynamicLink throw.
        object : Sharable {
            override fun getSharableLink(baseUrl: String) = baseUrl
        }.generateDynamicLink()
    }
}
