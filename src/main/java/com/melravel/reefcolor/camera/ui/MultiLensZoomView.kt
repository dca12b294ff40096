/*
 * Lays out one round zoom button per camera lens in a horizontal row, keeps one of them
 * highlighted for the current zoom ratio, and passes lens and ratio choices to the zoom use case.
 * setupLenses must run first: it builds the buttons, works out the overall zoom range and picks
 * the starting lens, and the use case must be set before taps or slider changes can switch lenses.
 * updateCurrentZoom is the feedback path, moving the highlight to the lens whose range holds the
 * reported ratio. Slider mode swaps the button row for the slider plus a single non-clickable
 * button showing the clamped ratio.
 */
package com.melravel.reefcolor.camera.ui

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout
import app.camera3.CameraLensInfo
import com.airbnb.lottie.LottieAnimationView
import com.melravel.reefcolor.camera.domain.usecase.MultiLensZoomUseCase
import app.device.dpToPx
import kotlin.math.abs
import kotlin.math.min
import kotlin.math.roundToInt
import app.logging.RenderRegistry

/**
 * Multi-lens zoom view
 * Displays a zoom button for each camera lens (0.6x, 1x, 2x, etc.) and highlights the lens matching the current zoom
 */
class MultiLensZoomView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : LinearLayout(context, attrs, defStyle) {

    // MARK: - Properties
    
    private var lottieComponent: LottieAnimationView? = null
    /**
     * Created lazily by getBaseButton and only shown in slider mode; it stays null until slider
     * mode, or a zoom update in slider mode, first needs it.
     */
    private var baseButton: ZoomLensButton? = null
    private var sliderMode = false
    /**
     * Down-event coordinates that the move handler measures the gesture distance from.
     */
    private var touchStartX = 0f
    private var touchStartY = 0f
    /**
     * Set once a move passes the horizontal slide test, so later moves of the same gesture are not
     * tested again; cleared on each down event.
     */
    private var slideDetected = false
    /**
     * Minimum horizontal travel in pixels, converted from 7 dp, before a move counts as a slide.
     */
    private val touchSlop = dpToPx(7).toFloat()
    
    private var useCase: MultiLensZoomUseCase? = null
    
    var onLensChanged: ((CameraLensInfo) -> Unit)? = null
    
    /**
     * Index-aligned with lenses: button i belongs to lens i, which selection and display updates
     * rely on.
     */
    internal val lensButtons = mutableListOf<ZoomLensButton>()
    private val sliderView = ZoomSliderView(context).apply {
            visibility = View.GONE
            // Called with the ratio the slider reports. If the use case maps it to a lens, that
            // lens is selected and switched to at its default ratio. Otherwise the view stays on
            // the current lens but asks the use case to apply the slider's ratio unchanged.
            onZoomChanged = { zoomRatio ->
                // 滑动条拖动结束后，检查是否在镜头范围内
                // 如果在，匹配更接近的镜头按钮；如果不在，回到上一个镜头按钮
                val matchedLens = useCase?.findLensForZoom(zoomRatio)

                if (matchedLens != null) {
                    // 在某个镜头范围内，切换到对应镜头
                    val lensIndex = lenses.indexOf(matchedLens)
                    // A lens missing from lenses gives -1, which selectLens rejects, so nothing
                    // happens in that case.
                    if (lensIndex != selectedIndex) {
                        selectLens(lensIndex, true)
                    }
                } else {
                    // 不在任何镜头范围内，切换回上一个镜头，但保持滑动的zoom ratio
                    val previousLensIndex = selectedIndex
                    // -1 means nothing has been selected since the last setupLenses.
                    if (previousLensIndex != -1 && previousLensIndex < lenses.size) {
                        val previousLens = lenses[previousLensIndex]
                        RenderRegistry.helper.debug("Slide ended outside lens range, switching back to previous lens: ${previousLens.displayName}, keeping zoom ratio: ${zoomRatio}x")
                        useCase?.switchToLens(previousLens, zoomRatio)
                    } else {
                        // 如果没有上一个镜头，选择第一个镜头
                        val firstLens = lenses.firstOrNull()
                        if (firstLens != null) {
                            RenderRegistry.helper.debug("Slide ended outside lens range, no previous lens, using first lens: ${firstLens.displayName}, keeping zoom ratio: ${zoomRatio}x")
                            // Falls back to lens 0 at its default ratio; the slider's ratio is not
                            // applied here.
                            selectLens(0, true)
                        }
                    }
                }
            }
        }
    
