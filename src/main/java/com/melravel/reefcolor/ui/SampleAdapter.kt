/*
 * Binds inspiration samples into a before/after comparison view. The after image always comes from
 * imageUrl. The before image and the comparison mode are used only when imageUrlCompare is
 * present. A photographer credit is shown when a name exists.
 */
package com.melravel.reefcolor.ui

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.melravel.reefcolor.databinding.ItemInspirationSampleBinding
import com.melravel.reefcolor.model.InspirationSample

class SampleAdapter :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    val items = ArrayList<InspirationSample>()
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val binding = ItemInspirationSampleBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return SampleViewHolder(binding)
    }
    @SuppressLint("DiscouragedApi", "SetTextI18n")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewHolder = holder as SampleViewHolder
        val item = items[position]
        val binding = viewHolder.binding
        val context = binding.root.context
        val comparisonView = binding.comparisonView
        // Each source is either an asset URI, which Glide loads directly, or a mipmap name
        // resolved with getIdentifier. When neither applies (a non-asset name resolving to 0), no
        // load is started.
        val afterResId = if (item.imageUrl.startsWith("file:///android_asset/")) 0 else context.resources.getIdentifier(item.imageUrl, "mipmap", context.packageName)
        val hasAsset = item.imageUrl.startsWith("file:///android_asset/")
        if (hasAsset) {
            Glide.with(context).load(item.imageUrl).centerCrop().into(comparisonView.afterImageView)
        } else if (afterResId != 0) {
            Glide.with(context).load(afterResId).centerCrop().into(comparisonView.afterImageView)
        }
        // A null or blank compare URL turns comparison off. The before image is then not loaded,
        // whatever it showed before.
        if (!item.imageUrlCompare.isNullOrBlank()) {
            val beforeResId = if (item.imageUrlCompare.startsWith("file:///android_asset/")) 0 else context.resources.getIdentifier(item.imageUrlCompare, "mipmap", context.packageName)
            val hasBeforeAsset = item.imageUrlCompare.startsWith("file:///android_asset/")
            if (hasBeforeAsset) {
                Glide.with(context).load(item.imageUrlCompare).centerCrop().into(comparisonView.beforeImageView)
            } else if (beforeResId != 0) {
                Glide.with(context).load(beforeResId).centerCrop().into(comparisonView.beforeImageView)
            }
            comparisonView.setComparisonEnabled(true)
        } else {
            comparisonView.setComparisonEnabled(false)
        }
        val photographer = item.photographer
        // A non-blank name is shown with an "@" prefix; otherwise the label is removed from the
        // layout with GONE.
        if (!photographer.isNullOrBlank()) {
            binding.tvPhotographer.text = "@$photographer"
            binding.tvPhotographer.visibility = View.VISIBLE
        } else {
            binding.tvPhotographer.visibility = View.GONE
        }
    }
    override fun getItemCount(): Int = items.size
}
