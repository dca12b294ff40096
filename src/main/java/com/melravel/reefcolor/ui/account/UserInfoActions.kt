package com.melravel.reefcolor.ui.account

import android.content.Intent
import com.melravel.reefcolor.AlertPop

/**
 * The type picks the action: 0 finishes the activity, 1 shows the logout confirmation, and any
 * other value opens DeleteAccountActivity.
 */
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
                    val info = x1.e()
                    info.a = true
                    info.b = true
                    info.c = true
                    info.e = null
                    info.f = true
                    info.g = true
                    info.j = true
                    info.k = false
                    info.l = true
                    pop.h_2 = info
                    pop.p()
                }
            }
            else -> {
                activity!!.startActivity(Intent(activity, DeleteAccountActivity::class.java))
            }
        }
    }
}
