/*
 * Builds the two steps of a permission prompt tied to an Activity. Mode 0 fills a DeviceProfile
 * with string resources. It sets the profile's primaryKey to a mode 1 copy of this class, which
 * opens the permission settings for list and then dismisses both popups. Its secondaryKey gets a
 * PopDismissAction that only dismisses.
 */
package app.device

import android.app.Activity

import com.lxj.xpopup.core.BasePopupView
import com.melravel.reefcolor.DeviceProfile
import com.melravel.reefcolor.R
import com.melravel.reefcolor.ui.PermissionTipsPop
import app.device.PermissionRequester as PermissionHelper
import kotlin.Function1 as ValueCallback

import java.util.ArrayList

class ActivityPermissionAction(val activity: Activity, val list: ArrayList<String>, val popView: PermissionTipsPop, val mode: Int) : ValueCallback<Any?, Any?> {
    private fun invoke(p1: DeviceProfile) {
        p1.name = activity.getString(R.string.permission_tips_camera_btn_str)
        p1.address = activity.getString(R.string.permission_tips_camera_system_setting)
        p1.tag = activity.getString(R.string.str_settings)
        p1.label = activity.getString(R.string.permission_tips_remain_disabled_cancel)
        p1.primaryKey = ActivityPermissionAction(activity, list, popView, 1)
        p1.secondaryKey = PopDismissAction(popView, 1)
    }

    private fun invoke(p1: BasePopupView) {
        PermissionHelper.openSettings(activity, list)
        p1.dismiss()
        popView.dismiss()
    }

    /**
     * Any mode other than 0 expects a BasePopupView, and an argument of the wrong type throws
     * ClassCastException.
     */
    override fun invoke(p1: Any?): Any {
        return when(mode){
            0 -> invoke(p1 as DeviceProfile)
            else -> invoke(p1 as BasePopupView)
        }
    }

}
