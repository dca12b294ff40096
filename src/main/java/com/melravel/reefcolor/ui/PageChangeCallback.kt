package com.melravel.reefcolor.ui

import androidx.viewpager2.widget.ViewPager2

internal class PageChangeCallback(private val holder: PageViewHolder) : ViewPager2.OnPageChangeCallback() {
    override fun onPageSelected(position: Int) {
        val adapter = this.holder.thumbnailAdapter
        val prev = adapter.selectedPosition

        // Move the thumbnail selection and refresh the old and new items
        adapter.selectedPosition = position
        // The old index is read before it is overwritten, so its highlight is cleared and the new
        // one is drawn.
        adapter.notifyItemChanged(prev)
        adapter.notifyItemChanged(adapter.selectedPosition)
    }
}
