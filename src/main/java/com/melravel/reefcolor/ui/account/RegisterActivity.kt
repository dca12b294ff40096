/*
 * Hosts the registration screen: it reads an optional prefilled account from the launching intent,
 * sets the Compose content and then reacts to the view model's events. A successful code send
 * opens the verification screen in the "register" scene, errors become toasts, and protocol events
 * open one of two web pages. Each resume checks the view model's login state, so once the session
 * is logged in, returning here closes the screen.
 */
package com.melravel.reefcolor.ui.account

import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.compose.runtime.currentComposer
import androidx.activity.viewModels
import dagger.hilt.android.AndroidEntryPoint
import app.device.AppUtils
import app.device.DeviceRegistry
import account.AccountEvents
import app.logging.RenderRegistry

@AndroidEntryPoint
class RegisterActivity : Hilt_RegisterActivity() {

    @JvmField
    val viewModel = viewModels<AccountViewModel>()
    /**
     * Delegates to the viewModel Lazy above, so both fields resolve to the same view model
     * instance.
     */
    private val vm: AccountViewModel by viewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A missing extra becomes an empty string, so the screen always gets a non-null prefill.
        val prefillAccount = intent.getStringExtra("extra_prefill_account") ?: ""

        setContent { RegisterContentLambda(this, prefillAccount, 0)(currentComposer, 0) }

        // Each event starts a new VerificationActivity while this one stays on the back stack; the
        // account is not passed in the extra, since VerificationActivity reads it from
        // AuthFormState.
        vm.sendCodeSuccessEvent.observe(this) {
            startActivity(Intent(this, VerificationActivity::class.java).apply {
                putExtra("extra_scene", "register")
            })
        }

        vm.errorEvent.observe(this) {
            AppUtils.showInfoToast(getErrorMessage(this, it))
        }

        // Only policy type 0 opens the user agreement. Every other value opens the privacy policy,
        // each in the web page screen.
        AccountEvents.protocolEvent.observe(this) { policyType ->
            if (policyType == 0) {
                openWebView(this, DeviceRegistry.getUserAgreementUrl())
            } else {
                openWebView(this, DeviceRegistry.getPrivacyPolicyUrl())
            }
        }
    }

    /**
     * Does nothing while logged out; trigger only labels the log line.
     */
    internal fun finishIfLoggedIn(trigger: String) {
        if (vm.isLoggedIn()) {
            RenderRegistry.log("AccountFlowDebug: RegisterActivity -> [$trigger] verified LOGGED IN, finishing...")
            finish()
        }
    }

    override fun onResume() {
        super.onResume()
        finishIfLoggedIn("onResume")
    }
}
