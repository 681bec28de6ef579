package com.peldatra.turner

import android.content.Intent
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.navigation.findNavController
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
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

/** Browsing on a phone: the bottom bar, home, the shows grid, a show's detail and its lists. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class BrowseTest {
    @get:Rule
    val server = ServerRule()

    @Test
    fun bottomBarNavigatesHighlightsAndBackReturnsHome() {
        val main = openMain()
        val nav = main.findNavController(R.id.my_nav_host_fragment)
        val bar = main.findViewById<android.view.ViewGroup>(R.id.bottomNavigationContainer)
        assertEquals(5, bar.childCount)
        bar.getChildAt(2).performClick()
        runFor(0.5)
        assertEquals(R.id.showsGridFragment, nav.currentDestination!!.id)
        val icon = { i: Int -> bar.getChildAt(i).findViewById<TextView>(R.id.itemIcon).currentTextColor }
        assertEquals(ContextCompat.getColor(main, R.color.icon_selected_series), icon(2))
        assertEquals(ContextCompat.getColor(main, R.color.icon_unselected), icon(0))
        val shows = main.supportFragmentManager.primaryNavigationFragment!!.childFragmentManager.fragments[0]
        bar.getChildAt(2).performClick()
        runFor(0.5)
        assertTrue(shows === main.supportFragmentManager.primaryNavigationFragment!!.childFragmentManager.fragments[0])
        bar.getChildAt(3).performClick()
        runFor(0.5)
        assertEquals(R.id.gamesGridFragment, nav.currentDestination!!.id)
        main.onBackPressed()
        assertEquals(R.id.homeFragment, nav.currentDestination!!.id)
        main.onBackPressed()
        assertTrue(main.isFinishing)
    }

    @Test
    fun homeShowsImageProgramsWithBannersAndOpensLinkShowLiveAndGames() {
        server.editConfig { it.replace("\"HomePrograms\": [", "\"HomePrograms\": [" + program.repeat(5)) }
        val main = openMain()
        val nav = main.findNavController(R.id.my_nav_host_fragment)
        val image = main.findViewById<ImageView>(R.id.homeImage)
        assertNotNull(image.getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag))
        image.performClick()
        val browser = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, browser.action)
        assertEquals("https://www.tvapp.example/promo", browser.dataString)
        val grid = waitFor { main.findViewById<RecyclerView>(R.id.gridRecyclerView).takeIf { it.childCount > 0 } }
        val items = (grid.adapter as ItemAdapter).itemList
        assertEquals(8, items.size)
        assertTrue(items[6] is BannerItem)
        val lm = grid.layoutManager as GridLayoutManager
        assertEquals(2, lm.spanCount)
        assertEquals(2, lm.spanSizeLookup.getSpanSize(6))
        assertEquals(1, lm.spanSizeLookup.getSpanSize(7))
        main.findViewById<View>(R.id.fullscreen).performClick()
        assertEquals(R.id.liveVideoFragment, nav.currentDestination!!.id)
        assertEquals(false, nav.currentBackStackEntry!!.arguments!!.getBoolean("fromLiveButton"))
        main.onBackPressed()
        runFor(0.5)
        main.findViewById<View>(R.id.homeGamesButton).performClick()
        assertEquals(R.id.gamesGridFragment, nav.currentDestination!!.id)
        main.onBackPressed()
        runFor(0.5)
        waitFor { main.findViewById<RecyclerView>(R.id.gridRecyclerView).findViewHolderForAdapterPosition(1) }.itemView.performClick()
        assertEquals(R.id.showDetailFragment, nav.currentDestination!!.id)
        assertEquals("show-ape", nav.currentBackStackEntry!!.arguments!!.getString("showGuid"))
    }

    @Test
    fun homeArrowsHideAfterFiveSecondsAndShowWhileDragging() {
        val main = openMain()
        val up = main.findViewById<View>(R.id.arrow_one)
        val grid = main.findViewById<RecyclerView>(R.id.gridRecyclerView)
        assertEquals(View.VISIBLE, up.visibility)
        runFor(5.2)
        assertEquals(View.GONE, up.visibility)
        val t = SystemClock.uptimeMillis()
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50f, 200f, 0))
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 50f, 100f, 0))
        assertEquals(RecyclerView.SCROLL_STATE_DRAGGING, grid.scrollState)
        assertEquals(View.VISIBLE, up.visibility)
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.arrow_two).visibility)
        runFor(6.0)
        assertEquals(View.VISIBLE, up.visibility)
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 6020, MotionEvent.ACTION_UP, 50f, 100f, 0))
        runFor(4.5)
        assertEquals(View.VISIBLE, up.visibility)
        runFor(1.0)
        assertEquals(View.GONE, up.visibility)
    }

    @Test
    fun showsGridIsPaddedWithBannerRowAndOpensADetail() {
        server.catalog.resolve("programs.json").toFile().apply { writeText(readText().replace("\"Programs\": [", "\"Programs\": [" + program.repeat(8))) }
        val main = openMain()
        main.findViewById<android.view.ViewGroup>(R.id.bottomNavigationContainer).getChildAt(2).performClick()
        runFor(0.5)
        val grid = waitFor { main.findViewById<RecyclerView>(R.id.gridRecyclerView).takeIf { it.childCount > 0 } }
        val items = (grid.adapter as ItemAdapter).itemList
        assertEquals(13, items.size)
        assertTrue(items[9] is BannerItem)
        assertTrue(items[11] is EmptyItem && items[12] is EmptyItem)
        assertEquals(3, (grid.layoutManager as GridLayoutManager).spanSizeLookup.getSpanSize(9))
        assertEquals(ContextCompat.getColor(main, R.color.seriesToolBar), (main.findViewById<View>(R.id.toolbar_top).background as android.graphics.drawable.ColorDrawable).color)
        grid.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        assertEquals("show-ape", main.findNavController(R.id.my_nav_host_fragment).currentBackStackEntry!!.arguments!!.getString("showGuid"))
    }

    @Test
    fun showDetailHasColouredTabsListsWithEachItemKindAndEpisodeClickReachesPlayback() {
        server.catalog.resolve("program/show-ape.json").toFile().apply { writeText(readText().replace("\"Link\": \"https://www.tvapp.example/ape\",", "\"Link\": \"https://www.tvapp.example/ape\"}, {\"ObjectStringType\": \"Video\", \"Title\": \" \"}, {\"ObjectStringType\": \"Video\", \"Title\": \"Nascosto\", \"hide_title\": true, \"Guid\": \"x\",")) }
        val main = openMain()
        val nav = main.findNavController(R.id.my_nav_host_fragment)
        waitFor { main.findViewById<RecyclerView>(R.id.gridRecyclerView).findViewHolderForAdapterPosition(0) }.itemView.performClick()
        val tabs = waitFor { main.findViewById<TabLayout?>(R.id.tabLayout)?.takeIf { it.tabCount == 2 } }
        assertEquals("Stagione 2", tabs.getTabAt(1)!!.text)
        val background = main.findViewById<View>(R.id.background)
        assertEquals(android.graphics.Color.parseColor("#2a9d8f"), (background.background as android.graphics.drawable.ColorDrawable).color)
        tabs.getTabAt(1)!!.select()
        assertEquals(android.graphics.Color.WHITE, (background.background as android.graphics.drawable.ColorDrawable).color)
        main.findViewById<View>(R.id.showImage).performClick()
        assertEquals("https://www.tvapp.example/ape-lilla", shadowOf(main).nextStartedActivity.dataString)
        tabs.getTabAt(0)!!.select()
        runFor(0.5)
        val detail = main.supportFragmentManager.primaryNavigationFragment!!.childFragmentManager.fragments[0]
        val list = waitFor { detail.childFragmentManager.fragments[0].view?.findViewById<RecyclerView>(R.id.gridRecyclerView)?.takeIf { it.childCount > 0 } }
        val item = { i: Int -> list.scrollToPosition(i); runFor(0.2); list.findViewHolderForAdapterPosition(i)!!.itemView }
        val title = { i: Int -> item(i).findViewById<TextView>(R.id.itemTitle) }
        assertEquals("Il fiore", title(0).text.toString())
        assertEquals(View.VISIBLE, title(0).visibility)
        assertEquals(View.GONE, title(4).visibility)
        assertEquals(View.GONE, title(5).visibility)
        val adapter = list.adapter as ItemAdapter
        assertTrue(adapter.itemList[3] is BannerItem)
        assertEquals("/1234/tvapp/episodes", (item(3).findViewById<android.view.ViewGroup>(R.id.ad_container).getChildAt(0) as com.google.android.gms.ads.admanager.AdManagerAdView).adUnitId)
        adapter.notifyDataSetChanged()
        runFor(0.5)
        assertEquals(listOf(3), adapter.bannerUsedPositions)
        item(2).performClick()
        assertEquals("https://www.tvapp.example/ape", shadowOf(main).nextStartedActivity.dataString)
        item(0).performClick()
        waitFor { nav.currentDestination!!.takeIf { it.id == R.id.vodVideoFragment } }
        val args = nav.currentBackStackEntry!!.arguments!!
        assertEquals("show-ape", args.getString("showGuid"))
        assertEquals("stagione-1", args.getString("categorySlug"))
    }

    @Test
    fun showDetailWithoutMenusGoesBack() {
        server.catalog.resolve("program/show-orso.json").toFile().writeText("{\"Category\": {\"Title\": \"Orso\"}, \"Menu\": []}")
        val main = openMain()
        val nav = main.findNavController(R.id.my_nav_host_fragment)
        waitFor { main.findViewById<RecyclerView>(R.id.gridRecyclerView).findViewHolderForAdapterPosition(1) }.itemView.performClick()
        assertEquals(R.id.showDetailFragment, nav.currentDestination!!.id)
        waitFor { nav.currentDestination!!.takeIf { it.id == R.id.homeFragment } }
    }

    private val program = "{\"ObjectStringType\": \"Program\", \"Title\": \"Ape\", \"Guid\": \"show-ape\", \"Thumbnail\": \"x\"},"
}
