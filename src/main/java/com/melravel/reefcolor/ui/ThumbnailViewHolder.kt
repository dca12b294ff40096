/*
 * Thumbnail item holder that keeps its ThumbnailAdapter and the item's binding together.
 */
package com.melravel.reefcolor.ui

import androidx.recyclerview.widget.RecyclerView
import com.melravel.reefcolor.databinding.ItemInspirationThumbnailBinding

internal class ThumbnailViewHolder(val adapter: ThumbnailAdapter, val binding: ItemInspirationThumbnailBinding) :
    RecyclerView.ViewHolder(binding.root) {
}
