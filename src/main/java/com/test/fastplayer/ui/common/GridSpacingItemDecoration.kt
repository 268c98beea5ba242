/*
 * Adds the same inset, taken from one fixed pixel spacing, to every side of each item in a
 * RecyclerView.
 */
package com.test.fastplayer.ui.common

import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.RecyclerView

/**
 * Equal spacing around grid cells: half the spacing on every side of each cell, so neighbouring
 * cells are one spacing apart.
 */
class GridSpacingItemDecoration(private val spacing: Int) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // Uses integer division. Spacing 16 gives 8 on each side, so cells are 16 apart and 8 from
        // the list edge. Spacing 15 gives 7, so cells end up 14 apart.
        val half = spacing / 2
        outRect.set(half, half, half, half)
    }
}
