/*
 * Hosts the code-verification step for the scene named by extra_scene, defaulting to "login" when
 * that extra is absent. The account and register flag come from the shared AuthFormState, not from
 * the intent. Any of the three success events closes the screen, the code-sent event shows a toast
 * and errors become toasts.
 */
package com.melravel.reefcolor.ui.account

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.compose.runtime.currentComposer
import androidx.activity.viewModels
import com.melravel.reefcolor.R
import dagger.hilt.android.AndroidEntryPoint
import app.device.AppUtils
import auth.AuthFormState

@AndroidEntryPoint
class VerificationActivity : Hilt_VerificationActivity() {

    val viewModel: AccountViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val scene = intent.getStringExtra("extra_scene") ?: "login"
        // A null shared account becomes an empty string before it reaches the screen.
        val account = AuthFormState.account ?: ""
        val isRegistered = AuthFormState.isRegister

        setContent { VerificationContentLambda(this, account, scene, isRegistered, 0)(currentComposer, 0) }

        viewModel.registerSuccessEvent.observe(this) { finish() }
        viewModel.loginSuccessEvent.observe(this) { finish() }
        viewModel.resetPasswordSuccessEvent.observe(this) { finish() }

        viewModel.sendCodeSuccessToastEvent.observe(this) {
            AppUtils.showInfoToast(getString(R.string.account_verification_code_sent))
        }

        viewModel.errorEvent.observe(this) {
            AppUtils.showInfoToast(getErrorMessage(this, it))
        }
    }
}
