/*
 * Provides zero-argument actions for the user info screen, with the action picked by type. Type 0
 * finishes the activity. Type 1 builds an AlertPop whose content is set up by AlertPopCallbacks in
 * mode 0, then shows it with the PopupInfo options. Any other type opens DeleteAccountActivity.
 */
package com.melravel.reefcolor.ui.account

import android.content.Intent
import com.melravel.reefcolor.AlertPop
import com.lxj.xpopup.core.PopupInfo

class UserInfoActions(
    private val activity: UserInfoActivity,
    private val type: Int,
) : () -> Unit{
    override fun invoke() {
        when(type){
            0 -> {
                activity.finish()
            }
            1 -> {
                if (activity != null) {
                    val pop = AlertPop(
                        activity,
                        AlertPopCallbacks(activity,0)
                    )
                    pop.context
                    // Popup display options
                    val info = PopupInfo()
                    // Pressing back or touching outside the popup closes it.
                    info.isDismissOnBackPressed = true
                    info.isDismissOnTouchOutside = true
                    info.autoDismiss = true
                    info.atView = null
                    info.hasShadowBg = true
                    info.isRequestFocus = true
                    info.hasStatusBar = true
                    info.isDarkTheme = false
                    info.hasNavigationBar = true
                    // The options are assigned before show() so the popup is displayed with them.
                    pop.popupInfo = info
                    pop.show()
                }
            }
            else -> {
                activity!!.startActivity(Intent(activity, DeleteAccountActivity::class.java))
            }
        }
    }
}
