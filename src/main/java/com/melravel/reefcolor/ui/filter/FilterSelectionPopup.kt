package com.melravel.reefcolor.ui.filter

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.Typeface
import android.view.View
import android.widget.SeekBar

import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.LinearLayoutManager

import com.lxj.xpopup.core.BottomPopupView
import app.camera2.CameraConfig
import app.dispatch.FilterClickListener
import app.dispatch.FilterSelectionAction
import app.device.BottomInsetPaddingListener
import app.device.dpToPx
import app.ui.callbacks.FilterInfo
import app.ui.callbacks.FilterRegistry
import app.logging.RenderRegistry
import com.melravel.reefcolor.MainActivityDispatcher
import com.melravel.reefcolor.R
import com.melravel.reefcolor.adapter.FilterAdapter
import com.melravel.reefcolor.databinding.PopupFilterSelectionBinding
import com.melravel.reefcolor.ui.reef.FilterConfig.SdkType

/**
 * This view has no (Context, AttributeSet) constructor, so it cannot be inflated from XML; the
 * lint warning about that is suppressed.
 */
@SuppressLint("ViewConstructor")
class FilterSelectionPopup(
    context: Context,
    private val filterController: CameraConfig,
    private var currentFilterName: String,
    internal val onFilterSelected: (FilterInfo) -> Unit,
    dispatcher: MainActivityDispatcher,
    internal val onPresetChanged: () -> Unit,
    internal val onFilterCleared: ((String) -> Unit)?
) : BottomPopupView(context) {

    /**
     * Deferred until first use, because the view with rootSheetLayout only exists once the layout
     * from getImplLayoutId is in place.
     */
    private val binding by lazy {
        PopupFilterSelectionBinding.bind(findViewById<View>(R.id.rootSheetLayout)!!)
    }

    private lateinit var filterAdapter: FilterAdapter
    internal var activity: Activity? = null

    // Use FilterRegistry as the only source of registered filters
    private val allFilters: List<FilterInfo> = FilterRegistry.filtersByName.values.toList()
    private val currentFilters = ArrayList<FilterInfo>() // Current filter list
    /**
     * This is replaced in onCreate() with 0 when the current filter belongs to category 0.
     */
    private var categoryIndex = 1 // Default to the camera category

    // Position the thumb progress view above the SeekBar thumb
    private fun positionThumb(bar: SeekBar?, progress: Int) {
        // A null bar does nothing.
        if (bar == null) return
        val progressWidth = bar.width - bar.paddingLeft - bar.paddingRight
        // Width is 0 before layout, so nothing is positioned then; updateIntensity posts this call
        // to run after layout for that reason.
        if (progressWidth > 0) {
            // Half the width of the SeekBar's thumb drawable
            val halfThumbWidth = (bar.thumb?.intrinsicWidth ?: 0) / 2f

            // Calculate the progress percentage
            val percent = progress / 100f

            // Range of the thumb's center inside the SeekBar
            val thumbStartX = bar.paddingLeft + halfThumbWidth // Center of thumb should start here
            // The thumb centre stays half a thumb inside each end. With paddingLeft 16,
            // progressWidth 300 and a 20px thumb, the centre runs from 26 to 306, and progress 50
            // puts it at 166.
            val thumbEndX = bar.paddingLeft + progressWidth - halfThumbWidth // Center of thumb should end here

            // Map progress to the centered thumb's movable range
            val thumbCenterX = (thumbEndX - thumbStartX) * percent + thumbStartX

            //get real coordinates
            val seekBarLocation = IntArray(2)
            // Screen coordinates of the bar and of the label's parent are subtracted to get the
            // centre relative to that parent.
            bar.getLocationOnScreen(seekBarLocation)

            val parentView = binding.thumbProgress.parent as? View
            val parentLocation = IntArray(2)
            if (parentView != null) {
                parentView.getLocationOnScreen(parentLocation)

                // Calculate desired X position of the thumb's CENTER relative to the container
                val newX = seekBarLocation[0] - parentLocation[0] + thumbCenterX

                //calculate position
                val thumbProgressView = binding.thumbProgress

                // Update the progress text in the ThumbProgressView instance
                thumbProgressView.progress = progress
                // The clamp uses the root view's width, not the parent's, and is 0 if there is no
                // root view.
                val containerWidthFromLayout = thumbProgressView.rootView?.width ?: 0
                val actualThumbWidth = thumbProgressView.thumbWidth

                // The left edge of the view moves from 0 to containerWidthFromLayout - actualThumbWidth
                val minLeftX = 0f
                // The left edge is kept within [0, root width - thumbWidth], so the label never
                // runs past either edge.
                val maxLeftX = containerWidthFromLayout - actualThumbWidth

                // The desired LEFT edge X position is newX (center) minus half the view's width
                val desiredLeftX = newX - actualThumbWidth / 2f

                // Set the clamped LEFT edge position
                thumbProgressView.x = desiredLeftX.coerceIn(minLeftX, maxLeftX)

                // Invalidate the view
                thumbProgressView.invalidate()
            }
        }
    }

    override fun getImplLayoutId(): Int = R.layout.popup_filter_selection


    /**
     * The sheet may be as wide as the whole display.
     */
    override fun getMaxWidth(): Int {
        return context.resources.displayMetrics.widthPixels
    }

    override fun onCreate() {
        //safe zone
        val safeAreaPadding = dpToPx(30)
        // 30dp is passed to BottomInsetPaddingListener as the safe-area padding.
        ViewCompat.setOnApplyWindowInsetsListener(this, BottomInsetPaddingListener(safeAreaPadding))
        // Cache the hosting Activity, if any
        activity = context as? Activity

        // Category navigation initialization - category 0 holds the LUT presets
        val selectedFilterInfo: FilterInfo? = FilterRegistry.filtersByName[currentFilterName]
        if (selectedFilterInfo != null) {
            // Any category other than 0 maps to tab 1. An unknown filter name keeps the default of
            // 1.
            categoryIndex = when (selectedFilterInfo.category) {
                0 -> 0 // LUT Preset category
                else -> 1 // Everything else belongs to category 1
            }
        }
        updateCategoryTabs(categoryIndex)
        binding.tvCategoryLutPreset.setOnClickListener { switchCategory(0) }
        binding.tvCategoryCamera.setOnClickListener { switchCategory(1) }

        // No filter button initialization - Configure the Original "no filter" option
        val originalFilter: FilterInfo? = FilterRegistry.filtersByName["Original"]
        // If no "Original" is registered, the no-filter button is hidden.
        if (originalFilter == null) {
            binding.noFilterButton.visibility = View.GONE
        } else {
            binding.noFilterButton.visibility = View.VISIBLE
            updateNoFilterBackground()

            // Handle the no filter button click
            binding.noFilterButton.setOnClickListener { selectOriginalFilter(originalFilter) }
        }

        // RecyclerView initialization, current filter display and automatic scrolling
        setupRecyclerView()

        // Inspiration button initialization (shown by default)
        binding.btnInspiration.visibility = View.VISIBLE
        binding.btnInspiration.setOnClickListener(FilterClickListener(this, 2))
    }

    // Handle the no filter button click
    internal fun selectOriginalFilter(originalFilter: FilterInfo) {
        // Clicking while "Original" is already selected does nothing.
        if (currentFilterName != "Original") {
            currentFilterName = "Original"
            binding.intensityMarker.setFilterName(currentFilterName)
            onFilterSelected(originalFilter)
            RenderRegistry.logger.d("No filter button clicked")
            // onFilterCleared gets an empty string, the same as in handleFilterSelected.
            onFilterCleared?.invoke("")

            FilterRegistry.isAdjustable("Original")

            updateIntensity("Original")
            updateIntensityDisplay("Original")

            // filterAdapter is only created in setupRecyclerView, so this check keeps the
            // click from touching it before then.
            if (::filterAdapter.isInitialized) {
                val previousSelectedPosition = filterAdapter.selectedPosition
                if (previousSelectedPosition >= 0) {
                    // Only the previously highlighted row is redrawn.
                    filterAdapter.selectedPosition = -1
                    filterAdapter.notifyItemChanged(previousSelectedPosition)
                }
            }

            updateNoFilterBackground()
        }
    }

    // Setup RecyclerView: choose adapter and load the initial list
    private fun setupRecyclerView() {
        currentFilters.clear()
        // currentFilters is kept as a copy of the list given to the adapter, so the indices found
        // by scrollToSelectedFilter match its rows.
        val fullList = getFiltersForCategory(categoryIndex)
        currentFilters.addAll(fullList)

        RenderRegistry.logger.d("setupRecyclerView: categoryIndex=$categoryIndex, filterCount=${currentFilters.size}")

        filterAdapter = FilterAdapter(
            currentFilters,
            FilterSelectionAction(this, 0),
            FilterSelectionAction(this, 1)
        )

        binding.rvFilters.layoutManager = LinearLayoutManager(
            binding.rvFilters.context,
            LinearLayoutManager.HORIZONTAL,
            false
        )
        binding.rvFilters.adapter = filterAdapter

        // Match the selection state to the current filter
        if (currentFilterName != "Original") {
            filterAdapter.setSelectedFilter(currentFilterName)
        } else {
            val previousSelectedPosition = filterAdapter.selectedPosition
            if (previousSelectedPosition >= 0) {
                filterAdapter.selectedPosition = -1
                filterAdapter.notifyItemChanged(previousSelectedPosition)
            }
        }

        updateNoFilterBackground()
        scrollToSelectedFilter()
    }

    // Retrieve the input list according to the current categoryIndex
    private fun getFiltersForCategory(index: Int): List<FilterInfo> {
        val list: List<FilterInfo> = when (index) {
            0 -> allFilters.filter { it.category == 0 } // LUT Preset
            // "Original" is left out here because it has its own button.
            1 -> allFilters.filter { it.category != 0 && it.name != "Original" } // Camera others (excluding Original)
            else -> emptyList()
        }
        RenderRegistry.logger.d("getFiltersForCategory: categoryIndex=$index, resultCount=${list.size}, allFiltersCount=${allFilters.size}")
        return list
    }

    // Scroll the RecyclerView to the currently selected filter position (if it exists in the current list)
    private fun scrollToSelectedFilter() {
        if (currentFilterName == "Original") {
            // Current filter is ORIGINAL, no need to scroll
            RenderRegistry.logger.d("Current filter is ORIGINAL (no filter), no need to scroll")
            return
        }
        // If the current filter is in the other category, the result is -1 and the list does not
        // scroll.
        val currentPosition = currentFilters.indexOfFirst { it.name == currentFilterName }
        if (currentPosition >= 0) {
            binding.rvFilters.scrollToPosition(currentPosition)
            RenderRegistry.logger.d("Scrolled to current filter position: $currentPosition")
        } else {
            RenderRegistry.logger.i("Current filter not found in current list: $currentFilterName")
        }
    }

    // Switch categories: refresh list and ensure current filter selected indicator is correct
    internal fun switchCategory(newCategoryIndex: Int) {
        // Tapping the tab that is already active does not rebuild the list.
        if (newCategoryIndex == categoryIndex) {
            RenderRegistry.logger.d("switchCategory: already at categoryIndex=$newCategoryIndex, skipping")
            return
        }

        RenderRegistry.logger.d("switchCategory: switching from $categoryIndex to $newCategoryIndex")

        categoryIndex = newCategoryIndex
        updateCategoryTabs(categoryIndex)

        val newFilterList = getFiltersForCategory(categoryIndex)
        RenderRegistry.logger.d("switchCategory: newFilterList size=${newFilterList.size}")

        // Replace the adapter's list and reset its selection
        val adapterFilters = filterAdapter.filters
        val oldSize = adapterFilters.size
        val oldSelectedPosition = filterAdapter.selectedPosition
        adapterFilters.clear()
        adapterFilters.addAll(newFilterList)
        // The selection is reset before notifyDataSetChanged, so the old index is not applied to
        // rows of the new list.
        filterAdapter.selectedPosition = -1
        RenderRegistry.logger.d("FilterAdapter.updateFilterList: oldSize=$oldSize, newSize=${newFilterList.size}, oldSelectedPosition=$oldSelectedPosition, newSelectedPosition=${filterAdapter.selectedPosition}")
        filterAdapter.notifyDataSetChanged()

        // currentFilters is refilled so that scrollToSelectedFilter searches the same list the
        // adapter shows.
        currentFilters.clear()
        currentFilters.addAll(newFilterList)

        val currentFilterInNewList = newFilterList.firstOrNull { it.name == currentFilterName }
        if (currentFilterInNewList != null) {
            RenderRegistry.logger.d("switchCategory: current filter in new list, keeping selection: $currentFilterName")
            filterAdapter.setSelectedFilter(currentFilterName)
            FilterRegistry.isAdjustable(currentFilterName)
        } else {
            RenderRegistry.logger.d("switchCategory: current filter not in new list, clearing selection")
            val previousSelectedPosition = filterAdapter.selectedPosition
            if (previousSelectedPosition >= 0) {
                filterAdapter.selectedPosition = -1
                filterAdapter.notifyItemChanged(previousSelectedPosition)
            }
        }

        updateNoFilterBackground()
        scrollToSelectedFilter()
    }

    // Select a filter by name, switching to the category that holds it
    fun updateSelectedFilter(filterName: String) {
        // Passing the name that is already current does nothing.
        if (currentFilterName == filterName) return
        currentFilterName = filterName
        val filterInfo: FilterInfo? = FilterRegistry.filtersByName[filterName]
        if (filterInfo != null && filterName != "Original") {
            // The category is chosen from sdkType, so the list holding the filter is loaded before
            // selectFilter runs.
            val isLutFilter = filterInfo.sdk == SdkType.LUT
            val isLutCategory = categoryIndex == 0
            if (isLutFilter && !isLutCategory) {
                switchCategory(0)
            } else if (!isLutFilter && isLutCategory) {
                switchCategory(1)
            }
        }
        // This requires filterAdapter, which means onCreate() must have run first.
        filterAdapter.setSelectedFilter(filterName)
        binding.intensityMarker.setFilterName(currentFilterName)
        scrollToSelectedFilter()
        updateIntensityDisplay(filterName)
        FilterRegistry.isAdjustable(filterName)
        updateNoFilterBackground()
        RenderRegistry.logger.d("Updated selected filter to: $filterName")
    }

    // Handle filter selection: 1. Update current filter name 2. Notify external listener 3. Update UI (seekbar/marker/background)
    internal fun handleFilterSelected(selectedFilter: FilterInfo) {
        val previousFilter: String = selectedFilter.name
        // The name is stored before onFilterSelected, so updateNoFilterBackground sees the new
        // selection.
        currentFilterName = previousFilter
        binding.intensityMarker.setFilterName(currentFilterName)
        onFilterSelected(selectedFilter)
        RenderRegistry.logger.d("Filter selected: $previousFilter")
        updateNoFilterBackground()
        onFilterCleared?.invoke("")

        FilterRegistry.isAdjustable(previousFilter)

        updateIntensity(previousFilter)
        updateIntensityDisplay(previousFilter)
    }

    // Update the tab highlight and font style according to the current category
    private fun updateCategoryTabs(index: Int) {
        // Both tabs are reset first. An index other than 0 or 1 leaves both unselected.
        val selectedColor = context.getColor(R.color.category_tab_selected)
        val unselectedColor = context.getColor(R.color.category_tab_unselected)
        val regularTypeface = Typeface.create("sans-serif", Typeface.NORMAL)
        val boldTypeface = Typeface.create("sans-serif-medium", Typeface.BOLD)

        // Set all tabs to unselected first
        binding.tvCategoryLutPreset.setTextColor(unselectedColor)
        binding.tvCategoryLutPreset.typeface = regularTypeface
        binding.tvCategoryCamera.setTextColor(unselectedColor)
        binding.tvCategoryCamera.typeface = regularTypeface

        // Set the tab under the current category to selected
        when (index) {
            0 -> {
                binding.tvCategoryLutPreset.setTextColor(selectedColor)
                binding.tvCategoryLutPreset.typeface = boldTypeface
            }

            1 -> {
                binding.tvCategoryCamera.setTextColor(selectedColor)
                binding.tvCategoryCamera.typeface = boldTypeface
            }
        }
    }

    // Update slider and marker based on the current filter's intensity
    private fun updateIntensity(filterName: String) {
        val intensity = FilterRegistry.getIntensity(filterName)
        // toInt truncates, so intensity 0.555 becomes 55.
        val intensityPercent = (intensity * 100).toInt()
        binding.seekbarIntensity.progress = intensityPercent
        binding.intensityMarker.setProgress(intensityPercent)
        // Position the thumb once the SeekBar has been laid out
        binding.seekbarIntensity.post {
            positionThumb(binding.seekbarIntensity, intensityPercent)
        }
        RenderRegistry.logger.d("updateIntensity for: $filterName with intensity: $intensity")
    }

    // updateIntensityDisplay
    private fun updateIntensityDisplay(filterName: String) {
        val intensity = FilterRegistry.getIntensity(filterName)
        val intensityPercent = (intensity * 100).toInt()
        binding.tvIntensityDisplay.text = "$intensityPercent%"
    }

    // Update the background style of the No Filter button to reflect whether Original is selected
    private fun updateNoFilterBackground() {
        val bgRes = if (currentFilterName == "Original") R.drawable.bg_no_filter_button_active
            else R.drawable.bg_no_filter_button_inactive
        binding.noFilterButton.background =
            ContextCompat.getDrawable(binding.noFilterButton.context, bgRes)
    }
}
