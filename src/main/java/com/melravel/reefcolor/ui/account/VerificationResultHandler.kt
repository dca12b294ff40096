/*
 * Handles a verification outcome chosen by kind. Kinds 0 to 2 expect a Unit result, show a fixed
 * toast message and finish the activity. Any other kind expects a Throwable and leaves the
 * activity open.
 */
package com.melravel.reefcolor.ui.account

import com.melravel.reefcolor.R
import app.device.AppUtils as ToastUtils

class VerificationResultHandler(
    private val activity: VerificationActivity,
    private val kind: Int,
) : (Any?) -> Any {
    override fun invoke(p1: Any?): Any {
        val kind = kind
        val activity = activity
        when (kind) {
            0 -> {
                // The cast throws ClassCastException on any non-Unit argument, so kinds 0 to 2
                // must only receive Unit.
                p1 as Unit
                ToastUtils.showErrorToastRes(R.string.msg_network_error)
                activity.finish()
            }

            1 -> {
                p1 as Unit
                ToastUtils.showErrorToastRes(R.string.msg_verify_success)
                activity.finish()
            }

            2 -> {
                p1 as Unit
                ToastUtils.showErrorToastRes(R.string.msg_email_sent)
                activity.finish()
            }

            else -> {
                // In this branch, anything that is not a Throwable fails the cast.
                p1 as Throwable
                ToastUtils.showInfoToast(getErrorMessage(activity, p1))
                // The activity is not finished here, unlike kinds 0 to 2.
                activity.viewModel.clearVerifyCodeEvent.postValue(Unit)
            }
        }
        // Every kind returns Unit.
        return Unit
    }
}
