/*
 * Splash click handler. Action 0 stores true under KEY_FIRST, opens MainActivity and finishes the
 * splash; any other action only finishes it.
 */
package com.melravel.reefcolor

import android.content.Intent
import android.view.View

import app.device.MmkvHolder

class SplashClickHandler (private val activity: SplashActivity,
    private val action: Int
) : (View) -> Unit {
    override fun invoke(it: View) {
        if (action == 0) {
            MmkvHolder.mmkvStore.encode("KEY_FIRST", true)
            activity.startActivity(Intent(activity, MainActivity::class.java))
            activity.finish()
        } else {
            activity.finish()
        }
    }
}
