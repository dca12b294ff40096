package com.melravel.reefcolor.ui

import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide

/**
 * RecyclerView adapter that displays an image carousel.
 *
 * Uses the "virtual infinite loop" technique: returns [Int.MAX_VALUE] items and maps
 * each position back into the real data via modulo, enabling infinite swiping.
 */
internal class ImageCarouselAdapter(
    /** Drawable resource IDs for each carousel image. */
    private val imageResList: List<Int>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Each holder wraps a full-size image scaled to fit, and onBindViewHolder casts to exactly
     * this holder type.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val context = parent.context
        val imageView = AppCompatImageView(context).apply {
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            scaleType = ImageView.ScaleType.FIT_CENTER
        }
        return DeviceFoundPop.DeviceImageCarouselAdapter.ImageViewHolder(imageView)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val imageHolder = holder as DeviceFoundPop.DeviceImageCarouselAdapter.ImageViewHolder
        // Map virtual position back into real data range
        val realPosition = position % imageResList.size
        val resId = imageResList[realPosition]
        Glide.with(imageHolder.imageView.context)
            .load(resId)
            .into(imageHolder.imageView)
    }

    // With more than one image, return Int.MAX_VALUE to loop endlessly;
    // otherwise return the real count
    override fun getItemCount(): Int = if (imageResList.size > 1) Int.MAX_VALUE else imageResList.size

}
