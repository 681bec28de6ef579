/*
 * Builds one pager page per menu. Each page is a ListFragment made from that menu's items plus
 * show-detail banners, with every entry tagged with the program slug, and the tab title is the
 * menu's category title.
 */
package com.peldatra.turner.adapter

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.peldatra.core.poko.BaseItem
import com.peldatra.core.poko.Item
import com.peldatra.turner.fragment.ListFragment
import com.peldatra.turner.utils.insertShowDetailsBanners
import com.peldatra.core.poko.Menu

class ProgramDetailAdapter(
    fm: FragmentManager,
    private val menus: List<Menu>,
    private val title: String?,
    private val slug: String?,
    private val showGuid: String?,
    private val context: Context
) : FragmentStatePagerAdapter(fm) {
    override fun getItem(position: Int): Fragment {
        // Each call builds a fresh list, so inserted banners never land in the menu's own items. A
        // null item list gives a page holding only what insertShowDetailsBanners adds.
        val baseItems = ArrayList<BaseItem>()
        menus[position].items?.let {
            baseItems.addAll(it)
        }
        insertShowDetailsBanners(context, baseItems, slug)
        // The cast expects every entry, banners included, to be an Item; each one gets the
        // adapter's slug.
        baseItems.forEach {
            (it as Item).programSlug = slug
        }
        return ListFragment.newInstance(
            baseItems,
            title,
            slug,
            showGuid,
            menus[position].category?.slug
        )
    }

    override fun getCount() = menus.size

    override fun getPageTitle(position: Int) = menus[position].category?.title
}
