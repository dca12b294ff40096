/*
 * Bottom sheet that lays out a horizontal row of device cards, one for each entry in deviceTypes.
 * Each entry's name and address are resolved through DeviceRegistry to a DeviceInfo, which
 * supplies the card's icon and title. Every card gets a ClickHandler bound to this popup and its
 * item. populateList runs from onCreate and dismisses the popup when the list is empty.
 */
package com.melravel.reefcolor.ui.components

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.callbacks2.ClickHandler
import app.callbacks2.DeviceItem
import com.lxj.xpopup.core.BottomPopupView
import com.melravel.reefcolor.MainActivityCallback
import com.melravel.reefcolor.R
import com.melravel.reefcolor.model.entity.DeviceIdentity
import com.melravel.reefcolor.model.entity.DeviceInfo
import app.device.AppUtils
import app.device.DeviceRegistry
import java.util.ArrayList

@SuppressLint("ViewConstructor")
class LightTypeSelectionPopup(
    context: Context,
    private var deviceTypes: ArrayList<DeviceItem>,
    internal val selectionListener: MainActivityCallback
) : BottomPopupView(context) {

    override fun getImplLayoutId(): Int {
        return R.layout.light_type_selection_popup
    }

    override fun onCreate() {
        populateList()
    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncation. At density 2.75, 36dp gives
     * 99.5, which becomes 99.
     */
    private fun dpToPx(dp: Int): Int {
        val scale: Float = resources.displayMetrics.density
        return (dp.toFloat() * scale + 0.5f).toInt()
    }

    private fun populateList() {
        val mContent = this.popupImplView.findViewById<LinearLayout>(R.id.llContent)!!
        val mHorizontalScrollView = this.popupImplView
            .findViewById<HorizontalScrollView>(R.id.horizontalScrollView)!!
        // Clears old cards first so a repeated call does not duplicate them.
        mContent.removeAllViews()
        // An empty list closes the popup, and the scroll view is never made visible.
        if (deviceTypes.isEmpty()) {
            dismiss()
            return
        }
        mHorizontalScrollView.visibility = View.VISIBLE
        var index = 0
        while (index < deviceTypes.size) {
            val item = deviceTypes.get(index)
            // Title and icon come from the registry's DeviceInfo, not from the item itself.
            val deviceInfo: DeviceInfo = DeviceRegistry.getDeviceInfo(DeviceIdentity.fromNameAddress(item.name, item.address))
            val itemView: View = LayoutInflater.from(getContext())
                .inflate(R.layout.device_item, null, false)
            val ivDevice = itemView.findViewById<ImageView>(R.id.ivDevice)!!
            val tvDevice = itemView.findViewById<TextView>(R.id.tvDevice)!!
            ivDevice.setImageResource(
                AppUtils.getDeviceIconRes(deviceInfo, 6)
            )
            tvDevice.setText(deviceInfo.title)
            // The click handler receives the raw item, not the resolved DeviceInfo.
            itemView.setOnClickListener(ClickHandler(0, this, item))
            // 设置item的宽度和外边距
            val params = LinearLayout.LayoutParams(
                dpToPx(104),
                dpToPx(152)
            )
            // 首个item左边距为0，其余36dp
            val marginLeft = if (index == 0) 0 else dpToPx(36)
            params.setMarginStart(marginLeft)
            itemView.layoutParams = params
            mContent.addView(itemView)
            ++index
        }
    }
}
