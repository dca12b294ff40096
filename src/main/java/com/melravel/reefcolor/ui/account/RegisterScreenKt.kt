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
    // Only the first prefillAccount is used, because later values passed in are ignored by
    // remember.
    var account by remember { mutableStateOf(prefillAccount) }
    var password by remember { mutableStateOf("") }
    var isLoading by remember { mutableStateOf(false) }
    var showProtocolDialog by remember { mutableStateOf(false) }

    val context = LocalContext.current

    // Recreated only when the view model instance changes
    val onSubmit: () -> Unit = remember(viewModel) {
        { verificationHandler(viewModel, account, password) }
    }

    Page(
        title = "",
        topBarVisible = true,
        onBackClick = onBackClick
    ) {
        // The form is reported busy for as long as the protocol dialog is showing.
        AccountScreenContent2(
            activity = context,
            callbacks = onSubmit,
            account = account,
            password = password,
            isLoading = isLoading,
            isBusy = showProtocolDialog,
            onLoginClick = onLoginClick,
        )
    }

    if (showProtocolDialog) {
        // onAgree is rebuilt only when onSubmit changes, which follows the view model instance.
        ProtocolDialog(
            message = stringResource(R.string.account_protocol_msg),
            onDismissRequest = remember { { showProtocolDialog = false } },
            onAgree = remember(onSubmit) {
                {
                    // Loading is set before the dialog closes and the request starts, so the form
                    // shows busy with no gap.
                    isLoading = true
                    showProtocolDialog = false
                    onSubmit()
                }
            }
        )
    }
}
