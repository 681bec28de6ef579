/*
 * Robolectric tests that drive MainActivity on a 411x891dp phone through its bottom bar, home, the
 * shows grid and a show's detail. Some tests first edit the catalog and config files held by
 * ServerRule. Small extensions find the nav controller, bar entries and grid items; item() scrolls
 * and lets time run so the row exists before it is touched. Assertions read destinations and
 * arguments, the adapter's model lists with their BannerItem and EmptyItem entries, span sizes,
 * colours, and links opened outside the app.
 */
package com.peldatra.turner

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.navigation.findNavController
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.ads.admanager.AdManagerAdView
import com.google.android.material.tabs.TabLayout
import com.peldatra.core.poko.BannerItem
import com.peldatra.core.poko.EmptyItem
import com.peldatra.turner.adapter.ItemAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

fun MainActivity.nav() = findNavController(R.id.my_nav_host_fragment)
/**
 * Finds a bar entry by child index, so these tests depend on the bar's item order.
 */
fun MainActivity.bar(i: Int): View = findViewById<ViewGroup>(R.id.bottomNavigationContainer).getChildAt(i)
/**
 * Waits until the grid has laid out at least one row, because items arrive only after loading.
 */
fun MainActivity.grid() = waitFor { findViewById<RecyclerView>(R.id.gridRecyclerView).takeIf { it.childCount > 0 } }
/**
 * This is the adapter's whole model list, inserted banners and empty items included, not only the
 * rows on screen.
 */
fun RecyclerView.items() = (adapter as ItemAdapter).itemList
/**
 * The 0.2s run lets an off-screen position get bound after the scroll; the !! fails if it still
 * has no holder.
 */
fun RecyclerView.item(i: Int): View { scrollToPosition(i); runFor(0.2); return findViewHolderForAdapterPosition(i)!!.itemView }
/**
 * Returns the data of the next activity started, such as a link opened outside the app; the shadow
 * consumes it, so each call sees a later start.
 */
fun MainActivity.opened() = shadowOf(this).nextStartedActivity.dataString

