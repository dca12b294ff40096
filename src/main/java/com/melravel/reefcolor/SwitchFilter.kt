/*
 * Switches the camera filter after cancelling and awaiting any earlier switch job. It waits 50 ms,
 * stops the live-photo encoder, adjusts the photo ratio when the filter restricts it, persists the
 * name and refreshes the filter UI and popups, then applies the filter to the preview.
 * previousRatioBeforeRestrictedFilter holds the ratio in use before the first restricted filter,
 * or -1 when none is held. A later switch to a filter that supports the current ratio restores it.
 * Cancellation while suspended is caught and logged.
 */
package com.melravel.reefcolor

import app.device.MmkvHolder
import app.ui.callbacks.FilterRegistry
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import app.logging.Logger2

/**
 * 延迟切换滤镜，同时取消之前的切换操作
 */
suspend fun MainActivity.switchFilter(switchJob: Job?, name: String) {
    // If this call is cancelled during cancelAndJoin or the delay, control lands in the catch
    // below and the filter stays unchanged.
    try {
        // 1. 取消之前的延迟任务（如果有）
        switchJob?.cancelAndJoin()

        // 2. 执行新的切换任务
        delay(50) // 等待一小段时间

        // 在不可取消的上下文中停止视频编码器
        withContext(NonCancellable) {
            // NonCancellable lets the stop finish even if this switch is cancelled while it runs.
            cameraDomainFacade.recordFeature.livePhotoConfig.stopAndCleanupAwait()
        }

        // 3. 实际执行切换的逻辑
        Logger2.helper.debug("switchFilter: executing delayed filter switch to $name")
        val cameraApi = cameraSettings
        val currentRatio = cameraApi.getPhotoRatioType()
        Logger2.helper.tag("MainActivity")
        Logger2.helper.debug("switchFilter $name currentRatio = $currentRatio previousRatioBeforeRestrictedFilter = $previousRatioBeforeRestrictedFilter")

        val isRatioSupported: Boolean

        // For an unsupported ratio, switch to the filter's first supported ratio and remember the
        // ratio in use before any restricted filter so it can be restored.
        if (!FilterRegistry.supportsRatio(currentRatio, name)) {

            val supportedRatios = FilterRegistry.getSupportedRatios(name)
            if (supportedRatios.isNotEmpty()) {
                val fallbackRatio = supportedRatios.first()
                // Only the first restricted filter records the ratio, so a chain of restricted
                // filters still returns to the original one.
                if (previousRatioBeforeRestrictedFilter == -1) previousRatioBeforeRestrictedFilter = currentRatio
                changePhotoRatio(
                    fallbackRatio, applyAndroidRatio = false
                )
            }
            // If no supported ratios are listed, the ratio stays unchanged and the switch still
            // counts as unsupported.
            isRatioSupported = false
        } else {
            isRatioSupported = true
        }
        currentFilterName = name
        // 持久化滤镜名称
        MmkvHolder.mmkvStore.encode("current_filter_name", name)
        refreshFilterEntry()
        refreshFilterIndicator()
        refreshIntensityEntry()
        // The ratio is read again after any fallback change, so the layout matches the ratio now
        // set.
        updateRatioLayout(cameraApi.getPhotoRatioType())

        // 同步更新滤镜选择弹窗
        filterSelectionPopup?.updateSelectedFilter(name)

        // 根据弹窗显示状态更新弹窗UI
        if (zoomIntensityPopup?.isShow() == true) {
            // An open intensity popup follows the new filter if it is adjustable; otherwise the
            // popup is closed.
            if (FilterRegistry.isAdjustable(name)) {
                zoomIntensityPopup?.applyFilterName(name)
                zoomIntensityPopup?.updateIntensityForFilter(name)
                Logger2.helper.debug("switchFilter: Updated intensity popup for filter $name")
            } else {
                closeFilterIntensityPopup()
                Logger2.helper.debug("switchFilter: Hiding intensity popup, filter $name doesn't support intensity adjustment")
            }
        }
        onFilterChanged(name)

        binding.previewView.queueEvent(CameraErrorTask(name, this, 1))

        // Example: from ratio 1, a filter supporting only 3 stores 1 and sets 3. A later filter
        // that supports 3 restores 1 and resets the field to -1.
        if (isRatioSupported && previousRatioBeforeRestrictedFilter != -1) {
            // 切换滤镜后恢复到原先比例
            val originalRatio = previousRatioBeforeRestrictedFilter

            changePhotoRatio(
                originalRatio, applyAndroidRatio = true
            )
            // 恢复后重置旧状态
            previousRatioBeforeRestrictedFilter = -1
        }
        applyFilterForMode(name, currentCaptureMode, true)
        syncPreviewStatusFeedback()

    } catch (e: CancellationException) {
        Logger2.helper.debug("switchFilter: filter switch to $name was cancelled")
    }
}
