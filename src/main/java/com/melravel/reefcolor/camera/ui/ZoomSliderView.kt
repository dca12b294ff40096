/*
 * Horizontal zoom ruler around a HorizontalWheelView. Drags on the wheel flow through
 * onValueChanged into currentZoom and onZoomChanged. Camera state comes in through setCurrentZoom,
 * setZoomRange and setCustomMarks. minZoom and maxZoom are shared bounds: setCustomMarks and
 * setZoomRange replace them, and setCurrentZoom clamps against them, so the range or marks should
 * be set before a zoom value is synced.
 */
package com.melravel.reefcolor.camera.ui

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.FrameLayout
import app.device.dpToPx
import app.camera3.CameraLensInfo
import app.logging.RenderRegistry
import kotlin.math.abs
import kotlin.math.round

/**
 * 缩放滑块视图
 * 支持自定义刻度尺（根据各镜头的倍率生成）
 */
class ZoomSliderView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    
    private val wheelView: HorizontalWheelView
    /**
     * Field initializers run before init, so these defaults are the range the wheel is first
     * given.
     */
    internal var minZoom = 0.5f  // 扩展范围以包含超广角(0.5x)
    internal var maxZoom = 15.0f  // 扩展范围
    internal var currentZoom = 1.0f
    
    // 回调
    var onZoomChanged: ((Float) -> Unit)? = null
    
    init {
        // 设置背景
        setBackgroundColor(Color.parseColor("#66000000"))
        
        // 立即设置 clipChildren 和 clipToPadding
        clipChildren = false
        clipToPadding = false
        
        // 创建 WheelView
        wheelView = HorizontalWheelView(context, attrs, defStyleAttr).apply {
            // The label keeps one decimal below 9.95 (9.94 gives "9.9x") and drops it from there
            // up, so 9.96 shows "10x" rather than "10.0x".
            layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                dpToPx(64)
            )
            
            // 设置范围
            setRange(minZoom, maxZoom, step = 0.1f, hourInterval = 0.5f)
            
            // 值格式化
            valueFormatter = { value ->
                if (value < 9.95f) "%.1fx".format(value)
                else "%.0fx".format(value)
            }
            
            onValueChanged = { value, _ ->
                currentZoom = value
                onZoomChanged?.invoke(value)
            }
        }
        
        addView(wheelView)
    }
    
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // The three touch overrides only log the event and return the default handling.
        RenderRegistry.helper.log("ZoomSliderView dispatchTouchEvent: action=${ev.action}, x=${ev.x}, y=${ev.y}")
        return super.dispatchTouchEvent(ev)
    }
    
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        RenderRegistry.helper.log("ZoomSliderView onInterceptTouchEvent: action=${ev.action}")
        return super.onInterceptTouchEvent(ev)
    }
    
    override fun onTouchEvent(event: MotionEvent): Boolean {
        RenderRegistry.helper.log("ZoomSliderView onTouchEvent: action=${event.action}")
        return super.onTouchEvent(event)
    }
    
    /**
     * 设置当前缩放值（外部同步）
     */
    fun setCurrentZoom(zoom: Float) {
        // The value is clamped twice, first to the fixed 0.5–15 span and then to the current
        // bounds, so 20 with bounds 0.5–10 becomes 15, then 10; coerceIn throws if minZoom exceeds
        // maxZoom.
        val clampedZoom = zoom.coerceIn(0.5f, 15.0f)
            .coerceIn(minZoom, maxZoom)
        
        // Changes of 0.01 or less are ignored, so resending the value the wheel already reported
        // does not move it.
        if (abs(currentZoom - clampedZoom) > 0.01f) {
            currentZoom = clampedZoom
            wheelView.setValueSilently(clampedZoom)
        }
    }
    
    /**
     * 设置自定义刻度尺（根据所有摄像头的zoomRatio）
     * 包括：每个镜头的最小、最大倍率及其zoomRatio
     */
    fun setCustomMarks(lenses: List<CameraLensInfo>) {
        // With no lenses, the marks and bounds stay as they were.
        if (lenses.isEmpty()) return
        
        // 收集所有关键倍率
        val customMarks = mutableListOf<Float>()
        val mainMarks = mutableListOf<Float>()  // 显示数字的主刻度
        
        // 计算整体范围（需要先收集范围用于生成刻度）
        val minRatio = lenses.minOf { it.minZoomRatio }
        val maxRatio = lenses.maxOf { it.maxZoomRatio }
        
        // 先根据范围生成基础刻度点（每隔固定间隔）
        var current = minRatio
        // The 0.001 slack lets float drift still reach maxRatio, and the step is chosen from the
        // unrounded current: 0.1 steps below 2, then 0.2, 0.5 past 10 and 1.0 past 20.
        while (current <= maxRatio + 0.001f) {  // 允许微小误差
            // Rounding keeps one decimal and hides accumulated error, so 0.70000005 becomes 0.7.
            val rounded = round(10 * current) / 10f  // 保留1位小数
            customMarks.add(rounded)
            
            // 确定下一个刻度步长（根据当前倍率级别）
            current += when {
                current < 2f -> 0.1f    // 0.5-2x: 每隔0.1
                current < 10f -> 0.2f   // 2-10x: 每隔0.2
                current < 20f -> 0.5f   // 10-20x: 每隔0.5
                else -> 1.0f            // 20x+: 每隔1.0
            }
        }
        
        // 再添加所有镜头的关键点（确保这些特殊倍率也在刻度中）
        lenses.forEach { camera ->
            val minRatio = round(camera.minZoomRatio * 10) / 10f
            val maxRatio = round(camera.maxZoomRatio * 10) / 10f
            val zoomRatio = round(camera.zoomRatio * 10) / 10f
            
            // 添加到刻度列表（保留1位小数）
            customMarks.add(minRatio)
            customMarks.add(maxRatio)
            customMarks.add(zoomRatio)
            
            // 主刻度显示数字
            mainMarks.add(minRatio)
            // Only each lens's min and max become labelled main marks; its zoomRatio is a plain
            // tick.
            mainMarks.add(maxRatio)
        }
        
        // 排序并去重
        val finalMarks = customMarks.distinct().sorted()
        val finalMainMarks = mainMarks.distinct().sorted()
        
        RenderRegistry.helper.log("Generated ${finalMarks.size} custom zoom marks, ${finalMainMarks.size} main marks")
        
        // 应用到WheelView
        wheelView.setCustomMarks(finalMarks)
        wheelView.setMainMarkValues(finalMainMarks)
        
        // 更新缩放范围
        minZoom = finalMarks.first()
        // The sorted ends become the bounds that setCurrentZoom clamps to.
        maxZoom = finalMarks.last()
    }
    
    /**
     * 设置缩放范围
     */
    fun setZoomRange(minZoomRatio: Float, maxZoomRatio: Float, currentZoomRatio: Float) {
        // The bounds are stored before setCurrentZoom runs, so it clamps currentZoomRatio to the
        // new range.
        minZoom = minZoomRatio
        maxZoom = maxZoomRatio
        wheelView.setRange(minZoomRatio, maxZoomRatio, step = 0.1f, hourInterval = 0.5f)
        setCurrentZoom(currentZoomRatio)
    }
}
