/*
 * Shows the FilterInfo list as rows and highlights the row whose index equals selectedPosition.
 * onBindViewHolder passes that comparison to FilterViewHolder.bind, which sets the background, the
 * setting icon, the preview transparency and the badge. It also attaches a FilterClickListener.
 * setSelectedFilter finds a filter by name, moves selectedPosition and notifies the old and new
 * rows so that RecyclerView binds them again.
 */
package com.melravel.reefcolor.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.dispatch.FilterSelectionAction
import app.logging.RenderRegistry
import app.ui.callbacks.FilterInfo
import app.ui.callbacks.FilterRegistry
import com.melravel.reefcolor.R
import com.melravel.reefcolor.databinding.ItemFilterBinding
import ui.filter.FilterClickListener

/**
 * 滤镜列表适配器
 */
class FilterAdapter(
    val filters: ArrayList<FilterInfo>, val clickHandler: FilterSelectionAction,
    val previewHandler: FilterSelectionAction
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Index into filters. It is changed only through setSelectedFilter and is not checked against
     * the list size here.
     */
    var selectedPosition = 0 // 默认选中第一项

    override fun getItemCount(): Int = filters.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val binding = ItemFilterBinding.inflate(inflater, parent, false)
        return FilterViewHolder(binding)
    }

    /**
     * The cast holds because onCreateViewHolder only ever creates FilterViewHolder instances.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as FilterViewHolder).bind(filters[position], position == selectedPosition)
    }

    inner class FilterViewHolder(val binding: ItemFilterBinding) :
        RecyclerView.ViewHolder(binding.root) {

        /**
         * Remembers the item last bound to this recycled holder.
         */
        var filter: FilterInfo? = null

        fun bind(filter: FilterInfo, isSelected: Boolean) {
            this.filter = filter

            // 设置滤镜名称和图标
            binding.tvFilterName.text = filter.name
            binding.ivFilterPreview.setImageResource(filter.icon)

            // Every branch sets the background, the icon visibility and the alpha, so a recycled
            // row never keeps the previous row's look. A selected adjustable filter always shows
            // the setting icon at 0.2 alpha. A non-adjustable one does so only when ratiosByFilter
            // has a non-empty entry for its name; otherwise its icon stays hidden at full alpha.
            if (isSelected) {
                binding.root.background =
                    ContextCompat.getDrawable(binding.root.context, R.drawable.bg_filter_selected)
                if (!FilterRegistry.isAdjustable(filter.name)) {
                    val ratios = FilterRegistry.ratiosByFilter[filter.name]
                    if (ratios != null && ratios.isNotEmpty()) {
                        binding.ivSettingIcon.visibility = View.VISIBLE
                        binding.ivFilterPreview.alpha = 0.2f
                    } else {
                        binding.ivSettingIcon.visibility = View.GONE
                        binding.ivFilterPreview.alpha = 1f
                    }
                } else {
                    binding.ivSettingIcon.visibility = View.VISIBLE
                    binding.ivFilterPreview.alpha = 0.2f
                }
            } else {
                binding.root.background =
                    ContextCompat.getDrawable(binding.root.context, R.drawable.bg_filter_unselected)
                binding.ivSettingIcon.visibility = View.GONE
                binding.ivFilterPreview.alpha = 1f
            }

            // 处理Dive滤镜标签
            if (filter.name == "Dive") {
                binding.specialBadgeContainer.visibility = View.VISIBLE
            } else {
                binding.specialBadgeContainer.visibility = View.GONE
            }

            // 设置点击事件
            binding.root.setOnClickListener(null)
            // The listener captures isSelected as it was at bind time. Each bind replaces it, so
            // the value stays current only because selection changes rebind the affected rows.
            binding.root.setOnClickListener(
                FilterClickListener(
                    this,
                    filter, this@FilterAdapter, isSelected
                )
            )
        }
    }

    /**
     * 选择指定滤镜
     * @param filterName 滤镜名称
     */
    fun setSelectedFilter(filterName: String) {
        // Matches on name. With duplicate names the first match wins, and with no match the result
        // is -1.
        val newPosition = filters.indexOfFirst { it.name == filterName }
        RenderRegistry.helper.log("FilterAdapter.setSelectedFilter: filterName=$filterName, newPosition=$newPosition, currentSelectedPosition=$selectedPosition")
        if (newPosition != -1) {
            // For example, moving from position 2 to a filter at 5 notifies row 2 and then row 5.
            // Reselecting the current filter notifies that row once.
            val previousSelectedPosition = selectedPosition
            selectedPosition = newPosition

            // 更新之前的选中项
            if (previousSelectedPosition in 0 until itemCount && previousSelectedPosition != newPosition) {
                notifyItemChanged(previousSelectedPosition)
            }

            // 更新新的选中项
            if (selectedPosition in 0 until itemCount) {
                notifyItemChanged(selectedPosition)
            }
        } else {
            // An unknown name leaves selectedPosition and every row unchanged.
            RenderRegistry.helper.warn("FilterAdapter.setSelectedFilter: Filter $filterName not found in list")
        }
    }
}
