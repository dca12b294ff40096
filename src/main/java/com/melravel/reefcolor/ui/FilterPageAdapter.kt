/*
 * Shows one detail page per inspiration filter, with previous and next filter icons as hints, a
 * translated description, tag chips, a sample pager with a thumbnail strip, and a shoot button.
 * Each bind fills the holder's own sample adapter and thumbnail adapter from the same sample list.
 * A page-change callback on the sample pager then drives the thumbnail selection. The callback is
 * replaced on every bind, and both adapters are reset to the first sample. The items list is
 * filled from outside; this adapter never notifies for it.
 */
package com.melravel.reefcolor.ui

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.chip.Chip
import com.melravel.reefcolor.R
import com.melravel.reefcolor.databinding.ItemFilterDetailPageBinding
import com.melravel.reefcolor.model.InspirationItem
import com.melravel.reefcolor.model.InspirationSample
import app.callbacks2.ClickHandler as PopupClickListener

internal class FilterPageAdapter(val popupView: InspirationDetailPopupView) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Pages in order. The bind step also reads the entries on either side of the bound one, so the
     * neighbor icons follow this list's current order.
     */
    val items = ArrayList<InspirationItem>()
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val binding = ItemFilterDetailPageBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return PageViewHolder(this, binding)
    }
    @SuppressLint("DiscouragedApi", "NotifyDataSetChanged")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewHolder = holder as PageViewHolder
        val filter = items[position]
        // Neighbor lookups use the holder's adapter position, while the page content comes from
        // the position argument.
        val filterPosition = holder.bindingAdapterPosition
        val context = holder.itemView.context
        val resources = holder.itemView.resources
        val packageName = context.packageName
        val binding = viewHolder.binding
        // getIdentifier returns 0 when no mipmap has that name. The icon view is then left as it
        // was, which on a recycled holder may be the previous filter's icon.
        val resIdIcon = resources.getIdentifier(filter.icon, "mipmap", packageName)
        if (resIdIcon != 0) {
            binding.ivCameraIcon.setImageResource(resIdIcon)
        }
        val adapter = viewHolder.adapter
        val allFilters = adapter.items
        // With three filters, page 0 hides the previous icon and page 2 hides the next one.
        // INVISIBLE rather than GONE keeps the layout from shifting.
        if (filterPosition > 0) {
            val prevFilter = allFilters[filterPosition - 1]
            val resIdPrevIcon = resources.getIdentifier(prevFilter.icon, "mipmap", packageName)
            if (resIdPrevIcon != 0) {
                binding.ivPrevFilterIcon.setImageResource(resIdPrevIcon)
                binding.ivPrevFilterIcon.visibility = View.VISIBLE
            } else {
                binding.ivPrevFilterIcon.visibility = View.INVISIBLE
            }
        } else {
            binding.ivPrevFilterIcon.visibility = View.INVISIBLE
        }
        if (filterPosition < allFilters.size - 1) {
            val nextFilter = allFilters[filterPosition + 1]
            val resIdNextIcon = resources.getIdentifier(nextFilter.icon, "mipmap", packageName)
            if (resIdNextIcon != 0) {
                binding.ivNextFilterIcon.setImageResource(resIdNextIcon)
                binding.ivNextFilterIcon.visibility = View.VISIBLE
            } else {
                binding.ivNextFilterIcon.visibility = View.INVISIBLE
            }
        } else {
            binding.ivNextFilterIcon.visibility = View.INVISIBLE
        }
        binding.tvFilterName.text = filter.displayName
        val popupView = adapter.popupView
        // A null or blank description gives an empty text. Otherwise the description is tried as a
        // string resource name, and the raw text is used when that lookup returns null.
        binding.tvDescription.text = if (!filter.description.isNullOrBlank()) popupView.getStringResourceByName(holder.itemView.context, filter.description) ?: filter.description else ""
        // Holders are reused across pages, so old chips must be removed before adding new ones, or
        // tags would pile up.
        binding.chipGroupTags.removeAllViews()
        // Each tag is looked up as a string resource name. If that fails, it is shown as "#" plus
        // the raw tag, so "reef" would read "#reef".
        filter.tags.forEach { tag ->
            val tagTranslation = popupView.getStringResourceByName(holder.itemView.context, tag) ?: "#$tag"
            val chip = Chip(holder.itemView.context).apply {
                text = tagTranslation
                isClickable = false
                isCheckable = false
                chipBackgroundColor = holder.itemView.context.getColorStateList(R.color.white_4)
                setTextColor(holder.itemView.context.getColor(R.color.white_70))
                textSize = 12f
                chipCornerRadius = resources.getDimension(R.dimen.chip_corner_radius)
            }
            binding.chipGroupTags.addView(chip)
        }
        // The pager and the thumbnail strip get the same list, so a pager index is also a valid
        // thumbnail index.
        val samples: List<InspirationSample> = filter.samples
        val sampleAdapter = viewHolder.sampleAdapter
        sampleAdapter.items.clear()
        sampleAdapter.items.addAll(samples)
        sampleAdapter.notifyDataSetChanged()
        val thumbnailAdapter = viewHolder.thumbnailAdapter
        thumbnailAdapter.items.clear()
        thumbnailAdapter.items.addAll(samples)
        // The selection is reset to 0 to match the pager, which jumps to item 0 without animation
        // further down.
        thumbnailAdapter.selectedPosition = 0
        thumbnailAdapter.notifyDataSetChanged()
        // The callback from this holder's earlier bind is removed first. Otherwise it would keep
        // firing alongside the new one.
        viewHolder.pageChangeCallback?.let {
            binding.vpSamples.unregisterOnPageChangeCallback(it)
        }
        val newCallback = object : ViewPager2.OnPageChangeCallback() {
            @SuppressLint("NotifyDataSetChanged")
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                viewHolder.thumbnailAdapter.selectedPosition = position
                viewHolder.thumbnailAdapter.notifyDataSetChanged()
            }
        }
        viewHolder.pageChangeCallback = newCallback
        binding.vpSamples.registerOnPageChangeCallback(newCallback)
        binding.vpSamples.setCurrentItem(0, false)
        // The click handler gets the code 7, the popup view and this page's filter.
        binding.btnShoot.setOnClickListener(PopupClickListener(7, popupView, filter))
    }
    override fun getItemCount(): Int = items.size
}
