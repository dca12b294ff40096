/*
 * Bottom sheet explaining zoom light multi-control. Its content text formats the zoom light name
 * into a guide string. The enable and disable buttons each get their own ZoomGuideClickHandler,
 * and onFirstShow fires only on this instance's first show.
 */
package com.melravel.reefcolor.ui.components

import android.annotation.SuppressLint
import app.callbacks2.ZoomGuideClickHandler
import com.lxj.xpopup.core.BottomPopupView
import com.melravel.reefcolor.MainActivity
import com.melravel.reefcolor.R
import com.melravel.reefcolor.databinding.PopupZoomLightMultiControlGuideBinding
import app.device.AppUtils
import app.device.AppUtils.Companion.setOnSafeClickListener

@SuppressLint("ViewConstructor")
class ZoomLightMultiControlGuidePopup(
    context: MainActivity,
    val onEnableClick: () -> Unit,
    val onFirstShow: () -> Unit
) : BottomPopupView(context) {
    /**
     * Created on first access from onCreate(), not at construction.
     */
    private val binding by lazy { PopupZoomLightMultiControlGuideBinding.bind(implView) }
    /**
     * Guards onFirstShow so it fires once per popup instance even if onShow() runs again.
     */
    var shown = false

    override fun getImplLayoutId(): Int {
        return R.layout.popup_zoom_light_multi_control_guide
    }

    override fun onCreate() {
        binding.tvContent.text = context.getString(R.string.zoom_light_multi_control_guide_content, context.getString(R.string.zoom_light))
        // Both buttons use the safe-click listener from AppUtils, distinguished by index 0 and 1.
        binding.btnEnable.setOnSafeClickListener(ZoomGuideClickHandler(this, 0))
        binding.btnDisable.setOnSafeClickListener(ZoomGuideClickHandler(this, 1))
    }

    override fun onShow() {
        // The super call runs before the first-show check, so base popup handling finishes before
        // onFirstShow.
        super.onShow()
        if (!shown) {
            shown = true
            onFirstShow.invoke()
        }
    }
}
