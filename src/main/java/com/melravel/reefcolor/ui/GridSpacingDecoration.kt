/*
 * Adds horizontal gaps between the two columns of a grid and a fixed gap below every item.
 */
package com.melravel.reefcolor.ui

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

class GridSpacingDecoration(
    val spacing: Int,
    val bottomSpacing: Int
) : RecyclerView.ItemDecoration() {
    val spanCount = 2
    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        val position = parent.getChildAdapterPosition(view)
        // With spacing 16, a left-column item gets 8 on its right and a right-column item gets 8
        // on its left, which adds up to 16 between them. A view with no adapter position (-1)
        // falls to the else branch.
        val column = position % spanCount
        if (column == 0) {
            outRect.right = spacing / 2
        } else {
            outRect.left = spacing / 2
        }
        outRect.bottom = bottomSpacing
    }
}
