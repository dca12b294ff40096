/*
 * Reacts to a login outcome fixed at construction: kind 0 toasts a resource string and finishes
 * the activity, other kinds expect a Throwable value.
 */
package com.melravel.reefcolor.ui.account

import app.device.AppUtils

// kind 0: login succeeded, otherwise: the value is the failure
class LoginResultHandler(
  other: LoginActivity,
  delegate: Int
) : Function1<Any?, Unit> {
  private val activity = other
  private val kind = delegate
  override fun invoke(value: Any?) {
    when (kind) {
      0 -> {
        AppUtils.showErrorToastRes(2131951961)
        activity.finish()
      }

      else -> AppUtils.showInfoToast(getErrorMessage(activity, value as Throwable))
    }
  }
}
