/*
 * A bottom popup for one filter name shows either a horizontal list of fitting options or an
 * intensity slider, chosen by FilterRegistry.hasRatioRestriction. onCreate binds the layout and
 * makes that choice, and applyFilterName makes it again when the filter changes. In slider mode,
 * the intensity comes from CameraConfig.getIntensity, is scaled to a whole percent, and is pushed
 * to the seekbar, the marker and the bubble text; seekbar changes go to an IntensitySeekListener
 * that is given the popup and the binding. Each UI step goes through the nullable binding, so
 * calls made before onCreate do nothing. Dismissing the popup invokes dismissCallback.
 */
package com.melravel.reefcolor.ui.filter

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.Rect
import android.util.TypedValue
import android.view.View
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lxj.xpopup.core.BottomPopupView
import com.melravel.reefcolor.AppUtils
import com.melravel.reefcolor.R
import com.melravel.reefcolor.adapter.FittingAdapter
import com.melravel.reefcolor.databinding.FilterIntensityPopupBinding
import app.callbacks.ActionDispatcher
import app.camera2.CameraConfig
import app.device.BottomInsetPaddingListener
import app.device.dpToPx
import app.dispatch.CallbackTask
import app.dispatch.DispatchTask
import app.dispatch.IntensitySeekListener
import app.logging.RenderRegistry as AppLogger
import app.ui.callbacks.FilterRegistry

/**
 * 滤镜强度设置底部弹窗
 */
