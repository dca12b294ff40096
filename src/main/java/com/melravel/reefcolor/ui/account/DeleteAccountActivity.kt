/*
 * Hosts the account deletion screen: onCreate installs the Compose content, then turns each
 * errorEvent value from the view model into an info toast.
 */
package com.melravel.reefcolor.ui.account

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.compose.runtime.currentComposer
import androidx.activity.viewModels
import app.device.AppUtils
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint
class DeleteAccountActivity : Hilt_DeleteAccountActivity() {
  @JvmField
  val accountViewModel = viewModels<AccountViewModel>()

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContent { DeleteAccountLambda(this, 0)(currentComposer, 0) }
    // The observer follows this activity's lifecycle; an event value that is not a Throwable would
    // fail the cast.
    accountViewModel.value.errorEvent.observe(this, CallbackObserver({ AppUtils.showInfoToast(getErrorMessage(this, it as Throwable)) }, 0))
  }
}
