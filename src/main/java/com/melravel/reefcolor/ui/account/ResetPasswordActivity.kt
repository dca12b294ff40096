/*
 * Hosts the reset-password screen in one of two modes chosen by the intent's extra_is_auth flag.
 * In auth mode it closes when the view model reports a logged-out session. Otherwise it closes
 * when the shared AuthFormState.successPending flag is set. The check runs from onBeforeSetup and
 * each onResume; the view model's reset-success event also finishes it, and errors become toasts.
 */
package com.melravel.reefcolor.ui.account

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.compose.runtime.currentComposer
import androidx.activity.viewModels
import dagger.hilt.android.AndroidEntryPoint
import app.device.AppUtils
import app.logging.RenderRegistry
import auth.AuthFormState

@AndroidEntryPoint
class ResetPasswordActivity : Hilt_ResetPasswordActivity() {

    @JvmField
    val viewModel = viewModels<AccountViewModel>()
    private val vm: AccountViewModel by viewModel
    /**
     * Stays false until onCreate reads the extra, so any check made before then takes the non-auth
     * branch.
     */
    @JvmField
    var isAuthMode = false

    override fun onBeforeSetup() {
        finishIfSessionInvalid("EventCenter")
    }

    /**
     * Auth mode with a logged-out session, or non-auth mode with successPending true, finishes the
     * activity; every other case leaves it open.
     */
    private fun finishIfSessionInvalid(trigger: String) {
        if (isAuthMode) {
            if (!vm.isLoggedIn()) {
                RenderRegistry.log("AccountFlowDebug: ResetPasswordActivity -> [$trigger] verified LOGGED OUT in AuthMode, finishing...")
                finish()
            }
        } else {
            if (AuthFormState.successPending) {
                RenderRegistry.log("AccountFlowDebug: ResetPasswordActivity -> [$trigger] detected SuccessPending, finishing...")
                finish()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        isAuthMode = intent.getBooleanExtra("extra_is_auth", false)
        val prefillAccount = intent.getStringExtra("extra_prefill_account") ?: ""

        // Cleared on each create so a value left over from an earlier flow cannot close this new
        // screen at its first onResume.
        AuthFormState.successPending = false

        setContent { ResetPasswordContentLambda(this, prefillAccount, 0)(currentComposer, 0) }

        // Closes the screen in both modes, independent of the session check.
        vm.resetPasswordSuccessEvent.observe(this) {
            RenderRegistry.log("AccountFlowDebug: ResetPasswordActivity -> resetPasswordSuccessEvent triggered, finishing...")
            finish()
        }

        vm.errorEvent.observe(this) {
            AppUtils.showInfoToast(getErrorMessage(this, it))
        }
    }

    override fun onResume() {
        super.onResume()
        finishIfSessionInvalid("onResume")
    }
}
