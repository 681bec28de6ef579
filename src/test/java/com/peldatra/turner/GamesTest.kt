/*
 * Exercises the games area against the stub server: the grid layout, opening games from the grid
 * and from a show, ads, orientation, links and the native bridge on the game screen, interactive
 * video tracking, and the interstitial countdown. openGames and openGame walk the real path
 * through MainActivity and keep its controller in device, so tests can leave the app and come
 * back. Some tests first rewrite catalog JSON served by ServerRule, so the app reads the altered
 * data.
 */
package com.peldatra.turner

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.children
import androidx.fragment.app.Fragment
import androidx.navigation.NavOptions
import androidx.navigation.findNavController
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry
import androidx.test.runner.lifecycle.Stage
import com.peldatra.analitycsmanager.IAnalyzer
import com.peldatra.core.net.ApiInterface
import com.peldatra.core.poko.BannerItem
import com.peldatra.core.poko.BaseItem
import com.peldatra.core.poko.EmptyItem
import com.peldatra.core.poko.Game
import com.peldatra.turner.adapter.ItemAdapter
import com.peldatra.turner.fragment.GameFragment
import com.peldatra.turner.fragment.GameFragmentArgs
import com.peldatra.turner.fragment.GamesGridFragment
import com.peldatra.turner.fragment.InterstitialFragment
import com.peldatra.turner.fragment.InterstitialFragmentArgs
import com.peldatra.turner.fragment.ShowDetailFragmentArgs
import com.peldatra.turner.fragment.VodVideoFragmentArgs
import com.peldatra.turner.utils.AnalyticsHubManager
import java.util.concurrent.CopyOnWriteArrayList
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class GamesTest {
    @get:Rule
    val server = ServerRule()

    /**
     * Every page-tracking map the app reports, filled by the tracker that openGames registers; the
     * copy-on-write list lets the test thread read it while reports are being added.
     */
    private val seen = CopyOnWriteArrayList<Map<String, String>>()
    /**
     * The grid's item list as it stood when openGames first saw it filled.
     */
    private var gridItems = listOf<BaseItem>()
    private lateinit var device: ActivityController<MainActivity>

    /**
     * The current screen, taken as the first child fragment of the navigation host; null before
     * one is attached.
     */
    private fun shown(main: MainActivity): Fragment? =
        main.supportFragmentManager.findFragmentById(R.id.my_nav_host_fragment)?.childFragmentManager?.fragments?.firstOrNull()

    /** Opens the app and its games tab; gives the grid once the games are in. */
    private fun openGames(): Pair<MainActivity, RecyclerView> {
        device = startMain()
        val main = device.get()
        // Only trackPage records anything, and the tracker is added after startMain, so pages
        // reported before this point are not in seen.
        AnalyticsHubManager.hub()!!.addAnalytic(object : IAnalyzer {
            override fun trackPage(pageName: String, map: HashMap<String, String>) { seen += map }
            override fun trackEvent(actionName: String, map: HashMap<String, String>) {}
            override fun onCreate(context: Context) {}
            override fun onResume(activity: Activity, appName: String) {}
            override fun onPause() {}
            override fun collect(activity: Activity) {}
            override fun pauseCollect() {}
        })
        // Bottom-bar items are tagged with their destination ids, so the games item is found by
        // its tag.
        main.findViewById<ViewGroup>(R.id.bottomNavigationContainer).children.first { it.tag == R.id.gamesGridFragment }.performClick()
        // Waits until the grid exists and holds at least one item, because the games arrive from
        // the server after the tab opens.
        val grid = waitFor { (shown(main) as? GamesGridFragment)?.view?.findViewById<RecyclerView>(R.id.gridRecyclerView)?.takeIf { (it.adapter?.itemCount ?: 0) > 0 } }
        gridItems = (grid.adapter as ItemAdapter).itemList
        return main to grid
    }

    /** Taps the game [slug] in the games grid; gives the game screen. */
    private fun openGame(slug: String): Pair<MainActivity, GameFragment> {
        val (main, grid) = openGames()
        runFor(0.2)
        // indexOfFirst gives -1 for an unknown slug; findViewHolderForAdapterPosition then gives
        // null and the !! fails the test.
        val at = (grid.adapter as ItemAdapter).itemList.indexOfFirst { (it as? Game)?.slug == slug }
        grid.findViewHolderForAdapterPosition(at)!!.itemView.performClick()
        return main to waitFor { shown(main) as? GameFragment }
    }

    @Test
    fun gamesTabListsGamesPaddedWithBannerRowsAndOpensGame() {
        val games = server.catalog.resolve("games.json").toFile()
        val list = JSONObject(games.readText())
        (1..7).forEach { list.getJSONArray("Games").put(JSONObject(list.getJSONArray("Games")[0].toString()).put("Slug", "p$it")) }
        games.writeText(list.toString())
        val (main, grid) = openGames()
        val items = (grid.adapter as ItemAdapter).itemList
        assertEquals(10, items.count { it is Game })
        // With ten games the grid holds nine games at 0 to 8, a banner at 9 that takes all three
        // spans of its row, the tenth game at 10, and two EmptyItems at 11 and 12 that fill its
        // row to three cells.
        assertTrue(items[9] is BannerItem)
        assertEquals(listOf(false, true, true), items.drop(10).map { it is EmptyItem })
        val spans = (grid.layoutManager as GridLayoutManager).spanSizeLookup
        assertEquals(listOf(1, 3, 1), listOf(8, 9, 10).map { spans.getSpanSize(it) })
        assertEquals(ContextCompat.getColor(main, R.color.gamesToolBar), (main.findViewById<View>(R.id.toolbar_top).background as ColorDrawable).color)
        assertEquals(ContextCompat.getColor(main, R.color.gamesBottomBar), (main.findViewById<View>(R.id.bottomNavigationContainer).background as ColorDrawable).color)
        runFor(0.2)
        grid.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val game = waitFor { shown(main) as? GameFragment }
        // Position 0 holds the catalog's first game, because the copies were appended after it.
        assertEquals("puzzle", GameFragmentArgs.fromBundle(game.requireArguments()).game.slug)
    }

    @Test
    fun gameInShowDetailOpensWithShowSlug() {
        val show = server.catalog.resolve("program/show-ape.json").toFile()
        val detail = JSONObject(show.readText())
        // Puts a copy of the first game in place of the first item of the show's first menu.
        detail.getJSONArray("Menu").getJSONObject(0).getJSONArray("Items").put(0, JSONObject(JSONObject(server.catalog.resolve("games.json").toFile().readText()).getJSONArray("Games")[0].toString()))
        show.writeText(detail.toString())
        val main = openMain()
        main.findNavController(R.id.my_nav_host_fragment).navigate(R.id.showDetailFragment, ShowDetailFragmentArgs.Builder().setShowGuid("show-ape").build().toBundle())
        // The show screen keeps its lists in child fragments, so each one is searched for a grid
        // with a bound first item.
        val list = waitFor { shown(main)?.childFragmentManager?.fragments?.firstNotNullOfOrNull { it.view?.findViewById<RecyclerView>(R.id.gridRecyclerView)?.findViewHolderForAdapterPosition(0) } }
        list.itemView.performClick()
        // A game opened from the show screen carries the show's slug in its arguments.
        assertEquals("ape-lilla", GameFragmentArgs.fromBundle(waitFor { shown(main) as? GameFragment }.requireArguments()).showSlug)
    }

    @Test
    fun gameWithAdPlaysPrerollInLandscapeThenStartsGame() {
        val (main, game) = openGame("puzzle")
        // Landscape is requested before the game page loads, while the preroll is still pending.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, main.requestedOrientation)
        val web = game.requireView().findViewById<WebView>(R.id.gameWebview)
        // The user leaves and comes back while the preroll is still loading.
        device.leaveAndComeBack()
        // The game page must still load even though the app went away and came back during the
        // preroll.
        assertEquals("http://127.0.0.1:18080/pages/game.html", waitFor { shadowOf(web).lastLoadedUrl })
        assertTrue(web.settings.javaScriptEnabled && web.settings.domStorageEnabled)
        // Once the game runs, the player is hidden, the orientation relaxes to either landscape,
        // and the game bar shows.
        assertEquals(View.GONE, game.requireView().findViewById<View>(R.id.player_layout).visibility)
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, main.requestedOrientation)
        assertEquals(View.VISIBLE, game.requireView().findViewById<View>(R.id.gameBar).visibility)
    }

    @Test
    fun gameWithoutAdStartsAtOnce() {
        val (main, game) = openGame("colora")
        // There is no waitFor here: without an ad, the page has already been requested by the time
        // openGame returns.
        assertEquals("http://127.0.0.1:18080/pages/game.html", shadowOf(game.requireView().findViewById<WebView>(R.id.gameWebview)).lastLoadedUrl)
        assertEquals(View.GONE, game.requireView().findViewById<View>(R.id.player_layout).visibility)
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, main.requestedOrientation)
    }

    @Suppress("DEPRECATION")
    @Test
    fun insideGameOutsideLinksLeaveCopyReachesClipboardAndShareOpensChooser() {
        val (main, game) = openGame("colora")
        val view = game.requireView().findViewById<WebView>(R.id.gameWebview)
        val web = shadowOf(view)
        for (url in listOf("https://m.facebook.com/tvapp", "mailto:info@tvapp.example", "whatsapp://send?text=ciao")) {
            // A true result means the WebView does not load the URL itself; each such link must
            // also have been sent out as a VIEW intent for the same URI.
            assertTrue(url, web.webViewClient.shouldOverrideUrlLoading(view, url))
            val out = shadowOf(main).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, out.action)
            assertEquals(Uri.parse(url), out.data)
        }
        // These two URLs load inside the WebView: one is under the same domain as the first
        // outside link, and the other is on the stub server.
        for (url in listOf("https://games.facebook.com/x", "http://127.0.0.1:18080/pages/legal.html"))
            assertFalse(url, web.webViewClient.shouldOverrideUrlLoading(view, url))
        // With activity checking on, starting an activity that nothing resolves fails; the link
        // must still count as handled, so that failure may not escape shouldOverrideUrlLoading.
        shadowOf(main.application).checkActivities(true)
        assertTrue(web.webViewClient.shouldOverrideUrlLoading(view, "whatsapp://send?text=ciao"))
        shadowOf(main.application).checkActivities(false)
        (web.getJavascriptInterface("NativeAppInterface") as GameFragment.NativeAppJavascriptInteface).copyToClipboard("codice 42")
        assertEquals("codice 42", (main.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!.getItemAt(0).text)
        game.requireView().findViewById<View>(R.id.shareGameButton).performClick()
        // The share button wraps an ACTION_SEND intent in a chooser.
        val chooser = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        assertEquals(Intent.ACTION_SEND, chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.action)
    }

    /**
     * A large landscape screen, which the row padding and the orientation checks below depend on.
     */
    @Config(qualifiers = "sw720dp-land")
    @Test
    fun interactiveVideoHidesShareTracksTimeAndRestoresOrientationOnLeaving() {
        val (main, game) = openGame("storia")
        // On this screen the three catalog games are padded with one EmptyItem to four cells.
        assertEquals(listOf(false, false, false, true), gridItems.map { it is EmptyItem })
        assertEquals(View.GONE, game.requireView().findViewById<View>(R.id.gameBar).visibility)
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR, main.requestedOrientation)
        assertTrue(seen.any { it["videostart_event"] == "1" && it["englishname"] == "Storia animata" })
        device.leaveAndComeBack()
        // Waits up to 900 s of real time for a report whose videotimespent is 60, because the
        // looper has to be stepped through that long.
        waitFor(900) { seen.firstOrNull { it["videotimespent"] == "60" } }
        main.onBackPressed()
        waitFor { seen.firstOrNull { it["videoexit_event"] == "1" } }
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, main.requestedOrientation)
        // The video is tracked only as a video and is never reported under the game-name key.
        assertTrue(seen.none { it["englishgamename"] == "Storia animata" })
    }

    @Test
    fun interstitialCountsDownKeepsTimeAcrossRecreationThenPlaysVideo() {
        val main = openMain()
        // Fetched straight from the stub server so its fields can be compared with what the screen
        // shows.
        val video = ApiInterface.create().getVideoDetails("", "ape-fiore").execute().body()!!.video!!
        val nav = main.findNavController(R.id.my_nav_host_fragment)
        nav.navigate(R.id.showDetailFragment, ShowDetailFragmentArgs.Builder().setShowGuid("show-ape").build().toBundle())
        // Nothing in the app calls MainActivity.startInterstitial: navigate as it does.
        nav.navigate(R.id.interstitialFragment, InterstitialFragmentArgs.Builder(video).apply {
            setDrmInfo(null)
            setIsFromDynamicLink(false)
            setCategorySlug(null)
        }.build().toBundle(), NavOptions.Builder().setPopUpTo(R.id.showDetailFragment, false).build())
        val screen = waitFor { shown(main) as? InterstitialFragment }.requireView()
        val countdown = screen.findViewById<TextView>(R.id.interstitialCountdown)
        assertEquals(main.getString(R.string.stai_per_vedere, 5), countdown.text)
        assertEquals(video.showTitle, screen.findViewById<TextView>(R.id.interstitialTitle).text)
        assertEquals(video.title, screen.findViewById<TextView>(R.id.interstitialDescription).text)
        assertEquals(1, screen.findViewById<ViewGroup>(R.id.interstitial_ad_container).childCount)
        // 2.05 is cut to 20 looper steps, 2.0 s, so exactly two one-second ticks pass and 5
        // becomes 3.
        runFor(2.05)
        assertEquals(main.getString(R.string.stai_per_vedere, 3), countdown.text)
        main.recreate()
        // recreate makes a new MainActivity; the resumed one that is not the old instance is the
        // replacement.
        val again = waitFor { ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED).filterIsInstance<MainActivity>().firstOrNull { it !== main } }
        val view = (shown(again) as InterstitialFragment).requireView()
        // The countdown resumes from 3 instead of restarting at 5.
        assertEquals(again.getString(R.string.stai_per_vedere, 3), view.findViewById<TextView>(R.id.interstitialCountdown).text)
        runFor(3.0)
        assertEquals(again.getString(R.string.stai_per_vedere, 0), view.findViewById<TextView>(R.id.interstitialCountdown).text)
        assertNotNull(view.findViewById<ImageView>(R.id.interstitialImage).drawable)
        // One more second hands over to the video screen, which takes the interstitial's place
        // above the show screen.
        runFor(1.0)
        val againNav = again.findNavController(R.id.my_nav_host_fragment)
        assertEquals(R.id.vodVideoFragment, againNav.currentDestination!!.id)
        assertEquals("ape-fiore", VodVideoFragmentArgs.fromBundle(shown(again)!!.requireArguments()).video.slug)
        assertEquals(R.id.showDetailFragment, againNav.previousBackStackEntry!!.destination.id)
    }
}
