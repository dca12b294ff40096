/*
 * Routes view clicks to one of nine branches picked by caseIndex, casting receiver and argument to
 * the types that branch expects. The branches dismiss popups or a snackbar, throttle a callback,
 * forward adapter item clicks, cycle a device icon whose index is kept in MMKV, and open the
 * device detail screen. Case 0 hands its work to DispatchAction case 0, which is posted through
 * DispatchRunnable. The same instance keeps its case for life, so each listener serves exactly one
 * branch.
 */
package app.callbacks2

import app.device.AppUtils
import app.device.MmkvHolder
import app.ota.DispatchRunnable
import app.ui.callbacks.FilterInfo
import app.logging.RenderRegistry
import android.view.View
import com.chad.library.adapter.base.viewholder.QuickViewHolder
import com.google.android.material.snackbar.Snackbar
import com.lxj.easyadapter.MultiItemTypeAdapter
import com.lxj.easyadapter.ViewHolder
import com.melravel.reefcolor.adapter.FittingAdapter
import com.melravel.reefcolor.databinding.DeviceDetailActivityBinding
import com.melravel.reefcolor.model.InspirationItem
import com.melravel.reefcolor.model.entity.DeviceInfo
import com.melravel.reefcolor.ui.DeviceDetailActivity
import com.melravel.reefcolor.ui.InspirationDetailPopupView
import com.melravel.reefcolor.ui.components.LightTypeSelectionPopup
import com.melravel.reefcolor.ui.filter.FilterSelectionPopup
import kotlin.Function1 as ValueCallback
import kotlin.jvm.internal.Ref

/**
 * If the receiver or argument types do not match the case, the click fails with
 * ClassCastException. Any index outside 0 to 7 falls to the list adapter branch.
 */
class ClickHandler(private val caseIndex: Int, private val receiver: Any, private val argument: Any) : View.OnClickListener {
  
    override fun onClick(view: View) {
        when (caseIndex) {
             0 -> {
            val popup = receiver as LightTypeSelectionPopup
            val deviceItem = argument as DeviceItem
            // DispatchAction case 0 passes deviceItem to popup.selectionListener.
            val selectAction = DispatchAction(0, popup, deviceItem)
            popup.dismiss()
            // The selection listener is posted instead of called here, so it runs after popup.dismiss()
            // and after this click handler has returned.
            popup.post(DispatchRunnable(selectAction, 1))
        }
        
             1 -> {
                (receiver as FilterSelectionPopup).selectOriginalFilter(argument as FilterInfo)
            }
        
             2 -> {
            val currentTime = System.currentTimeMillis()
            val ref = receiver as Ref.LongRef
            // The LongRef carries the time of the last accepted click, and the callback runs only
            // if more than 2000 ms have passed since then. For example, with a last click at
            // 10000, a click at 11500 is dropped, while a click at 12001 runs and becomes the new
            // mark.
            if (currentTime - ref.element > 2000) {
                ref.element = currentTime
                (argument as ValueCallback<Any?, Any?>).invoke(view)
            }
        }
        
             3 -> {
                val holder = receiver as FittingAdapter.FittingViewHolder
                val item = holder.fittingInfo
                // Clicks on a holder with no bound fitting are ignored and nothing is logged.
                if (item != null) {
                    RenderRegistry.helper.log("Fitting item clicked: ${item.fittingName}")
                    (argument as FittingAdapter).clickHandler.invoke(item)
                }
            }
        
             // The action listener runs first, then the snackbar is dismissed.
             4 -> {
                (argument as View.OnClickListener).onClick(view); (receiver as Snackbar).dismiss()
            }
        
             5 -> {
            val deviceInfo = receiver as DeviceInfo
            // Devices without multi-image switching always get the fixed icon. Otherwise each
            // click moves to the next icon in switchableIconResList and saves that index under the
            // device address.
            val iconRes = if (!deviceInfo.supportsMultiImageSwitch) {
                AppUtils.getDeviceIconRes(deviceInfo, 6)
            } else {
                val iconList = deviceInfo.switchableIconResList
                val address = deviceInfo.address
                val size = iconList.size
                
                val currentIndex = if (size > 0 && address != null && !address.isBlank()) {
                    val mmkv = MmkvHolder.mmkvStore
                    val key = AppUtils.getDeviceImageIndexKey(address)
                    // An out-of-range stored index is clamped. For example, size 3 with a stored 5
                    // gives 2, and the next index is (2 + 1) % 3 = 0.
                    mmkv.getInt(key, 0).coerceIn(0, size - 1)
                } else {
                    0
                }
                
                val nextIndex = (currentIndex + 1) % iconList.size
                
                val addr = deviceInfo.address
                // Without a non-blank address nothing is read or saved, so every click starts from
                // index 0 and shows index 1 % size.
                if (addr != null && !addr.isBlank()) {
                    MmkvHolder.mmkvStore.putInt(AppUtils.getDeviceImageIndexKey(addr), nextIndex)
                }
                
                iconList[nextIndex]
            }
            val binding = (argument as DeviceDetailActivity).viewBinding as DeviceDetailActivityBinding
            binding.ivIcon.setImageResource(iconRes)
        }
        
             6 -> {
                val context = (receiver as QuickViewHolder).itemView.context
                // The detail screen is opened with the clicked row's context for the DeviceInfo in
                // argument.
                DeviceDetailActivity.start(context, argument as DeviceInfo, false)
            }
        
             7 -> {
                val inspirationDetailPopupView = receiver as InspirationDetailPopupView
                // The listener receives the filter name before popup.dismiss() runs.
                inspirationDetailPopupView.listener.invoke((argument as InspirationItem).filterName)
                inspirationDetailPopupView.dismiss()
            }
        
            else -> {
                val adapter = receiver as MultiItemTypeAdapter
                val viewHolder = argument as ViewHolder
                // If no item click listener is set, the click does nothing.
                if (adapter.onItemClickListener != null) {
                    val headerCount = adapter.headerViews.size
                    val adapterPosition = viewHolder.getAdapterPosition()
                    // The adapter position is shifted down by the number of header views. For example,
                    // position 3 with one header view gives 2.
                    val dataPosition = adapterPosition - headerCount

                    adapter.onItemClickListener!!.onItemClick(dataPosition)
                }
            }
        }
    }
}