@SuppressLint("ViewConstructor")
class FilterIntensityPopup(
    context: Context,
    val filterController: CameraConfig,
    var currentFilterName: String,
    val filterProvider: ((String, Float) -> Unit)?,
    val dismissCallback: (() -> Unit)?,
    val fittingProvider: ((String, String) -> Unit)?
) : BottomPopupView(context) {

    /**
     * Stays null until onCreate binds popupImplView, and each method reaches views through safe
     * calls on it.
     */
    var binding: FilterIntensityPopupBinding? = null

    /**
     * Created on the first setupFittingList call and reused after that, so later filter switches
     * refill the same adapter rather than adding another layout manager or item decoration.
     */
    var fittingAdapter: FittingAdapter? = null

    override fun getImplLayoutId(): Int = R.layout.filter_intensity_popup

    /**
     * The popup may grow to the full screen width in pixels.
     */
    override fun getMaxWidth(): Int = context.resources.displayMetrics.widthPixels

    override fun onCreate() {
        AppLogger.d("FilterIntensityPopup: onCreate called")
        // Bottom window insets are handled by a BottomInsetPaddingListener built from 30dp
        // converted to pixels.
        ViewCompat.setOnApplyWindowInsetsListener(this, BottomInsetPaddingListener(dpToPx(30)))
        val activity = context as? Activity
        binding = FilterIntensityPopupBinding.bind(popupImplView)

        binding?.tvFilterNameTitle?.text = FilterRegistry.getDisplayName(context, currentFilterName)

        // 根据滤镜类型直接显示相应的功能区
        val shouldShowFitting = FilterRegistry.hasRatioRestriction(currentFilterName)
        AppLogger.d("FilterIntensityPopup: binding initialized, popupImplView=${popupImplView != null} shouldShowFitting=$shouldShowFitting")
        
        // The modes are exclusive: ratio-restricted filters get only the fitting list, and all
        // others get only the intensity controls.
        if (shouldShowFitting) {
            // 显示适配列表
            setupFittingList()
            binding?.intensityButton?.visibility = View.GONE
            binding?.sliderArea?.visibility = View.GONE
        } else {
            // 显示强度设置
            binding?.fittingLabelButton?.visibility = View.GONE
            setupIntensityButton()
            setupIntensitySlider()
            binding?.rvFittingList?.visibility = View.GONE
            
            // 如果是可调节滤镜，显示slider_area
            if (FilterRegistry.isAdjustable(currentFilterName)) {
                binding?.sliderArea?.visibility = View.VISIBLE
            }
            // This runs for every filter in this branch, even when the slider stays hidden;
            // applyFilterName, by contrast, loads values only for adjustable filters.
            updateIntensityForFilter(currentFilterName)
        }
        AppLogger.d("FilterIntensityPopup: onCreate completed")
    }

    override fun onDismiss() {
        super.onDismiss()
        AppLogger.d("FilterIntensityPopup: onDismiss called")
        // The external callback runs after the base class has finished its dismiss handling.
        dismissCallback?.invoke()
    }
    
    override fun onShow() {
        super.onShow()
        AppLogger.d("FilterIntensityPopup: onShow called, isShow=$isShow")
    }

    fun setupFittingList() {
        binding?.run {
            // 显示适配按钮
            fittingLabelButton.visibility = View.VISIBLE
            rvFittingList.visibility = View.VISIBLE

            // 确保适配按钮在顶层（在rv_fitting_list之上）
            fittingLabelButton.bringToFront()
            // 调整z-index确保按钮在上层
            fittingLabelButton.elevation = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 2f, AppUtils.getAppContext().resources.displayMetrics
            )
            rvFittingList.elevation = 0f

            // A filter with no ratios entry is treated like one with an empty list: both fitting
            // views are hidden and the adapter is left untouched.
            val availableRatios = FilterRegistry.ratiosByFilter[currentFilterName] ?: emptyList<Any?>()
            if (availableRatios.isEmpty()) {
                AppLogger.w("No fitting options available for filter: $currentFilterName")
                // 隐藏适配按钮和列表
                fittingLabelButton.visibility = View.GONE
                rvFittingList.visibility = View.GONE
                return
            }

            // mapNotNull drops ratio keys that have no icon entry, so the shown list can be
            // shorter than availableRatios.
            val fittingItems = availableRatios.mapNotNull { FilterRegistry.iconByFilter[it] }

            if (fittingAdapter == null) {
                // 创建FittingInfo列表传递给adapter
                val fittingInfoList = availableRatios.mapNotNull { ratioKey ->
                    FilterRegistry.iconByFilter[ratioKey]
                }

                fittingAdapter = FittingAdapter(
                    ArrayList(fittingInfoList),
                    ActionDispatcher(this@FilterIntensityPopup, 1)
                )
                // 横向排列
                rvFittingList.layoutManager = LinearLayoutManager(
                    context, LinearLayoutManager.HORIZONTAL, false
                )
                rvFittingList.adapter = fittingAdapter

                // 添加左侧对齐（首项靠最左），其他项左边距 16dp
                rvFittingList.addItemDecoration(object : RecyclerView.ItemDecoration() {
                    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                        val position = parent.getChildAdapterPosition(view)
                        // Only the first item sits flush left, so positions 0, 1 and 2 get left
                        // offsets of 0, 16dp and 16dp, and the right offset is always 0.
                        outRect.left = if (position == 0) 0 else dpToPx(16)
                        outRect.right = 0
                    }
                })
            } else {
                fittingAdapter?.run {
                    val newFittings = fittingItems
                    val currentFittings = fittings
                    // The adapter's own list is refilled in place, which is why a full
                    // notifyDataSetChanged follows.
                    currentFittings.clear()
                    currentFittings.addAll(newFittings)
                    @Suppress("NotifyDataSetChanged")
                    notifyDataSetChanged()
                }
            }

            // 恢复当前选中状态
            val currentSelected = FilterRegistry.getBorderResource(currentFilterName)
            // The selection is restored in both the create and the refill path, using the border
            // resource for the current filter.
            fittingAdapter?.setSelectedKey(currentSelected)
        }
    }

    fun setupIntensityButton() {
        binding?.run {
            // 根据滤镜类型控制强度按钮的显示/隐藏
            val isAdjustable = FilterRegistry.isAdjustable(currentFilterName)
            intensityButton.visibility = if (isAdjustable) View.VISIBLE else View.GONE

            // 点击不执行任何操作
            intensityButton.setOnClickListener { }
        }
    }

    fun setupIntensitySlider() {
        binding?.run {
            // 根据滤镜类型控制 slider_area 的显示/隐藏
            val isAdjustable = FilterRegistry.isAdjustable(currentFilterName)
            if (!isAdjustable) {
                // A non-adjustable filter returns here, before any seekbar listener is attached.
                sliderArea.visibility = View.GONE
                return
            }

            intensityMarkerNew.useRedGradient = true
            
            // 强度设置变化监听
            seekbarIntensityNew.setOnSeekBarChangeListener(IntensitySeekListener(this@FilterIntensityPopup, this))

            // The CallbackTask is queued on the seekbar's UI-thread message queue, so it runs
            // after the current call returns rather than immediately.
            seekbarIntensityNew.post(CallbackTask(0, this@FilterIntensityPopup, this))
        }
    }

    fun applyFilterName(filterName: String) {
        // Passing the name that is already current does nothing, so it does not reload the
        // intensity either.
        if (currentFilterName != filterName) {
            currentFilterName = filterName
            binding?.let {
                it.tvFilterNameTitle.text = FilterRegistry.getDisplayName(context, currentFilterName)

                // 根据新滤镜类型更新显示
                val shouldShowFitting = FilterRegistry.hasRatioRestriction(filterName)
                if (shouldShowFitting) {
                    setupFittingList()
                    binding?.intensityButton?.visibility = View.GONE
                    binding?.sliderArea?.visibility = View.GONE
                } else {
                    setupIntensityButton()
                    setupIntensitySlider()
                    binding?.fittingLabelButton?.visibility = View.GONE
                    binding?.rvFittingList?.visibility = View.GONE
                    // For non-adjustable filters, both intensity views are explicitly hidden here,
                    // in case an earlier filter had shown them.
                    if (FilterRegistry.isAdjustable(filterName)) {
                        updateIntensityForFilter(filterName)
                        binding?.sliderArea?.visibility = View.VISIBLE
                    } else {
                        binding?.intensityButton?.visibility = View.GONE
                        binding?.sliderArea?.visibility = View.GONE
                    }
                }
            }
        }
    }


    /**
     * 根据当前滤镜类型更新强度显示
     */
    fun updateIntensityForFilter(filterName: String) {
        binding?.run {
            // 使用获取到的强度值更新UI
            val intensityValue = (filterController.getIntensity(filterName) * 100).toInt()
            
            // 更新UI
            seekbarIntensityNew.progress = intensityValue
            // The seekbar, the marker and the bubble all receive the same integer, which keeps the
            // three in step.
            intensityMarkerNew.setProgress(intensityValue)
            intensityMarkerNew.setFilterName(filterName)
            updateIntensityBubble(intensityValue)
        }
    }

    /**
     * 更新强度气泡
     */
    fun updateIntensityBubble(progress: Int) {
        binding?.run {
            // A progress of 75 is shown as "75%".
            tvIntensityBubble.text = "$progress%"
            // The DispatchTask gets the binding, the popup, the progress and 0, and is posted so
            // it runs after the bubble text has been set.
            seekbarIntensityNew.post(DispatchTask(this, this@FilterIntensityPopup, progress, 0))
        }
    }
}
