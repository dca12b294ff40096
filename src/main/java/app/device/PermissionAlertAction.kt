/*
 * Runs the permission prompt steps for MainActivity. Mode 0 fills a DeviceProfile with string
 * resources and points primaryKey at a mode 1 copy of this class and secondaryKey at a mode 2
 * PopDismissAction.
 */
package app.device

import com.lxj.xpopup.core.BasePopupView
import com.melravel.reefcolor.DeviceProfile
import com.melravel.reefcolor.MainActivity
import com.melravel.reefcolor.R
import com.melravel.reefcolor.ui.PermissionTipsPop
import app.device.PermissionRequester as PermissionHelper
import kotlin.Function1 as ValueCallback

import java.util.ArrayList

class PermissionAlertAction(val activity: MainActivity, val list: ArrayList<String>, val popView: PermissionTipsPop, val mode: Int) : ValueCallback<Any?, Any?> {
    private fun invoke(p1: DeviceProfile) {
        p1.name = activity.getString(R.string.permission_tips_remain_disabled_connect)
        p1.address = activity.getString(R.string.permission_tips_open_setting)
        p1.tag = activity.getString(R.string.str_settings)
        p1.label = activity.getString(R.string.permission_tips_remain_disabled_cancel)
        // The new instance shares activity, list and popView, so the settings step targets the
        // same permissions and closes the same tips popup.
        p1.primaryKey = PermissionAlertAction(activity, list, popView, 1)
        p1.secondaryKey = PopDismissAction(popView,2)
    }

    private fun invoke(p1: BasePopupView) {
        // Opens settings first, then calls dismiss() on both popups.
        PermissionHelper.openSettings(activity, list)
        p1.dismiss()
        popView.dismiss()
    }

    /**
     * Any mode other than 0 is treated as the settings step, and its argument must be a
     * BasePopupView.
     */
    override fun invoke(p1: Any?): Any {
        return when(mode){
            0 -> invoke(p1 as DeviceProfile)
            else -> invoke(p1 as BasePopupView)
        }
    }
}
