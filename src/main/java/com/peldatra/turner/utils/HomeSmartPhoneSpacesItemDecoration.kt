/*
 * Gives every RecyclerView cell the same offsets on all four sides, whatever its position or the
 * state.
 */
package com.peldatra.turner.utils

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Phone grids: half the spacing on every side of each cell, so neighbouring cells are a full
 * spacing apart.
 */
class HomeSmartPhoneSpacesItemDecoration(
    private val space: Int
) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        // This is integer division: a space of 9 gives 4 per side, so neighbours end up 8 apart.
        outRect.left = space / 2
        outRect.right = space / 2
        outRect.top = space / 2
        outRect.bottom = space / 2
    }
}
