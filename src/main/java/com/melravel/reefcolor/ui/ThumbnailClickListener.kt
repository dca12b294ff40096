package com.melravel.reefcolor.ui

import android.view.View

/**
 * Hands the bound position to the adapter's listener; the pager callback then moves the selection.
 */
internal class ThumbnailClickListener(private val adapter: ThumbnailAdapter, private val position: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        adapter.listener?.invoke(position)
    }
}
