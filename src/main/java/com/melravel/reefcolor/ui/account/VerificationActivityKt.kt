/*
 * Shows the screen where the user enters a verification code sent to an account, which is treated
 * as an e-mail address when it contains "@" and as a phone number otherwise. The screen keeps two
 * pieces of state: the typed code and a countdown in seconds. Two view model events feed into that
 * state: one clears the code and the other restarts the countdown at 60. The resend link works
 * only once the countdown reaches zero. The continue button sends the code to login, register or
 * password reset, depending on fieldName.
 */
@file:JvmName("VerificationActivityKt")

package com.melravel.reefcolor.ui.account

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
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
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.melravel.reefcolor.R
import auth.AuthFormState
import kotlinx.coroutines.delay

@Composable
fun VerificationScreen(
    viewModel: AccountViewModel,
    account: String,
    fieldName: String,
    resend: Boolean,
    onBackClick: () -> Unit
) {
    var verificationCode by remember { mutableStateOf("") }
    // Read from the view model only on first composition, so the screen can open mid-countdown for
    // this fieldName. After that, only the effects below change it.
    var timerSeconds by remember { mutableIntStateOf(viewModel.getRemainingCountdown(fieldName)) }
    val context = LocalContext.current

    // Effect to observe events
    val clearCodeEvent by viewModel.clearVerifyCodeEvent.observeAsState()
    // The effect restarts whenever the observed event value changes, and two equal values in a row
    // do not restart it. The null check skips the first run, before any event has arrived.
    LaunchedEffect(clearCodeEvent) {
        if (clearCodeEvent != null) {
            verificationCode = ""
        }
    }

    val sendSuccess by viewModel.sendCodeSuccessEvent.observeAsState()
    LaunchedEffect(sendSuccess) {
        if (sendSuccess != null) {
            // Setting the countdown to 60 also restarts the tick effect below, because that effect
            // is keyed on timerSeconds.
            timerSeconds = 60
        }
    }

    // Countdown logic
    LaunchedEffect(timerSeconds) {
        // The countdown is a chain of one-shot effects. For example, at 60 the effect waits one
        // second and sets 59, which relaunches the effect, and so on down to 0, where it does
        // nothing. If the value changes during the delay, such as a reset to 60, the running
        // effect is cancelled and a new one starts.
        if (timerSeconds > 0) {
            delay(1000)
            timerSeconds--
        }
    }

    // UI
    val backgroundColor = AccountTheme.primaryColor
    
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(backgroundColor)
            .statusBarsPadding()
            .navigationBarsPadding()
            .padding(horizontal = 32.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Back Button
        Box(modifier = Modifier.fillMaxWidth().padding(top = 16.dp), contentAlignment = Alignment.TopStart) {
            IconButton(
                onClick = onBackClick,
                modifier = Modifier.offset((-12).dp)
            ) {
                Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back", tint = AccountTheme.whiteColor)
            }
        }
        
        Spacer(modifier = Modifier.height(40.dp))
        
        // Title
        Text(
            text = stringResource(R.string.EnterVerificationCodeTitle),
            fontSize = 32.sp,
            fontWeight = FontWeight.Bold,
            color = AccountTheme.whiteColor
        )
        
        Spacer(modifier = Modifier.height(16.dp))

        // "Code has been sent..."; an account containing "@" is an e-mail address, otherwise a phone number
        val sentToLabel = context.getString(if (account.contains("@")) R.string.Email else R.string.PhoneNumber)
        // The format string gets the chosen label first and then the account itself.
        Text(
            text = context.getString(R.string.VerificationCodeSentTo, sentToLabel, account),
            fontSize = 14.sp,
            color = AccountTheme.surfaceColor,
            textAlign = TextAlign.Center
        )

        Spacer(modifier = Modifier.height(48.dp))
        
        // Code Field
        BoxVerificationCodeField(
            code = verificationCode,
            onCodeChange = { verificationCode = it }
        )
        
        Spacer(modifier = Modifier.height(40.dp))

        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
             Text(
                 text = stringResource(R.string.CodeSentToPhone),
                 fontSize = 14.sp,
                 color = AccountTheme.surfaceColor
             )
            
            // With 42 seconds left, the link shows the seconds variant with 42 in the error color.
            // At 0 it shows the plain text in the link color and becomes clickable.
            val resendText = if (timerSeconds > 0) stringResource(R.string.SendNewCodeSeconds, timerSeconds) else stringResource(R.string.SendNewCode)
            val resendColor = if (timerSeconds > 0) AccountTheme.errorColor else AccountTheme.linkColor
        
            Text(
                text = resendText,
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold,
                color = resendColor,
                modifier = Modifier.clickable(enabled = timerSeconds <= 0) {
                    // Exactly one of the first two arguments is non-null, according to the same
                    // "@" rule. A click does not restart the timer itself; the timer restarts only
                    // when sendCodeSuccessEvent emits.
                    viewModel.sendVerificationCode(account.takeUnless { "@" in it }, account.takeIf { "@" in it }, fieldName)
                }
            )
        }
        
        Spacer(modifier = Modifier.height(64.dp))
        
        // The button becomes enabled once the code has four or more characters, and this screen
        // sets no upper limit on the length.
        PrimaryButton(
            text = stringResource(R.string.TwoStepContinue),
            onClick = {
                // An account with "@" goes as the e-mail, any other as the phone number.
                val mobile = account.takeUnless { "@" in it }
                val email = account.takeIf { "@" in it }
                when (fieldName) {
                    // Login is called with the third argument set to null.
                    AccountViewModel.SCENE_LOGIN -> viewModel.login(mobile, email, null, verificationCode)
                    // Register and reset both take the password held in AuthFormState, or an empty
                    // string if it is null. Any fieldName that is neither login nor register goes
                    // to the reset branch, which also receives fieldName.
                    AccountViewModel.SCENE_REGISTER -> viewModel.register(mobile, email, AuthFormState.password ?: "", verificationCode)
                    else -> viewModel.resetPassword(mobile, email, AuthFormState.password ?: "", verificationCode, fieldName)
                }
            },
            enabled = verificationCode.length >= 4
        )
    }
}
