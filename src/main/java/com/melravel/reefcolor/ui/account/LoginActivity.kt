/*
 * Shows the login form through Compose and routes two account view-model events, login success and
 * error, to LoginResultHandler instances built with modes 0 and 1. The view model comes lazily
 * from this activity's own store, so every use here shares one instance.
 */
package com.melravel.reefcolor.ui.account

import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.compose.runtime.currentComposer
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelLazy
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint
class LoginActivity : Hilt_LoginActivity() {

    @JvmField
    val accountViewModelLazy = ViewModelLazy<AccountViewModel>(AccountViewModel::class, { this.viewModelStore }, { this.defaultViewModelProviderFactory }, { this.defaultViewModelCreationExtras })

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent { LoginScreenContent(this, 0)(currentComposer, 0) }
        val loginSuccessEvent = accountViewModelLazy.value.loginSuccessEvent
        val loginSuccessHandler = LoginResultHandler(this, 0)
        loginSuccessEvent.observe(this, Observer { loginSuccessHandler.invoke(it) })
        val errorEvent = accountViewModelLazy.value.errorEvent
        val errorHandler = LoginResultHandler(this, 1)
        errorEvent.observe(this, Observer { errorHandler.invoke(it) })
    }

    override fun onResume() {
        super.onResume()
        // Checked on every resume, so returning with a logged-in account closes this screen.
        if (accountViewModelLazy.value.isLoggedIn()) {
            finish()
        }
    }
}