    /**
     * Lenses from the last setupLenses; selectedIndex indexes both this list and lensButtons, with
     * -1 for no selection.
     */
    private var lenses = listOf<CameraLensInfo>()
    private var selectedIndex = -1
    /**
     * Cleared by setZoomEnabled(false) or by an empty lens list; while false, selectLens ignores
     * every call and horizontal moves are not intercepted.
     */
    private var zoomEnabled = true
    
    // Virtual zoom range system
    private var minZoom = 1.0f
    /**
     * After setupLenses, minZoom and maxZoom span the lowest minimum and the highest maximum
     * across all lenses; the base button's ratio is clamped to them.
     */
    private var maxZoom = 10.0f

    /**
     * Falls back to minZoom when no use case is set or its flow value is null.
     */
    private val currentZoomRatio: Float
        get() = useCase?.zoomRatioFlow?.value ?: minZoom
    
    private val mainHandler = Handler(Looper.getMainLooper())
    
    // MARK: - Initialization

    init {
      setOrientation(HORIZONTAL)
      // Turning off child clipping lets a selected button, drawn at 1.2x scale, extend past its
      // layout bounds.
      setClipChildren(false)
      setClipToPadding(false)
      // Consume taps on the empty area of the view
      setOnClickListener { }
        
        // 添加 sliderView 到视图层级
        addView(sliderView, LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.WRAP_CONTENT
        ))
    }

  /**
   * Creates the base button on the first call and inserts it at index 0, ahead of the slider and
   * lens buttons; it is disabled and not clickable, so it only shows a ratio. Every call also
   * re-centres the row horizontally.
   */
  fun getBaseButton(): ZoomLensButton? {
      if (baseButton == null) {
            baseButton = ZoomLensButton(context).apply {
                isClickable = false
                isEnabled = false
                alpha = 1.0f  // 滑动条模式下保持正常透明度
            }
            val layoutParams = LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
            ).apply {
                weight = 0f
            }
            addView(baseButton!!, 0, layoutParams)
        }
            
      setGravity(Gravity.CENTER_HORIZONTAL)
      return baseButton
    }
    
    // MARK: - Public Methods
    
  fun selectLens(index: Int, withAnimation: Boolean = false) {
        // Rejects out-of-range indexes, including -1 from a failed lookup, and all calls while
        // zoom is disabled.
        if (!zoomEnabled || index < 0 || index >= lensButtons.size) {
            return
        }
        
      val lens = lenses.getOrNull(index)
            ?: return
        
        // Update button states
      if (selectedIndex >= 0) {
            // Deselect the old button before selecting the new one; if index equals selectedIndex,
            // the same button ends up selected.
            lensButtons[selectedIndex].setSelected(false, animated = false)
        }
        lensButtons[index].setSelected(true, animated = false)
        
        selectedIndex = index
        
        // Switch to the selected lens
        if (withAnimation) {
            // Only the true branch asks the camera to change, at the lens default ratio. False
            // updates the highlight alone, which the tap handler relies on before it picks its own
            // ratio.
            useCase?.switchToLens(lens, lens.zoomRatio)
            RenderRegistry.helper.debug("Selected lens: ${lens.displayName} with zoom ${lens.zoomRatio}x (no animation)")
        }
    }
    
    /**
     * 设置是否显示滑动条模式
     */
    fun setSliderMode(enable: Boolean) {
        // Repeated calls with the current mode return early.
        if (sliderMode == enable) return
        
        sliderMode = enable
        
        if (enable) {
            // 隐藏工具条按钮，显示 baseButton
            lensButtons.forEach { it.visibility = View.GONE }
            sliderView.visibility = View.VISIBLE
            val baseButton = getBaseButton()
            baseButton?.let { button ->
                // baseButton 显示限制在虚拟zoom范围内的当前zoom ratio
                val virtualZoomRatio = (useCase?.zoomRatioFlow?.value ?: 1.0f).coerceIn(minZoom, maxZoom)
                button.setZoomRatio(virtualZoomRatio, selected = true)
                button.visibility = View.VISIBLE
            }
        } else {
            baseButton?.visibility = View.GONE
            sliderView.visibility = View.GONE
            lensButtons.forEach { it.visibility = View.VISIBLE }
        }
    }
    
    /**
     * 更新当前缩放值
     * 根据 zoom ratio 范围切换正在使用的镜头
     */
    fun updateCurrentZoom(ratio: Float, lens: CameraLensInfo?) {
        val logger = RenderRegistry.helper
        
        // 在滑动过程中，根据zoom ratio范围切换镜头
        // 找到包含当前zoom ratio的镜头；没有则取范围边界最接近的镜头
        val activeButtonIndex = if (lenses.isNotEmpty()) {
            // Picks the first lens whose inclusive range holds the ratio, so a ratio on a shared
            // boundary goes to the earlier lens, e.g. 1.0 with ranges 0.5–1.0 and 1.0–2.0 picks
            // index 0.
            val containingIndex = lenses.indexOfFirst { l ->
                logger.debug("Checking lens ${l.displayName} for zoom ${ratio}x (${l.minZoomRatio}-${l.maxZoomRatio})")
                ratio in l.minZoomRatio..l.maxZoomRatio
            }
            if (containingIndex != -1) {
                containingIndex
            } else {
                // No range holds the ratio, so the lens with the closest range end is picked. With
                // ranges 0.5–1.0, 1.0–2.0 and 2.0–10.0, a ratio of 12 gives distances 11, 10 and
                // 2, so index 2; the strict comparison keeps the earlier lens on ties.
                var nearestIndex = 0
                var nearestDistance = Float.MAX_VALUE
                lenses.forEachIndexed { index, l ->
                    val distance = min(abs(ratio - l.minZoomRatio), abs(ratio - l.maxZoomRatio))
                    if (distance < nearestDistance) {
                        nearestIndex = index
                        nearestDistance = distance
                    }
                }
                nearestIndex
            }
        } else {
            -1
        }
        
        logger.debug("updateCurrentZoom called with ratio: ${ratio}x, lens: ${lens?.displayName}  activeButtonIndex:${activeButtonIndex} currentSelectedIndex:${selectedIndex}")
        
        // 如果匹配到的镜头索引与当前选中的镜头不同，自动切换镜头
        if (activeButtonIndex != -1 && activeButtonIndex != selectedIndex) {
            val previousIndex = selectedIndex
            
            // 取消之前镜头按钮的选中状态
            if (previousIndex >= 0 && previousIndex < lensButtons.size) {
                lensButtons[previousIndex].setSelected(false, animated = false)
            }
            
            // 更新选中索引
            selectedIndex = activeButtonIndex
            
            // 设置新镜头按钮为选中状态
            if (activeButtonIndex >= 0 && activeButtonIndex < lensButtons.size) {
                lensButtons[activeButtonIndex].setSelected(true, animated = false)
            }
            
            logger.debug("Active lens switched to index $activeButtonIndex for zoom ${ratio}x")
        }
        
        // 更新所有镜头按钮的显示值
        // 选中的镜头按钮：显示限制在该镜头范围内的zoom ratio
        // 未选中的镜头按钮：显示各自镜头的zoom ratio
        lensButtons.forEachIndexed { index, button ->
            if (index < lenses.size) {
                val lensInfo = lenses[index]
                val isSelected = index == selectedIndex
                
                if (isSelected) {
                    // 选中的镜头按钮：显示限制在镜头范围内的zoom ratio，必须高亮
                    val displayRatio = ratio.coerceIn(lensInfo.minZoomRatio, lensInfo.maxZoomRatio)
                    button.setZoomRatio(displayRatio, selected = true)
                    logger.debug("Button $index (${lensInfo.displayName}): selected=true, zoom=${ratio}, range=${lensInfo.minZoomRatio}-${lensInfo.maxZoomRatio}")
                } else {
                    // 未选中的镜头按钮：显示各自镜头的zoom ratio（如0.6, 1x, 2x, 10x等）
                    button.setZoomRatio(lensInfo.zoomRatio, selected = false)
                    logger.debug("Button $index (${lensInfo.displayName}): selected=false, zoom=${lensInfo.zoomRatio}, range=${lensInfo.minZoomRatio}-${lensInfo.maxZoomRatio}")
                }
            }
        }
        
        // 滑动条模式下更新 baseButton
        if (sliderMode) {
            // In slider mode the base button mirrors the ratio clamped to the overall range, and
            // is created here if slider mode has not made it yet.
            var baseButton = baseButton
            if (baseButton == null) {
                baseButton = getBaseButton()
            }

            // baseButton 显示限制在虚拟zoom范围内的zoom ratio
          val virtualZoomRatio = ratio.coerceIn(minZoom, maxZoom)
            baseButton?.setZoomRatio(virtualZoomRatio, selected = true)
        }
    }
    
    /**
     * 获取当前选中的镜头信息
     */
    fun getCurrentSelectedLens(): CameraLensInfo? {
        // Null when nothing is selected.
        return if (selectedIndex >= 0 && selectedIndex < lenses.size) {
            lenses[selectedIndex]
        } else {
            null
        }
    }
    
    // MARK: - Touch Handling
    
  override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        val action = ev.action
        val logger = RenderRegistry.helper
        logger.debug("MultiLensZoomView onInterceptTouchEvent: action=${action}, isSliderMode=false")
        
        when (action) {
            // Only records the start point; returning the parent's result still lets the lens
            // buttons receive taps.
            MotionEvent.ACTION_DOWN -> {
                touchStartX = ev.x
                touchStartY = ev.y
                slideDetected = false
                // 不要在 ACTION_DOWN 时返回 true，让子视图（按钮）有机会处理点击事件
                // 这样按钮的点击事件就能正常触发
                return super.onInterceptTouchEvent(ev)
            }
            MotionEvent.ACTION_MOVE -> {
                if (!slideDetected) {
                    val dx = abs(ev.x - touchStartX)
                    val dy = abs(ev.y - touchStartY)
                    
                    // Check if this is a horizontal slide gesture
                    if (dx > touchSlop && dx > dy * 0.5f && zoomEnabled) {
                        logger.debug("MultiLensZoomView: slide detected, showing slider")
                        slideDetected = true
                        // 开始拦截事件
                        return true
                    }
                }
                // 否则，让子视图有机会处理
                return super.onInterceptTouchEvent(ev)
            }
        }
        
        return super.onInterceptTouchEvent(ev)
    }
    
  override fun onTouchEvent(event: MotionEvent): Boolean {
        return super.onTouchEvent(event)
    }
    
    // MARK: - Configuration
    
    fun setMultiLensZoomUseCase(useCase: MultiLensZoomUseCase) {
        this.useCase = useCase
    }
    
    /**
     * Also dims every existing lens button to half opacity while disabled.
     */
    fun setZoomEnabled(enabled: Boolean) {
        zoomEnabled = enabled
        lensButtons.forEach { button ->
            button.setEnabled(enabled)
            button.alpha = if (enabled) 1.0f else 0.5f
        }
        RenderRegistry.helper.debug("Zoom enabled: $enabled")
    }
    
    fun setZoomVisible(visible: Boolean) {
        // INVISIBLE keeps the row's space in the layout, unlike GONE.
        visibility = if (visible) View.VISIBLE else View.INVISIBLE
        RenderRegistry.helper.debug("Zoom visibility: ${if (visible) "VISIBLE" else "INVISIBLE"}")
    }
    
    // MARK: - Lens Setup
    
    fun setupLenses(lenses: List<CameraLensInfo>) {
        // Replaces any previous set: old buttons leave the layout and the selection resets before
        // anything new is built.
        this.lenses = lenses
        val buttons = lensButtons
      buttons.forEach { removeView(it) }
        lensButtons.clear()
        selectedIndex = -1
        
        // An empty list hides the view and disables zoom, leaving no buttons.
        if (lenses.isEmpty()) {
            visibility = View.INVISIBLE
            zoomEnabled = false
            RenderRegistry.helper.debug("Setup lenses: empty list, hiding zoom view")
            return
        }
        
        RenderRegistry.helper.debug("Setup lenses: ${lenses.size} lenses, keeping zoom view state")
        
        // Calculate virtual zoom ratio range
      minZoom = lenses.minOfOrNull { it.minZoomRatio } ?: 0.5f
      // The fallbacks cannot apply here because the list is non-empty.
      maxZoom = lenses.maxOfOrNull { it.maxZoomRatio } ?: 15f
        
        // Round to one decimal
        minZoom = (minZoom * 10).roundToInt() / 10f
        maxZoom = (maxZoom * 10).roundToInt() / 10f

        RenderRegistry.helper.debug("Virtual lens range: ${minZoom}x - ${maxZoom}x")
        
        // Log detailed lens information
        lenses.forEachIndexed { index, lens ->
            RenderRegistry.helper.debug("Lens $index (${lens.displayName}): minZoom=${lens.minZoomRatio}x, maxZoom=${lens.maxZoomRatio}x, defaultZoom=${lens.zoomRatio}x")
        }
        
        // Create lens buttons with horizontal spacing
        lenses.forEachIndexed { index, lens ->
            val lensButton = ZoomLensButton(context).apply {
                setZoomRatio((lens.zoomRatio), selected = false)
                // Tapping the highlighted lens asks the use case for 1.0 on that lens. Tapping
                // another first moves the highlight, then keeps the current ratio if the lens
                // range holds it or else uses the lens default; e.g. at 1.5, a 1.0–2.0 lens keeps
                // 1.5 and a 2.0–10.0 lens with default 2 gets 2. With no known ratio the highlight
                // moves but no switch is sent.
                onZoomButtonClicked = ZoomLensClick@{ _ ->
                    // Check if this lens is currently selected
                    val isCurrentlySelected = (index == selectedIndex)
                    
                    if (isCurrentlySelected) {
                        // If clicking on the currently selected lens, switch to 1.0x zoom
                        val targetZoomRatio = 1.0f
                        RenderRegistry.helper.debug("Clicking on selected lens button: ${lens.displayName}, switching to 1.0x zoom")
                        useCase?.switchToLens(lens, targetZoomRatio)
                        return@ZoomLensClick
                    }
                    
                    // Otherwise, select the lens
                    selectLens(index, withAnimation = false)
                    val currentZoomRatio = useCase?.zoomRatioFlow?.value ?: return@ZoomLensClick
                    
                    // Check if current zoom ratio is within lens range
                    val isWithinRange = currentZoomRatio >= lens.minZoomRatio && currentZoomRatio <= lens.maxZoomRatio
                    
                    val targetZoomRatio = if (isWithinRange) {
                        // Keep current zoom ratio
                        currentZoomRatio
                    } else {
                        // Set default zoom ratio
                        lens.zoomRatio
                    }
                    
                    RenderRegistry.helper.debug("Switching to lens: ${lens.displayName}, zoom: ${targetZoomRatio}x (current: ${currentZoomRatio}x, within range: $isWithinRange)")
                    
                    useCase?.switchToLens(lens, targetZoomRatio)
                }
            }
            
            // Add with left margin of 16.dpToPx() except for first item
            val layoutParams = LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
            )
            if (index > 0) {
                // Every button after the first gets a 16 dp left gap.
                layoutParams.leftMargin = dpToPx(16)
            }
            
          addView(lensButton, layoutParams)
            lensButtons.add(lensButton)
        }
        
        // Default to main camera
        val mainIndex = lenses.indexOfFirst { it.isMainCamera }
          .takeIf { it != -1 } ?: 0
        // Starts on the first lens flagged as main camera, or on lens 0; withAnimation false only
        // sets the highlight, so no switch is sent at setup.
        selectLens(mainIndex, withAnimation = false)
        
        // 更新 sliderView 的自定义刻度
        sliderView.setCustomMarks(lenses)

        RenderRegistry.helper.debug("Setup ${lenses.size} camera lenses with virtual range ${minZoom}x-${maxZoom}x")
    }
}
