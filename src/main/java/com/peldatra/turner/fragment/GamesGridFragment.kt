/*
 * Shows a grid of games fetched from the network, with two columns on tablets and three otherwise.
 * makeCall queues the request with this fragment as callback, and onResponse copies the games,
 * pads the last row with empty cells, inserts banners, makes each banner span a full row and hands
 * the list to the adapter. initLocalView applies the games colours to the background, the title
 * and the host activity's bars.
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
import com.peldatra.core.poko.GameList
import com.peldatra.turner.MainActivity
import com.peldatra.turner.R
import com.peldatra.turner.analytics.AnalyticsUtils
import com.peldatra.turner.fragment.generic.GridFragment
import com.peldatra.turner.utils.insertGamesBanners
import com.peldatra.turner.utils.isTablet

class GamesGridFragment : GridFragment<GameList>() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = getString(R.string.tab_games)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        context?.let {
            AnalyticsUtils.trackGamesPage(it)
        }
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun makeCall() {
        // The request runs asynchronously, and its result comes back through onResponse.
        ApiInterface.create().getGameList("95e33995-d7ed-44cb-be3b-97bc6df93977").enqueue(this)
    }

    override fun onResponse(res: GameList?) {
        // A null response or a null games list leaves the grid as it was.
        res?.games?.let {
            val itemList = ArrayList<BaseItem>()
            itemList.addAll(it)

            // Pad the last row with empty cells so the grid stays aligned
            if (context?.isTablet() == true) {
                // On a two-column tablet grid an odd count gets one empty cell, so 5 games become
                // 6 cells.
                if (it.size % 2 != 0) {
                    itemList.add(itemList.size, EmptyItem())
                }
            } else {
                // With three columns, 7 games leave remainder 1 and get two cells to reach 9,
                // while 8 games leave remainder 2 and get one cell to reach 9.
                if (it.size % 3 != 0) {
                    itemList.add(itemList.size, EmptyItem())
                    if (itemList.size % 3 != 0) {
                        itemList.add(itemList.size, EmptyItem())
                    }
                }
            }

            // Banners go in after the padding, so the padding is based on the games alone.
            context?.let {
                insertGamesBanners(it, itemList)
            }
            (recycler.layoutManager as? GridLayoutManager)?.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup(){
                // Indexes the same itemList that updateAdapter receives, so positions match the
                // adapter's; a banner fills every column of its row and any other cell takes one.
                override fun getSpanSize(position: Int) =
                    if(itemList[position] is BannerItem) getSpanCount() else 1

            }
            updateAdapter(itemList)
        }
    }

    override fun getSpanCount(): Int =
        if (context?.isTablet() == true)
            2
        else
            3

    override fun initLocalView(view: View) {
        context?.let {
            background.setBackgroundColor(ContextCompat.getColor(it, R.color.gamesBackground))
            (activity as? MainActivity)?.apply {
                updateColors(
                    ContextCompat.getColor(it, R.color.gamesToolBar),
                    ContextCompat.getColor(it, R.color.gamesBottomBar),
                    ContextCompat.getColor(it, R.color.gamesStatusBar)
                )
            }
            titleView.setTextColor(ContextCompat.getColor(it, R.color.black))
        }
    }
    override fun haveToAddItemDecoration(): Boolean = true
}
