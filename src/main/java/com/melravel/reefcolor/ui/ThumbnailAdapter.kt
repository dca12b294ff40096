/*
 * Binds sample thumbnails for a strip, loaded from asset URIs or mipmap names. A border is shown
 * on the one thumbnail whose position equals selectedPosition. Each thumbnail's click is passed,
 * with its position, to ThumbnailClickListener.
 */
package com.melravel.reefcolor.ui

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.melravel.reefcolor.databinding.ItemInspirationThumbnailBinding
import com.melravel.reefcolor.model.InspirationSample

class ThumbnailAdapter :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Set from outside (for example, from the sample pager's page callback), followed by a full
     * notify so the border moves. With 3 items and a value of 1, only the middle thumbnail shows
     * its border.
     */
    var selectedPosition: Int = 0
    var listener: ((Any?) -> Any?)? = null
    val items = ArrayList<InspirationSample>()
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val binding = ItemInspirationThumbnailBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return ThumbnailViewHolder(this, binding)
    }
    @SuppressLint("DiscouragedApi")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewHolder = holder as ThumbnailViewHolder
        val isSelected = position == selectedPosition
        val item = items[position]
        val binding = viewHolder.binding
        val context = binding.root.context
        val hasAsset = item.imageUrl.startsWith("file:///android_asset/")
        if (hasAsset) {
            Glide.with(context).load(item.imageUrl).centerCrop().into(binding.ivThumbnail)
        } else {
            val resId = context.resources.getIdentifier(item.imageUrl, "mipmap", context.packageName)
            if (resId != 0) {
                Glide.with(context).load(resId).centerCrop().into(binding.ivThumbnail)
            } else {
                // Clearing stops a recycled view from keeping the previous sample's image when the
                // name doesn't resolve.
                Glide.with(context).clear(binding.ivThumbnail)
            }
        }
        binding.viewSelectedBorder.visibility = if (isSelected) View.VISIBLE else View.GONE
        // The click listener captures the bind-time position.
        binding.cardThumbnail.setOnClickListener(ThumbnailClickListener(viewHolder.adapter, position))
    }
    override fun getItemCount(): Int = items.size
}
