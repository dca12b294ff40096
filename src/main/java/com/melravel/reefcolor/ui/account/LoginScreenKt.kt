/*
 * Builds the phone-number login form, whose remembered Compose state is shared between the fields,
 * the send button and the agreement callbacks. A valid number with the agreement accepted runs
 * VerificationActions, and a later send-code event from the view model opens VerificationActivity.
 * Without the agreement, send opens ProtocolDialog, whose confirm callback holds the actions and
 * the agreement state.
 */
@file:JvmName("LoginScreenKt")

package com.melravel.reefcolor.ui.account

import auth.AuthFormState
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material.Text
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.ui.callbacks.PhotoEditorCallback
import app.ui.callbacks.StateSetterAction
import com.melravel.reefcolor.R
import app.device.AppUtils

@Composable
fun LoginScreen(viewModel: AccountViewModel, onBackClick: Function0<Unit>, onRegisterClick: Function0<Unit>) {
    val phoneState = remember { mutableStateOf("") }
    val passwordState = remember { mutableStateOf("") }
    val agreeState = remember { mutableStateOf(false) }
    val showDialogState = remember { mutableStateOf(false) }
    val context = LocalContext.current

    // Keyed on viewModel, so a different view model gets fresh actions. The actions hold the same
    // phone and password state objects that the form writes to.
    val actions = remember(viewModel) {
        VerificationActions(viewModel, phoneState, passwordState, 1)
    }

    val verificationSuccessState = viewModel.sendCodeSuccessEvent.observeAsState()
    // LiveData keeps its last value, so a value already set on entering composition (the screen
    // recreated after a send) is skipped once and does not open verification again.
    val staleEvent = remember { mutableStateOf(viewModel.sendCodeSuccessEvent.value != null) }
    // Reruns each time observeAsState delivers a changed send-code value, including the first run
    // on entering composition.
    LaunchedEffect(verificationSuccessState.value) {
        if (staleEvent.value) {
            staleEvent.value = false
        } else if (verificationSuccessState.value != null) {
            // The phone number and the flag go into the shared AuthFormState before
            // VerificationActivity starts. The scene extra is "login" here and "register" in
            // RegisterEventHandler.
            AuthFormState.account = phoneState.value
            AuthFormState.isRegister = false
            val intent = android.content.Intent(context, VerificationActivity::class.java)
            intent.putExtra("extra_scene", "login")
            context.startActivity(intent)
        }
    }

    Page(
        "",
        onBackClick,
        true
    ) { paddingValues ->
        Column(
            modifier = androidx.compose.ui.Modifier.fillMaxSize().padding(paddingValues).padding(horizontal = 32.dp),
            verticalArrangement = androidx.compose.foundation.layout.Arrangement.Top,
            horizontalAlignment = androidx.compose.ui.Alignment.CenterHorizontally
        ) {
            Spacer(androidx.compose.ui.Modifier.height(20.dp))
            Image(
                painter = androidx.compose.ui.res.painterResource(id = R.drawable.ic_launcher_foreground),
                contentDescription = null,
                modifier = androidx.compose.ui.Modifier.size(100.dp).clip(androidx.compose.foundation.shape.RoundedCornerShape(18.dp))
            )
            Spacer(androidx.compose.ui.Modifier.height(40.dp))

            Text(
                text = stringResource(R.string.login_tip),
                modifier = androidx.compose.ui.Modifier.fillMaxWidth(),
                color = AccountTheme.secondaryTextColor,
                fontSize = 14.sp,
                textAlign = TextAlign.Center
            )
            Spacer(androidx.compose.ui.Modifier.height(16.dp))

            val phoneVal = phoneState.value
            LabeledTextField(
                value = phoneVal,
                onValueChange = remember { PhotoEditorCallback(phoneState as MutableState<Any?>, 4) }::invoke,
                placeholder = stringResource(R.string.phone_hint),
                keyboardType = androidx.compose.ui.text.input.KeyboardType.Phone
            )
            Spacer(androidx.compose.ui.Modifier.height(64.dp))

            // The checks run in order. A number that is empty, blank or does not match the pattern
            // toasts invalid_phone and stops, so the dialog only appears for a valid number. The
            // pattern needs 11 digits, starting with 1 and then 3 to 9: "13812345678" passes,
            // while "12812345678" fails on its second digit. The button is enabled at exactly 11
            // trimmed characters, so "1381234567" keeps it disabled, while 11 letters would enable
            // it and then fail the pattern.
            PrimaryButton(
                text = stringResource(R.string.send_code),
                onClick = {
                    val phone = phoneState.value.trim()
                    val password = passwordState.value.trim()
                    if (phone.length == 0 || phone.isBlank() || !Regex("^1[3-9]\\d{9}$").matches(phone.trim())) {
                        AppUtils.showInfoToast(context.getString(R.string.invalid_phone))
                    } else if (!agreeState.value) {
                        showDialogState.value = true
                    } else {
                        actions.invoke()
                    }
                },
                enabled = phoneState.value.trim().length == 11
            )
            Spacer(androidx.compose.ui.Modifier.height(32.dp))
            // The way to registration that the activity hands in.
            Text(
                text = stringResource(R.string.register_sign_up),
                modifier = androidx.compose.ui.Modifier.clickable(onClick = onRegisterClick),
                color = AccountTheme.linkColor,
                fontSize = 14.sp
            )

            // Takes the leftover height in the column, which pushes the checkbox and its final
            // spacer to the bottom.
            Spacer(androidx.compose.ui.Modifier.weight(1f))

            // ProtocolCheckbox
            val checked = agreeState.value
            val agreementText = stringResource(R.string.privacy_agreement)
            // Remembered once and given agreeState, which the send button reads to choose between
            // sending and the dialog.
            val onCheckedChangeCb = remember { PhotoEditorCallback(agreeState as MutableState<Any?>, 5) }
            com.melravel.reefcolor.ui.account.ProtocolCheckbox(
                checked = checked,
                action = agreementText,
                onCheckedChange = onCheckedChangeCb::invoke
            )
            Spacer(androidx.compose.ui.Modifier.height(40.dp))
        }
    }

    // 创建并显示协议弹窗
    if (showDialogState.value) {
        val agreementText = stringResource(R.string.privacy_agreement)
        val onDismissCb = remember { StateSetterAction(showDialogState, 5) }
        // Rebuilt when actions changes, so confirm works with the current actions together with
        // the dialog and agreement states.
        val onAgreeCb = remember(actions) { SetLoadingFlagsAction(actions, showDialogState, agreeState, 0) }
        com.melravel.reefcolor.ui.account.ProtocolDialog(
            action = agreementText,
            onDismiss = onDismissCb::invoke,
            onConfirm = { onAgreeCb() }
        )
    }
}
