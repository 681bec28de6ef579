/*
 * Shows a grid of programs fetched from the API, styled with the series colors. makeCall issues
 * the request with the fragment as callback, and onResponse turns the shows into adapter items. It
 * pads the last row with empty cells, inserts banners and makes banners span the full row.
 * getSpanCount gives 2 columns on tablets and 3 on phones, matching the padding moduli.
 */
package com.peldatra.turner.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import com.peldatra.core.net.ApiInterface
import com.peldatra.core.poko.BannerItem
import com.peldatra.core.poko.BaseItem
import com.peldatra.core.poko.EmptyItem
import com.peldatra.core.poko.ShowsList
import com.peldatra.turner.MainActivity
import com.peldatra.turner.R
import com.peldatra.turner.analytics.AnalyticsUtils
import com.peldatra.turner.fragment.generic.GridFragment
import com.peldatra.turner.utils.insertShowsBanners
import com.peldatra.turner.utils.isTablet

class ShowsGridFragment : GridFragment<ShowsList>() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = getString(R.string.tab_episodes)
    }

    /**
     * The fragment itself is passed as the callback for the enqueued request.
     */
    override fun makeCall() {
        ApiInterface.create().getProgramList("95e33995-d7ed-44cb-be3b-97bc6df93977")
                .enqueue(this)
    }

    override fun onResponse(res: ShowsList?) {
        // A null response or null shows list leaves the adapter untouched.
        res?.shows?.let { list ->
            val items: ArrayList<BaseItem> = arrayListOf()
            items.addAll(list)
            // pad the last row with empty items so the grid is complete
            if (context?.isTablet() == true) {
                // Tablet, 2 columns: 5 shows plus one empty cell gives 6, two full rows.
                if (list.size % 2 != 0) {
                    items.add(items.size, EmptyItem())
                }
            } else if (list.size % 3 != 0) {
                // Phone, 3 columns: 7 shows gets one empty (8), then 8 % 3 != 0 adds another (9);
                // 8 shows stops after one (9).
                items.add(items.size, EmptyItem())
                if (items.size % 3 != 0) {
                    items.add(items.size, EmptyItem())
                }
            }
            // Banners are inserted after padding, so they never count toward the column
            // arithmetic.
            context?.let { insertShowsBanners(it, items) }
            // banners take the whole row
            (recycler.layoutManager as GridLayoutManager).spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    return if (items[position] is BannerItem) getSpanCount() else 1
                }
            }
            updateAdapter(items)
        }
    }

    override fun getSpanCount(): Int {
        return if (context?.isTablet() == true) {
            2
        } else {
            3
        }
    }

    /**
     * Colors apply only when a context exists; a non-MainActivity host skips the bar update.
     */
    override fun initLocalView(view: View) {
        this.context?.let { context ->
            background.setBackgroundColor(ContextCompat.getColor(context, R.color.seriesBackground))
            (activity as? MainActivity)?.updateColors(
                    toolbarColor = ContextCompat.getColor(context, R.color.seriesToolBar),
                    bottomBarColor = ContextCompat.getColor(context,  R.color.seriesBottomBar),
                    endColor = ContextCompat.getColor(context,  R.color.seriesStatusBar)
            )
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        context?.let { AnalyticsUtils.trackSeriesPage(it) }
        return inflater.inflate(R.layout.fragment_shows_grid, container, false)
    }

    override fun haveToAddItemDecoration(): Boolean {
        return true
    }
}
