/*
 * Routes RegisterActivity events by mode. Mode 0 opens VerificationActivity with the scene
 * "register". Mode 1 toasts getErrorMessage for the Throwable. Any other mode calls
 * finishIfLoggedIn.
 */
package com.melravel.reefcolor.ui.account

import android.content.Intent
import app.device.AppUtils

class RegisterEventHandler(private val activity: RegisterActivity, private val mode: Int) :
    (Any?) -> Any {
    override fun invoke(value: Any?): Any {
        when (mode) {
            0 -> {
                // The cast throws if anything but an Int arrives; the number itself goes unused.
                value as Int
                val intent = Intent(activity, VerificationActivity::class.java)
                intent.putExtra("extra_scene", "register")
                activity.startActivity(intent)
            }
            1 -> {
                val throwable = value as Throwable
                AppUtils.showInfoToast(getErrorMessage(activity, throwable))
            }
            else -> {
                value as Unit
                activity.finishIfLoggedIn("EventCenter")
            }
        }
        return Unit
    }
}
