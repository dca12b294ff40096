/*
 * Shows the reset-password form, with an email field prefilled from defaultEmail and a
 * new-password field. The submit button calls viewModel.forgotPassword with the context, the
 * direct flag and both raw field values. The screen then watches the view model's
 * sendCodeSuccessEvent LiveData. Each newly arriving value is passed to resetPasswordScreenEffect,
 * which moves on to verification. A value that is already present when the screen first enters
 * composition is skipped once, so returning to the screen does not navigate a second time.
 */
@file:JvmName("ResetPasswordScreenKt")

package com.melravel.reefcolor.ui.account

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.melravel.reefcolor.R
import com.melravel.reefcolor.ui.account.AccountTheme.primaryColor
import com.melravel.reefcolor.ui.account.AccountTheme.whiteColor

@Composable
fun ResetPasswordScreen(
    viewModel: AccountViewModel,
    direct: Boolean,
    defaultEmail: String,
    onBackClick: () -> Unit
) {
    // remember keeps only the first defaultEmail, so a later different argument does not reset
    // what the user typed.
    var email by remember { mutableStateOf(defaultEmail) }
    // The password always starts empty when the screen enters composition.
    var password by remember { mutableStateOf("") }

    val context = LocalContext.current

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(primaryColor)
            .statusBarsPadding()
            .navigationBarsPadding()
            .padding(horizontal = 32.dp, vertical = 0.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 16.dp),
            contentAlignment = Alignment.TopStart
        ) {
            IconButton(
                onClick = onBackClick,
                modifier = Modifier.offset(x = (-12).dp)
            ) {
                Icon(
                    Icons.AutoMirrored.Filled.ArrowBack,
                    contentDescription = "Back",
                    tint = whiteColor
                )
            }
        }

        Spacer(modifier = Modifier.height(40.dp))

        Text(
            text = stringResource(id = R.string.string_forget_title),
            color = whiteColor,
            fontSize = 32.sp,
            fontWeight = FontWeight.Bold
        )

        Spacer(modifier = Modifier.height(48.dp))

        LabeledTextField(
            value = email,
            onValueChange = { email = it },
            placeholder = stringResource(id = R.string.sign_in_email),
            maxLength = 50
        )

        Spacer(modifier = Modifier.height(20.dp))

        LabeledTextField(
            value = password,
            onValueChange = { password = it },
            placeholder = stringResource(id = R.string.account_password),
            isPassword = true,
            maxLength = 20
        )

        Spacer(modifier = Modifier.height(64.dp))

        PrimaryButton(
            text = stringResource(id = R.string.sign_up_reset),
            onClick = { viewModel.forgotPassword(context, direct, email, password) },
            enabled = email.trim().isNotEmpty() && password.trim().length >= 8
        )
    }
    // observeAsState starts from the LiveData's current value and then recomposes on each later
    // value.
    val sendCodeSuccessEvent = viewModel.sendCodeSuccessEvent.observeAsState()
    // LiveData keeps its last value, so a value already set on entering composition is skipped
    // once and not acted on again.
    var staleEvent by remember { mutableStateOf(viewModel.sendCodeSuccessEvent.value != null) }
    // The effect is keyed on the event value, so it runs again only when a different value
    // arrives. Coming back into composition with an event already set does not navigate again.
    LaunchedEffect(sendCodeSuccessEvent.value) {
        if (staleEvent) {
            // The effect is not keyed on this flag, so clearing it does not restart the effect.
            // The next distinct event is then handled normally.
            staleEvent = false
            return@LaunchedEffect
        }
        // Opens verification with the scene for the direct flag.
        resetPasswordScreenEffect(sendCodeSuccessEvent, context, direct)
    }
}
