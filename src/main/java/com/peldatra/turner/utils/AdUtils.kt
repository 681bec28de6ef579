/*
 * Inserts BannerItem entries into a feed list in place, using ConfigManager's ad ids. A missing id
 * means no banners, except the tablet home feed, which always gets one banner at the end. Other
 * feeds get a banner after every x rows of rowSize items, that is x*rowSize items apart.
 */
package com.peldatra.turner.utils

import android.content.Context

import com.peldatra.core.poko.BannerItem
import com.peldatra.core.poko.BaseItem

fun insertHomeBanners(context: Context, itemsList: MutableList<BaseItem>) {
    if (context.isTablet()) itemsList.add(itemsList.size, BannerItem(ConfigManager.getAdIdHome(), null))
    else ConfigManager.getAdIdHome()?.let{ placeAdEveryXRows(itemsList, 3, 2, it) }
}

fun insertShowsBanners(context: Context, itemsList: MutableList<BaseItem>) {
    ConfigManager.getAdIdShows()?.let {
        placeAdEveryXRows(itemsList,
            if (context.isTablet()) 4 else 3,
            if (context.isTablet()) 2 else 3,
            it)
    }
}

fun insertGamesBanners(context: Context, itemsList: MutableList<BaseItem>) {
    ConfigManager.getAdIdGames()?.let {
        placeAdEveryXRows(itemsList,
            if (context.isTablet()) 4 else 3,
            if (context.isTablet()) 2 else 3,
            it)
    }
}

fun insertShowDetailsBanners(context: Context, itemsList: MutableList<BaseItem>, slug: String?) {
    ConfigManager.getAdIdEpisodes()?.let { placeAdEveryXRows(itemsList, 3, 1, it, slug) }
}

private fun placeAdEveryXRows(itemsList: MutableList<BaseItem>, x: Int, rowSize: Int, adId: String, slug: String? = null) {
    val interval = x * rowSize
    var counter = 0
    // The index range is fixed from the starting size, so banners fall only between items: with
    // interval 6, banners go in at index 6, then 13, and a 6-item list gets none.
    itemsList.indices.forEach {
        if (counter == interval) {
            itemsList.add(it, BannerItem(adId, slug))
            counter = 0
        } else counter++
    }
}
