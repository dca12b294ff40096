/*
 * Follows the same two-step pattern for a FragmentActivity, with two modes that fill a profile.
 * Mode 1 fills one set of texts and wires primaryKey to a mode 3 instance; mode 2 fills another
 * set and wires it to a mode 0 instance. Modes 0, 3 and any other value open the permission
 * settings for list through PermissionHelper and then dismiss both popups. So whichever
 * profile-filling mode starts, its primaryKey leads to a settings step.
 */
package app.device

import androidx.fragment.app.FragmentActivity

import com.lxj.xpopup.core.BasePopupView
import com.melravel.reefcolor.DeviceProfile
import com.melravel.reefcolor.R
import com.melravel.reefcolor.ui.PermissionTipsPop
import app.device.PermissionRequester as PermissionHelper
import kotlin.Function1 as ValueCallback

import java.util.ArrayList

class FragmentPermissionAction(val activity: FragmentActivity, val list: ArrayList<String>, val popView: PermissionTipsPop, val mode: Int) : ValueCallback<Any?, Any?> {
    private fun invoke(p1: DeviceProfile) {
        p1.name = activity.getString(R.string.permission_tips_auto_connect_open_bt_btn_str)
        p1.address = activity.getString(R.string.permission_tips_auto_connect_open_bt_title)
        p1.tag = activity.getString(R.string.str_settings)
        p1.label = activity.getString(R.string.permission_tips_remain_disabled_cancel)
        p1.primaryKey = FragmentPermissionAction(activity, list, popView, 3)
        // The dismiss action here gets mode 4, but PopDismissAction handles every mode the same
        // way.
        p1.secondaryKey = PopDismissAction(popView, 4)
    }

    private fun invoke(p1: BasePopupView) {
        PermissionHelper.openSettings(activity, list)
        p1.dismiss()
        popView.dismiss()
    }

    private fun invokeBluetooth(p1: DeviceProfile) {
        p1.name = activity.getString(R.string.permission_tips_bluetooth_btn_str)
        p1.address = activity.getString(R.string.permission_tips_bluetooth_system_setting)
        p1.tag = activity.getString(R.string.str_settings)
        p1.label = activity.getString(R.string.permission_tips_remain_disabled_cancel)
        p1.primaryKey = FragmentPermissionAction(activity, list, popView, 0)
        p1.secondaryKey = PopDismissAction(popView, 0)
    }

    /**
     * Modes 1 and 2 cast the argument to DeviceProfile and every other mode casts it to
     * BasePopupView, so the caller must pass the type that matches the mode or a
     * ClassCastException is thrown.
     */
    override fun invoke(p1: Any?): Any {
        return when(mode){
            0 -> invoke(p1 as BasePopupView)
            1 -> invoke(p1 as DeviceProfile)
            2 -> invokeBluetooth(p1 as DeviceProfile)
            3 -> invoke(p1 as BasePopupView)
            else -> invoke(p1 as BasePopupView)
        }
    }

}
