/*
 * Holds one detail page: a sample ViewPager2 paired with a horizontal thumbnail strip. Each holder
 * creates its own pair of adapters. Thumbnail taps go to a SwitchActionLambda with mode 2.
 * pageChangeCallback starts as null and is not set in this file.
 */
package com.melravel.reefcolor.ui

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.melravel.reefcolor.databinding.ItemFilterDetailPageBinding

internal class PageViewHolder(
    val adapter: FilterPageAdapter,
    val binding: ItemFilterDetailPageBinding
) : RecyclerView.ViewHolder(binding.root) {
    
    // Thumbnail Adapter for this page
    val thumbnailAdapter = ThumbnailAdapter()
    val sampleAdapter = SampleAdapter()
    var pageChangeCallback: ViewPager2.OnPageChangeCallback? = null

    init {
        // Setup ViewPager
        binding.vpSamples.adapter = sampleAdapter
        
        // Setup Thumbnails
        binding.rvSampleThumbnails.layoutManager = LinearLayoutManager(binding.root.context, LinearLayoutManager.HORIZONTAL, false)
        // The layout manager is set before the adapter so the strip lays out horizontally from its
        // first pass.
        binding.rvSampleThumbnails.adapter = thumbnailAdapter

        // Thumbnail listener
        thumbnailAdapter.listener = SwitchActionLambda(this, 2)
    }

}
