/*
 * Sets per-item spacing for a RecyclerView laid out by a GridLayoutManager, choosing offsets by
 * span count. One span gets half of space on the left, right and bottom. Two spans also pick top
 * and bottom from space and tabletSpace, based on the item's column and on whether the adapter's
 * non-banner item count is even. Any other span count gets only horizontal insets. Offsets are
 * recomputed for each item on every layout pass.
 */
package com.peldatra.turner.utils

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.peldatra.core.poko.BannerItem
import com.peldatra.turner.adapter.ItemAdapter

class TabletSpacesItemDecoration(
    private val space: Int,
    private val tabletSpace: Int
) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        // The cast throws a ClassCastException if the RecyclerView uses any other layout manager.
        val spanCount = (parent.layoutManager as GridLayoutManager).spanCount
        val adapter = parent.adapter as? ItemAdapter
        // Null when the adapter is not an ItemAdapter; it filters the whole list again for each
        // item laid out.
        val nonBannerCount = (adapter?.itemList)?.filter { item -> item !is BannerItem }?.size
        // True when the non-banner count is even. A missing ItemAdapter gives false.
        val isDivisibleBy2 = nonBannerCount?.rem(2) == 0
        when (spanCount) {
            1 -> {
                outRect.left = space / 2
                outRect.right = space / 2
                outRect.bottom = space / 2
            }

            2 -> {
                outRect.right = space / 2
                outRect.left = space / 2
                // Only the first column gets the full top space, and only when the non-banner items pair up
                when ((parent.getChildAdapterPosition(view)) % spanCount == 0) {
                    true -> {
                        // For example, with 4 non-banner items, space 16 and tabletSpace 24, a
                        // first-column item gets top 16 and bottom 12; with 3 items it gets top 12
                        // and bottom 16.
                        if (isDivisibleBy2) {
                            outRect.top = space
                            outRect.bottom = tabletSpace / 2
                        } else {
                            outRect.top = tabletSpace / 2
                            outRect.bottom = space
                        }
                    }

                    false -> {
                        if (isDivisibleBy2) {
                            outRect.top = tabletSpace / 2
                            outRect.bottom = space
                        } else {
                            outRect.top = tabletSpace / 2
                            outRect.bottom = space
                        }
                    }
                }
            }

            else -> {
                outRect.right = space / 2
                outRect.left = space / 2
            }
        }
    }
}
