package com.peldatra.turner

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.navigation.findNavController
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.peldatra.core.poko.BannerItem
import com.peldatra.core.poko.EmptyItem
import com.peldatra.turner.adapter.ItemAdapter
import com.peldatra.turner.fragment.SettingFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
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
        val bar = main.findViewById<ViewGroup>(R.id.bottomNavigationContainer)
        val space = main.findViewById<View>(R.id.settingsSpaceClick)
        val overlay = { main.supportFragmentManager.findFragmentById(R.id.settingsTabletContainer) }
        val open = { bar.getChildAt(4).performClick(); runFor(0.3); assertTrue(overlay() is SettingFragment); assertEquals(View.VISIBLE, space.visibility) }
        open()
        val icon = { i: Int -> bar.getChildAt(i).findViewById<TextView>(R.id.itemIcon).currentTextColor }
        assertEquals(ContextCompat.getColor(main, R.color.icon_selected_series), icon(4))
        assertEquals(ContextCompat.getColor(main, R.color.icon_unselected), icon(0))
        space.performClick()
        runFor(0.3)
        assertNull(overlay())
        assertEquals(View.GONE, space.visibility)
        open()
        main.onBackPressed()
        runFor(0.3)
        assertNull(overlay())
        assertFalse(main.isFinishing)
        open()
        bar.getChildAt(4).performClick()
        runFor(0.3)
        assertNull(overlay())
        assertEquals(R.id.homeFragment, main.findNavController(R.id.my_nav_host_fragment).currentDestination!!.id)
    }

    @Test
    fun homeIsOneRowAndShowsGridTwoRowsPadded() {
        server.catalog.resolve("programs.json").toFile().apply { writeText(readText().replace("\"Programs\": [", "\"Programs\": [" + "{\"ObjectStringType\": \"Program\", \"Guid\": \"show-ape\"},".repeat(3))) }
        val main = openMain()
        val home = waitFor { main.findViewById<RecyclerView>(R.id.gridRecyclerView).takeIf { it.childCount > 0 } }
        assertEquals(2, home.adapter!!.itemCount)
        (home.layoutManager as GridLayoutManager).let { assertEquals(1, it.spanCount); assertEquals(RecyclerView.HORIZONTAL, it.orientation) }
        main.findViewById<ViewGroup>(R.id.bottomNavigationContainer).getChildAt(2).performClick()
        runFor(0.5)
        val grid = waitFor { main.findViewById<RecyclerView>(R.id.gridRecyclerView).takeIf { it.childCount > 0 } }
        val items = (grid.adapter as ItemAdapter).itemList
        assertEquals(6, items.size)
        assertTrue(items[5] is EmptyItem)
        assertEquals(2, (grid.layoutManager as GridLayoutManager).spanCount)
    }

    @Test
    fun showDetailHasCountedColouredTabsAndEpisodeClickReachesPlayback() {
        val main = openMain()
        val nav = main.findNavController(R.id.my_nav_host_fragment)
        waitFor { main.findViewById<RecyclerView>(R.id.gridRecyclerView).findViewHolderForAdapterPosition(0) }.itemView.performClick()
        val tabs = waitFor { main.findViewById<LinearLayout?>(R.id.showTabContainer)?.takeIf { it.childCount == 2 } }
        val tab = { i: Int -> tabs.getChildAt(i) }
        assertEquals("3", tab(0).findViewById<TextView>(R.id.tabItemNumber).text.toString())
        assertEquals("STAGIONE 2", tab(1).findViewById<TextView>(R.id.tabItemName).text.toString())
        assertEquals(Color.parseColor("#2a9d8f"), (tab(0).background as GradientDrawable).color!!.defaultColor)
        assertEquals(Color.WHITE, (tab(1).background as GradientDrawable).color!!.defaultColor)
        val margin = { i: Int -> (tab(i).layoutParams as LinearLayout.LayoutParams).marginEnd }
        assertEquals(0, margin(0))
        assertEquals(main.resources.getDimensionPixelSize(R.dimen.tab_item_margin), margin(1))
        val list = main.findViewById<RecyclerView>(R.id.showRecycler)
        val items = (list.adapter as ItemAdapter).itemList
        assertEquals(4, items.size)
        assertTrue(items[3] is BannerItem)
        main.findViewById<View>(R.id.showLogo).performClick()
        assertEquals("https://www.tvapp.example/ape-lilla", shadowOf(main).nextStartedActivity.dataString)
        tab(1).performClick()
        assertEquals(0, margin(1))
        assertEquals(Color.WHITE, (main.findViewById<View>(R.id.background).background as android.graphics.drawable.ColorDrawable).color)
        tab(0).performClick()
        runFor(0.3)
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        waitFor { nav.currentDestination!!.takeIf { it.id == R.id.vodVideoFragment } }
        val args = nav.currentBackStackEntry!!.arguments!!
        assertEquals("show-ape", args.getString("showGuid"))
        assertEquals("stagione-1", args.getString("categorySlug"))
    }
}
