/*
 * Serves as the callback for the alert popup, with the mode picked by type. Type 0 fills a
 * DeviceProfile with three string resources and two button actions. Any other type logs out
 * through the activity's view model and closes the popup.
 */
package com.melravel.reefcolor.ui.account

import com.lxj.xpopup.core.BasePopupView
import com.melravel.reefcolor.DeviceProfile
import com.melravel.reefcolor.R

class AlertPopCallbacks(
    private val activity: UserInfoActivity,
    private val type: Int,
): (Any?) -> Unit {
    override fun invoke(p1: Any?) {
        when(type){
            0 -> {
                (p1 as DeviceProfile).let {
                    it.address = activity.getString(R.string.account_unregister_logout)
                    it.tag  = activity.getString(R.string.sign_up_confirm_yes)
                    it.label = activity.getString(R.string.sign_up_confirm_no)
                    // Any type other than 0 takes the else branch, so the primary action logs out
                    // and closes the popup.
                    it.primaryKey = AlertPopCallbacks(activity,1)
                    it.secondaryKey = { popup: Any? -> (popup as BasePopupView).dismiss() }
                }
            }
            else -> {
                var view = p1 as BasePopupView
                // Logs out before dismiss() is called on the popup.
                activity.vm.logout()
                view.dismiss()
            }
        }
    }
}
