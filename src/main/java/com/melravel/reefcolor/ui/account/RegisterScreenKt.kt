/*
 * Composes the registration form from remembered state: account, password and two boolean flags.
 * It renders the form inside a Page with a back button, and shows a protocol dialog while the
 * dialog flag is true. Confirming the dialog sets the loading flag, closes the dialog and runs the
 * same submit action that the form's onDone callback uses.
 */
@file:JvmName("RegisterScreenKt")

package com.melravel.reefcolor.ui.account

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import com.melravel.reefcolor.R

@Composable
fun RegisterScreen(
    viewModel: AccountViewModel,
    prefillAccount: String,
    onBackClick: () -> Unit,
    onLoginClick: () -> Unit
) {
    // Seeded once from prefillAccount; remember has no key, so a later change to the parameter
    // does not reset what the user typed.
    val account = remember { mutableStateOf(prefillAccount) }
    val password = remember { mutableStateOf("") }
    val isLoading = remember { mutableStateOf(false) }
    val showProtocolDialog = remember { mutableStateOf(false) }

    val context = LocalContext.current

    // Recreated only when the view model instance changes
    val onSubmit: () -> Unit = remember(viewModel) {
        { VerificationActions(viewModel, account, password, 2)() }
    }

    Page(
        title = "",
        showBack = true,
        onBackClick = onBackClick
    ) { padding ->
        AccountScreenContent2(
            context = context,
            onDone = onSubmit,
            email = account,
            password = password,
            agreedToTerms = isLoading,
            registerError = showProtocolDialog,
            onLogin = onLoginClick,
        )(padding)
    }

    // Reading the flag here makes the dialog appear or vanish on recomposition whenever the
    // content or the dialog callbacks change it.
    if (showProtocolDialog.value) {
        ProtocolDialog(
            action = stringResource(R.string.account_protocol_msg),
            onDismiss = remember { { showProtocolDialog.value = false } },
            onConfirm = remember(onSubmit) {
                {
                    // The loading flag is set and the dialog is closed before submitting, so both
                    // are already updated when the action runs.
                    isLoading.value = true
                    showProtocolDialog.value = false
                    onSubmit()
                }
            }
        )
    }
}