/** Browsing on a phone: the bottom bar, home, the shows grid, a show's detail and its lists. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class BrowseTest {
    @get:Rule
    val server = ServerRule()
    /**
     * A Program entry with a trailing comma, to be spliced in at the head of a JSON array;
     * repeat(n) adds n copies of the same show.
     */
    private val program = "{\"ObjectStringType\": \"Program\", \"Guid\": \"show-ape\"},"

    @Test
    fun bottomBarNavigatesHighlightsAndBackReturnsHome() {
        val main = openMain()
        main.bar(2).performClick()
        runFor(0.5)
        assertEquals(R.id.showsGridFragment, main.nav().currentDestination!!.id)
        val icon = { i: Int -> main.bar(i).findViewById<TextView>(R.id.itemIcon).currentTextColor }
        assertEquals(ContextCompat.getColor(main, R.color.icon_selected_series), icon(2))
        assertEquals(ContextCompat.getColor(main, R.color.icon_unselected), icon(0))
        val shows = main.nav().currentBackStackEntry
        main.bar(2).performClick()
        // Tapping the current tab again must keep the same back stack entry and not push a new
        // one.
        assertTrue(shows === main.nav().currentBackStackEntry)
        main.bar(3).performClick()
        // Back from another tab returns to home, so tab switches do not stack on one another.
        main.onBackPressed()
        assertEquals(R.id.homeFragment, main.nav().currentDestination!!.id)
        main.onBackPressed()
        assertTrue(main.isFinishing)
    }

    @Test
    fun homeShowsImageProgramsWithBannersAndOpensLinkShowLiveAndGames() {
        // Adds five copies of show-ape to the head of the config's home programs.
        server.editConfig { it.replace("\"HomePrograms\": [", "\"HomePrograms\": [" + program.repeat(5)) }
        val main = openMain()
        val image = main.findViewById<View>(R.id.homeImage)
        // Glide keeps its target in this view tag, so a non-null tag means an image load was
        // started.
        assertNotNull(image.getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag))
        image.performClick()
        assertEquals("https://www.tvapp.example/promo", main.opened())
        adobeHit("hp_image")
        val grid = main.grid()
        assertEquals(8, grid.items().size)
        assertTrue(grid.items()[6] is BannerItem)
        val lm = grid.layoutManager as GridLayoutManager
        // The grid has two columns; the banner at 6 spans both and the item after it takes one.
        assertEquals(listOf(2, 2, 1), listOf(lm.spanCount, lm.spanSizeLookup.getSpanSize(6), lm.spanSizeLookup.getSpanSize(7)))
        main.findViewById<View>(R.id.fullscreen).performClick()
        assertEquals(false, main.nav().currentBackStackEntry!!.arguments!!.getBoolean("fromLiveButton"))
        main.onBackPressed()
        // Waiting after back lets home rebuild its views before they are looked up again.
        runFor(0.5)
        main.findViewById<View>(R.id.homeGamesButton).performClick()
        assertEquals(R.id.gamesGridFragment, main.nav().currentDestination!!.id)
        main.onBackPressed()
        runFor(0.5)
        main.grid().item(1).performClick()
        assertEquals("show-ape", main.nav().currentBackStackEntry!!.arguments!!.getString("showGuid"))
    }

    @Test
    fun homeArrowsHideAfterFiveSecondsAndShowWhileDragging() {
        val main = openMain()
        val up = main.findViewById<View>(R.id.arrow_one)
        val grid = main.findViewById<RecyclerView>(R.id.gridRecyclerView)
        assertEquals(View.VISIBLE, up.visibility)
        // This is just past the five-second timer.
        runFor(5.2)
        assertEquals(View.GONE, up.visibility)
        val t = SystemClock.uptimeMillis()
        // A down and then a move 100px up must start a drag, as the next assert checks.
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50f, 200f, 0))
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 50f, 100f, 0))
        assertEquals(RecyclerView.SCROLL_STATE_DRAGGING, grid.scrollState)
        // The drag is held for six seconds; while dragging, the arrows stay visible past the
        // timeout.
        runFor(6.0)
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.arrow_two).visibility)
        // Releasing ends the drag and restarts the timer: the arrow is still visible 4.5s later
        // and gone after 5.5s.
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 6020, MotionEvent.ACTION_UP, 50f, 100f, 0))
        runFor(4.5)
        assertEquals(View.VISIBLE, up.visibility)
        runFor(1.0)
        assertEquals(View.GONE, up.visibility)
    }

    @Test
    fun showsGridIsPaddedWithBannerRowColoursBarsAndOpensADetail() {
        // Adds eight show-ape copies to the head of programs.json; with the file's own entries, a
        // banner and padding, the grid holds 13 items.
        server.catalog.resolve("programs.json").toFile().apply { writeText(readText().replace("\"Programs\": [", "\"Programs\": [" + program.repeat(8))) }
        val main = openMain()
        main.bar(2).performClick()
        runFor(0.5)
        val grid = main.grid()
        val items = grid.items()
        assertEquals(13, items.size)
        // The two trailing EmptyItems pad the list and are not shows; the banner at 9 spans 3
        // columns.
        assertTrue(items[9] is BannerItem && items[11] is EmptyItem && items[12] is EmptyItem)
        assertEquals(3, (grid.layoutManager as GridLayoutManager).spanSizeLookup.getSpanSize(9))
        assertEquals(ContextCompat.getColor(main, R.color.seriesToolBar), (main.findViewById<View>(R.id.toolbar_top).background as ColorDrawable).color)
        grid.item(0).performClick()
        assertEquals("show-ape", main.nav().currentBackStackEntry!!.arguments!!.getString("showGuid"))
    }

    @Test
    fun showDetailHasColouredTabsListsWithEachItemKindAndEpisodeClickReachesPlayback() {
        // Ends the first Video entry after its Link and inserts a blank-titled video and a
        // hide_title video; the second of these takes over the rest of the original fields. The
        // regex then puts the ape-fiore thumbnail under an x/ folder, keeping the matched text
        // through the $1 backreference.
        server.catalog.resolve("program/show-ape.json").toFile().apply { writeText(readText().replace("\"Link\": \"https://www.tvapp.example/ape\",", "\"Link\": \"https://www.tvapp.example/ape\"}, {\"ObjectStringType\": \"Video\", \"Title\": \" \"}, {\"ObjectStringType\": \"Video\", \"Title\": \"Nascosto\", \"hide_title\": true, \"Guid\": \"x\",")
            .replace(Regex("(\"ape-fiore\",\\s+\"Thumbnail\": \"\\{\\{base}}img/)"), "\$1x/")) }
        val main = openMain()
        main.grid().item(0).performClick()
        // Waits until both season tabs exist.
        val tabs = waitFor { main.findViewById<TabLayout?>(R.id.tabLayout)?.takeIf { it.tabCount == 2 } }
        assertEquals("Stagione 2", tabs.getTabAt(1)!!.text)
        val background = { (main.findViewById<View>(R.id.background).background as ColorDrawable).color }
        // The first tab shows the show's colour and the second shows white.
        assertEquals(Color.parseColor("#2a9d8f"), background())
        tabs.getTabAt(1)!!.select()
        assertEquals(Color.WHITE, background())
        main.findViewById<View>(R.id.showImage).performClick()
        assertEquals("https://www.tvapp.example/ape-lilla", main.opened())
        tabs.getTabAt(0)!!.select()
        runFor(0.5)
        // The detail screen is the nav host's first child, and its first child fragment holds the
        // current tab's list.
        val detail = main.supportFragmentManager.primaryNavigationFragment!!.childFragmentManager.fragments[0]
        val list = waitFor { detail.childFragmentManager.fragments[0].view?.findViewById<RecyclerView>(R.id.gridRecyclerView)?.takeIf { it.childCount > 0 } }
        val title = { i: Int -> list.item(i).findViewById<TextView>(R.id.itemTitle) }
        assertEquals("Il fiore", title(0).text.toString())
        // A blank title and a hide_title entry both hide the title view, checked here at 4 and 5.
        assertEquals(listOf(View.VISIBLE, View.GONE, View.GONE), listOf(0, 4, 5).map { title(it).visibility })
        assertTrue(list.items()[3] is BannerItem)
        assertEquals("/1234/tvapp/episodes", (list.item(3).findViewById<ViewGroup>(R.id.ad_container).getChildAt(0) as AdManagerAdView).adUnitId)
        // Rebinding every row must not add a second ad: bannerUsedPositions still holds only 3,
        // and the container still has one child.
        list.adapter!!.notifyDataSetChanged()
        runFor(0.5)
        assertEquals(listOf(3), (list.adapter as ItemAdapter).bannerUsedPositions)
        assertEquals(1, list.item(3).findViewById<ViewGroup>(R.id.ad_container).childCount)
        // This item has a Link, so it opens outside the app instead of playing.
        list.item(2).performClick()
        assertEquals("https://www.tvapp.example/ape", main.opened())
        list.item(0).performClick()
        // An episode click reaches the VOD screen with the show guid and the season's category
        // slug.
        val args = waitFor { main.nav().currentBackStackEntry!!.takeIf { it.destination.id == R.id.vodVideoFragment } }.arguments!!
        assertEquals(listOf("show-ape", "stagione-1"), listOf(args.getString("showGuid"), args.getString("categorySlug")))
    }

    @Test
    fun showDetailListsKeepTheirShowAndCategoryWhenRecreated() {
        val device = startMain()
        device.get().grid().item(0).performClick()
        waitFor { device.get().findViewById<TabLayout?>(R.id.tabLayout)?.takeIf { it.tabCount == 2 } }
        // recreate() rebuilds the activity, so the list must take its show and category from saved
        // state.
        val main = device.recreate().get()
        val detail = main.supportFragmentManager.primaryNavigationFragment!!.childFragmentManager.fragments[0]
        waitFor { detail.childFragmentManager.fragments[0].view?.findViewById<RecyclerView>(R.id.gridRecyclerView)?.takeIf { it.childCount > 0 } }.item(0).performClick()
        val args = waitFor { main.nav().currentBackStackEntry!!.takeIf { it.destination.id == R.id.vodVideoFragment } }.arguments!!
        assertEquals(listOf("show-ape", "stagione-1"), listOf(args.getString("showGuid"), args.getString("categorySlug")))
    }

    @Test
    fun showDetailWithoutMenusGoesBack() {
        // The show has an empty Menu list.
        server.catalog.resolve("program/show-orso.json").toFile().writeText("{\"Category\": {\"Title\": \"Orso\"}, \"Menu\": []}")
        val main = openMain()
        main.grid().item(1).performClick()
        // The detail screen opens first and then returns to home by itself.
        assertEquals(R.id.showDetailFragment, main.nav().currentDestination!!.id)
        waitFor { main.nav().currentDestination!!.takeIf { it.id == R.id.homeFragment } }
    }
}
