/*
 * Runs the permission prompt steps for a Fragment. Mode 0 fills a DeviceProfile and wires
 * primaryKey to a mode 1 instance and secondaryKey to a PopDismissAction. The mode 1 step looks up
 * an activity from the fragment's context. If one is found, it opens settings through
 * PermissionHelper; otherwise it builds the settings intents itself and starts the first one that
 * succeeds.
 */
package app.device

import android.app.Activity
import android.content.Intent

import androidx.fragment.app.Fragment

import com.lxj.xpopup.core.BasePopupView
import com.melravel.reefcolor.DeviceProfile
import com.melravel.reefcolor.R
import com.melravel.reefcolor.ui.PermissionTipsPop
import app.device.PermissionRequester as PermissionHelper
import kotlin.Function1 as ValueCallback
import permission.IntentUtils

import java.util.ArrayList

class FragmentSettingsAction(val fragment: Fragment, val list: ArrayList<String>, val popView: PermissionTipsPop, val mode: Int) : ValueCallback<Any?, Any?> {
    private fun invoke(p1: DeviceProfile) {
        p1.name = fragment.getString(R.string.permission_tips_notification_btn_str)
        p1.address = fragment.getString(R.string.permission_tips_notification_system_setting)
        p1.tag = fragment.getString(R.string.str_settings)
        p1.label = fragment.getString(R.string.permission_tips_remain_disabled_cancel)
        p1.primaryKey = FragmentSettingsAction(fragment, list, popView, 1)
        p1.secondaryKey = PopDismissAction(popView, 3)
    }

    /**
     * Both popups get dismiss() whether or not a settings screen was started.
     */
    private fun invoke(p1: BasePopupView) {
        // requireContext throws if the fragment is not attached, so this step has to run while it
        // is.
        val context = fragment.requireContext()
        val activity = IntentUtils.findActivity(context)
        if (activity != null) {
            PermissionHelper.openSettings(activity, list)
            p1.dismiss()
            popView.dismiss()
            return
        }
        // No hosting activity: start the first resolvable settings intent directly
        val intentsList = IntentUtils.getSettingIntents(context, list, true)
        // Drops the intents that no activity can handle; for example, three intents with two
        // unresolvable ones leave one to try.
        intentsList.removeIf {
            !IntentUtils.canResolve(context, it)
        }
        // The default intent is used only when filtering left the list empty, and it is not
        // checked with canResolve itself.
        val intent: Intent? = if (intentsList.isEmpty()) {
            IntentUtils.getDefaultSettingIntent()
        } else {
            null
        }
        if (intent != null) {
            intentsList.add(intent)
        }
        for (intent2 in intentsList) {
            if (intent2 == null) {
                break
            } else {
                try {
                    // Only a context that is not an Activity gets the extra flag before
                    // startActivity.
                    if (context !is Activity) {
                        intent2.addFlags(268435456)
                    }
                    context.startActivity(intent2)
                    break
                } catch (e: Exception) {
                    // A failed start is logged and the loop goes on to the next intent; the first
                    // start that returns normally ends the loop.
                    e.printStackTrace()
                }
            }
        }
        p1.dismiss()
        popView.dismiss()
    }

    override fun invoke(p1: Any?): Any {
        return when(mode){
            0 -> invoke(p1 as DeviceProfile)
            else -> invoke(p1 as BasePopupView)
        }
    }
}
