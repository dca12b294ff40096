/*
 * Shows the FittingInfo list as icon rows and tracks the selection by fitting name in selectedKey
 * rather than by index. Any row whose fittingName equals selectedKey binds with the selected
 * background. setSelectedKey stores the new key and then notifies the rows that held the previous
 * key and the new key. Each bind installs a ClickHandler built from this holder and the adapter.
 */
package com.melravel.reefcolor.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.callbacks.ActionDispatcher
import app.callbacks2.ClickHandler
import app.ui.callbacks.FittingInfo
import com.melravel.reefcolor.R
import com.melravel.reefcolor.databinding.ItemFittingSelectionBinding

/**
 * 切片列表适配器
 */
class FittingAdapter(
    val fittings: ArrayList<FittingInfo>,
    val clickHandler: ActionDispatcher
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The JVM setter is renamed because the default name would clash with the
     * setSelectedKey(String) function below. A null key means no row is selected.
     */
    @set:JvmName("assignSelectedKey")
    var selectedKey: String? = null

    override fun getItemCount(): Int = fittings.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val binding = ItemFittingSelectionBinding.inflate(inflater, parent, false)
        return FittingViewHolder(binding)
    }

    /**
     * If several fittings share one name, every one of them renders as selected.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as FittingViewHolder).bind(fittings[position], fittings[position].fittingName == selectedKey)
    }

    inner class FittingViewHolder(val binding: ItemFittingSelectionBinding) :
        RecyclerView.ViewHolder(binding.root) {

        var fittingInfo: FittingInfo? = null

        fun bind(fittingInfo: FittingInfo, isSelected: Boolean) {
            this.fittingInfo = fittingInfo

            // 设置插片图标
            binding.ivFittingPreview.setImageResource(fittingInfo.resourceId)

            if (isSelected) {
                binding.fittingItemBg.background =
                    ContextCompat.getDrawable(binding.root.context, R.drawable.bg_fitting_selected)
            } else {
                binding.fittingItemBg.background =
                    ContextCompat.getDrawable(binding.root.context, R.drawable.bg_fitting_unselected)
            }

            // The label is hidden on every bind.
            binding.tvFittingLabel.visibility = View.GONE

            // 设置点击事件
            binding.root.setOnClickListener(
                ClickHandler(
                    3,
                    this, this@FittingAdapter
                )
            )
        }
    }

    /**
     * 设置插片
     * @param fittingKey 插片名称
     */
    fun setSelectedKey(fittingKey: String) {
        // The old key has to be read before it is overwritten, so its row can be redrawn
        // unselected.
        val previousSelectedKey = selectedKey
        selectedKey = fittingKey

        // This is -1 when the old key was null or is not in the list, and then no notify is made
        // for it. Reselecting the same key notifies the same row twice.
        var previousSelectedPosition =
            fittings.indexOfFirst { it.fittingName == previousSelectedKey }

        val newPosition =
            fittings.indexOfFirst { it.fittingName == fittingKey }
        // 更新之前的选中项
        if (previousSelectedPosition >= 0) {
            notifyItemChanged(previousSelectedPosition)
        }

        // 更新新的选中项
        if (newPosition >= 0) {
            notifyItemChanged(newPosition)
        }
    }

}
