/*
 * Zero-argument action that, by kind, verifies a deletion code or requests a login or registration
 * code through the view model.
 */
package com.melravel.reefcolor.ui.account

import androidx.compose.runtime.MutableState
import auth.AuthFormState

// kind 0: verify the deletion code, 1: send a login code, otherwise: store the form and send a registration code
class VerificationActions(
  val viewModel: AccountViewModel,
  val accountState: MutableState<String>,
  val codeState: MutableState<String>,
  val kind: Int
) : Function0<Unit> {
  override fun invoke() {
    when (kind) {
      0 -> viewModel.verifyCodeForDeletion(accountState.value, null, codeState.value)
      1 -> {
        val account = accountState.value.trim()
        // The trimmed value is discarded; only the account is sent.
        codeState.value.trim()
        viewModel.sendVerificationCode(account, null, "login")
      }
      else -> {
        val account = accountState.value.trim()
        val password = codeState.value.trim()
        AuthFormState.account = account
        AuthFormState.password = password
        // The shared form state is filled before the request, with verification cleared for this
        // attempt.
        AuthFormState.isVerified = false
        viewModel.sendVerificationCode(null, account, "register")
      }
    }
  }
}
