package com.melravel.reefcolor

import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.interfaces.SimpleCallback

import com.melravel.reefcolor.domain.usecase.FirmwareUpdateUseCase as FirmwareState
import app.firmware.FirmwareUpdateRunnable
import app.logging.RenderRegistry

/**
 * The target's type depends on kind: 0 and 1 expect MainActivity, and any other value expects
 * FirmwareState. A mismatched target throws ClassCastException.
 */
class DismissTask (private val target: Any,
    private val kind: Int
) : SimpleCallback() {

    override fun onDismiss(popupView: BasePopupView?) {
        if (kind == 0) {
            (target as MainActivity).apply {
                isSettingsPopupShowing = false
                settingsPopup = null
                // Restore the level indicator only if it was hidden for the popup and is enabled
                if (levelIndicatorHiddenForPopup && cameraDomainFacade.levelIndicator.isEnabled) {
                    binding.levelIndicator.setForceHidden(false)
                }
                // Cleared unconditionally so the next popup starts from a hidden-flag of false.
                levelIndicatorHiddenForPopup = false
            }
        } else if (kind == 1) {
            (target as MainActivity).mainViewModel.setAppUpdateDialogShowing(false)
        } else {
            (target as FirmwareState).apply {
                // popupShowing drops at once; the other reset runs after popupDelayMillis through
                // FirmwareUpdateRunnable kind 3.
                popupShowing = false
                RenderRegistry.helper.debug("Firmware update popup dismissed")
                // 延迟重置标志位,而不是立即重置
                handler.postDelayed(
                    FirmwareUpdateRunnable(this, 3),
                    popupDelayMillis
                )
            }
        }
    }
}
