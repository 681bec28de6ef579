/*
 * Runs each test on a large landscape tablet configuration against its own catalog copy. It drives
 * the main screen through shared helpers such as bar, grid, item and nav. Some tests rewrite
 * programs.json or a show's JSON in that copy before opening the main screen, so the app reads the
 * altered data.
 */
package com.peldatra.turner

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.peldatra.core.poko.BannerItem
import com.peldatra.core.poko.EmptyItem
import com.peldatra.turner.fragment.SettingFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Browsing on a tablet: the settings overlay, the home row, the shows grid and a show's tabs. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
class TabletBrowseTest {
    @get:Rule
    val server = ServerRule()

    @Test
    fun settingsOpensAsOverlayClosedBySpaceBackOrSameButton() {
        val main = openMain()
        val space = main.findViewById<View>(R.id.settingsSpaceClick)
        // A lambda, so every call runs runFor(0.3) and then looks the overlay up again.
        val overlay = { runFor(0.3); main.supportFragmentManager.findFragmentById(R.id.settingsTabletContainer) }
        val open = { main.bar(4).performClick(); assertTrue(overlay() is SettingFragment); assertEquals(View.VISIBLE, space.visibility) }
        open()
        // The open settings item takes the selected colour, while other items such as the first
        // stay unselected.
        val icon = { i: Int -> main.bar(i).findViewById<TextView>(R.id.itemIcon).currentTextColor }
        assertEquals(ContextCompat.getColor(main, R.color.icon_selected_series), icon(4))
        assertEquals(ContextCompat.getColor(main, R.color.icon_unselected), icon(0))
        // Three ways to close are checked: tapping the space, back (which must not finish the
        // activity), and tapping the settings item again.
        space.performClick()
        assertNull(overlay())
        assertEquals(View.GONE, space.visibility)
        open()
        main.onBackPressed()
        assertNull(overlay())
        assertFalse(main.isFinishing)
        open()
        main.bar(4).performClick()
        assertNull(overlay())
    }

    @Test
    fun homeIsOneRowAndShowsGridTwoRowsPadded() {
        // Prepends three bare Program entries to the Programs array, giving the shows grid three
        // more items than the catalog holds.
        server.catalog.resolve("programs.json").toFile().apply { writeText(readText().replace("\"Programs\": [", "\"Programs\": [" + "{\"ObjectStringType\": \"Program\"},".repeat(3))) }
        val main = openMain()
        val home = main.grid()
        assertEquals(2, home.items().size)
        (home.layoutManager as GridLayoutManager).let { assertEquals(listOf(1, RecyclerView.HORIZONTAL), listOf(it.spanCount, it.orientation)) }
        main.bar(2).performClick()
        runFor(0.5)
        val grid = main.grid()
        // The last of the six items is an EmptyItem, which pads the two-row grid.
        assertEquals(6, grid.items().size)
        assertTrue(grid.items()[5] is EmptyItem)
        assertEquals(2, (grid.layoutManager as GridLayoutManager).spanCount)
    }

    @Test
    fun showDetailHasCountedColouredTabsAndEpisodeClickReachesPlayback() {
        val main = openMain()
        main.grid().item(0).performClick()
        // takeIf gives null while the container is missing or does not hold exactly two tabs.
        val tabs = waitFor { main.findViewById<LinearLayout?>(R.id.showTabContainer)?.takeIf { it.childCount == 2 } }
        val tab = { i: Int -> tabs.getChildAt(i) }
        assertEquals("3", tab(0).findViewById<TextView>(R.id.tabItemNumber).text.toString())
        assertEquals("STAGIONE 2", tab(1).findViewById<TextView>(R.id.tabItemName).text.toString())
        assertEquals(listOf(Color.parseColor("#2a9d8f"), Color.WHITE), (0..1).map { (tab(it).background as GradientDrawable).color!!.defaultColor })
        val margin = { i: Int -> (tab(i).layoutParams as LinearLayout.LayoutParams).marginEnd }
        // At first, tab 0 has no end margin and tab 1 has tab_item_margin; clicking tab 1 later
        // sets its margin to 0.
        assertEquals(listOf(0, main.resources.getDimensionPixelSize(R.dimen.tab_item_margin)), listOf(margin(0), margin(1)))
        val list = main.findViewById<RecyclerView>(R.id.showRecycler)
        assertEquals(4, list.items().size)
        assertTrue(list.items()[3] is BannerItem)
        main.findViewById<View>(R.id.showLogo).performClick()
        assertEquals("https://www.tvapp.example/ape-lilla", main.opened())
        tab(1).performClick()
        assertEquals(0, margin(1))
        // Selecting the second tab also turns the page background white.
        assertEquals(Color.WHITE, (main.findViewById<View>(R.id.background).background as ColorDrawable).color)
        tab(0).performClick()
        list.item(0).performClick()
        // The episode click must navigate to vodVideoFragment, with the show guid and the first
        // season's slug as arguments.
        val args = waitFor { main.nav().currentBackStackEntry!!.takeIf { it.destination.id == R.id.vodVideoFragment } }.arguments!!
        assertEquals(listOf("show-ape", "stagione-1"), listOf(args.getString("showGuid"), args.getString("categorySlug")))
    }

    @Test
    fun showDetailWithoutMenuListGoesBack() {
        // A show JSON with a Category but no menu list makes the detail screen go back to home by
        // itself.
        server.catalog.resolve("program/show-ape.json").toFile().writeText("{\"Category\": {\"Title\": \"Ape\"}}")
        val main = openMain()
        main.grid().item(0).performClick()
        assertEquals(R.id.showDetailFragment, main.nav().currentDestination!!.id)
        waitFor { main.nav().currentDestination!!.takeIf { it.id == R.id.homeFragment } }
    }
}
