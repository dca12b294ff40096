package com.melravel.reefcolor.ui.account

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import dagger.hilt.android.AndroidEntryPoint
import app.logging.RenderRegistry

@AndroidEntryPoint
class UserInfoActivity : Hilt_UserInfoActivity() {

    private val vm: AccountViewModel by viewModels()

    override fun onBeforeSetup() {
        finishIfLoggedOut("EventCenter")
    }

    /**
     * This runs from both onBeforeSetup and onResume, so a sign-out anywhere closes this screen.
     */
    private fun finishIfLoggedOut(trigger: String) {
        if (!vm.isLoggedIn()) {
            RenderRegistry.log("AccountFlowDebug: UserInfoActivity -> [$trigger] verified LOGGED OUT, finishing...")
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContent {
            UserInfoScreen(
                vm = vm,
                onLogoutSuccess = { finish() },
                onBackClick = { finish() }
            )
        }

        // The profile is fetched on every onCreate, including after recreation.
        vm.fetchProfile()
    }

    override fun onResume() {
        super.onResume()
        finishIfLoggedOut("onResume")
    }
}
