/*
 * Compose UI for a step-by-step account deletion flow. DeleteAccountScreen keeps the current step,
 * the account text, the typed code and the resend countdown in remembered state, and renders one
 * stateless step composable that gets values and callbacks from it. The view model's LiveData
 * moves the flow forward: sendCodeSuccessEvent opens code entry and seeds the countdown, a
 * non-empty verificationProof opens the final confirmation, deletionSuccessEvent shows success,
 * and errorEvent while processing shows failure. Each step's callbacks only call view model
 * methods or change the step; results come back through those streams.
 */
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
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Card
import androidx.compose.material.Icon
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.Observer
import com.melravel.reefcolor.R
import kotlinx.coroutines.delay

@Composable
fun DeleteAccountScreen(
    viewModel: AccountViewModel,
    onBackClick: () -> Unit,
    onComplete: () -> Unit,
) {
    // The flow starts at identity verification; back from any later step returns here rather than
    // leaving the screen. remember keeps these values across recompositions only, not across a
    // configuration change.
    var step by remember { mutableStateOf(DeleteStep.IDENTITY_VERIFY) }
    var account by remember { mutableStateOf("") }
    var verifyCode by remember { mutableStateOf("") }
    // Zero means resend is allowed; a positive value is the seconds left before resend unlocks.
    var countdown by remember { mutableStateOf(0) }
    val context = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current

    // Every emission is handled, including one equal to the last. The Int it carries
    // seeds the resend countdown, so 60 would lock resend for 60 seconds.
    DisposableEffect(viewModel, lifecycleOwner) {
        // The value is nullable, and a null emission is ignored, so it changes neither the
        // countdown nor the step.
        val observer = Observer<Int?> { value ->
            value?.let {
                countdown = it
                step = DeleteStep.CONFIRM_CODE
            }
        }
        viewModel.sendCodeSuccessEvent.observe(lifecycleOwner, observer)
        onDispose { viewModel.sendCodeSuccessEvent.removeObserver(observer) }
    }

    val proof by viewModel.verificationProof.observeAsState()
    // Keyed on proof, so it runs only when the value changes. Going back to identity verification
    // while the same proof is still held does not jump forward again.
    LaunchedEffect(proof) {
        if (!proof.isNullOrEmpty()) step = DeleteStep.CONFIRM_DELETE
    }

    val deleteSuccess by viewModel.deletionSuccessEvent.observeAsState()
    // Any non-null value counts as success; its contents are not read.
    LaunchedEffect(deleteSuccess) {
        if (deleteSuccess != null) step = DeleteStep.SUCCESS
    }

    // A request that fails while the deletion is processing ends on the failed result; the
    // earlier steps' errors leave their step. observeForever, as the activity's toast observer
    // takes errorEvent's one delivery through observe.
    DisposableEffect(viewModel) {
        // step is read through its state delegate when the error arrives, not when the observer is
        // made, so errors from sending or verifying a code leave the current step as it is.
        val failed = Observer<Throwable> { if (step == DeleteStep.PROCESSING) step = DeleteStep.FAILED }
        viewModel.errorEvent.observeForever(failed)
        onDispose { viewModel.errorEvent.removeObserver(failed) }
    }

    // Ticks the resend countdown down once per second
    LaunchedEffect(countdown) {
        if (countdown > 0) {
            delay(1000L)
            countdown -= 1
        }
    }

    // The title shows only on the first step. Back calls onBackClick there, and on every other
    // step it resets to IDENTITY_VERIFY, including the processing and result steps.
    androidx.compose.material.Scaffold(
        modifier = Modifier.fillMaxSize().background(AccountTheme.primaryColor).statusBarsPadding().navigationBarsPadding(),
        topBar = { TopBar(title = if (step == DeleteStep.IDENTITY_VERIFY) stringResource(R.string.delete_account) else "", onBackClick = { if (step == DeleteStep.IDENTITY_VERIFY) onBackClick() else step = DeleteStep.IDENTITY_VERIFY }, showBack = true) },
        backgroundColor = AccountTheme.primaryColor,
    ) { padding ->
        Column(modifier = Modifier.fillMaxSize().padding(padding)) {
            when (step) {
                DeleteStep.IDENTITY_VERIFY -> IdentityVerifyStep(account, { account = it }, {
                    // The account is trimmed before sending. A successful send arrives through
                    // sendCodeSuccessEvent, which moves the flow to CONFIRM_CODE.
                    viewModel.sendVerificationCode(account.trim(), null, AccountViewModel.SCENE_DELETE, true)
                })
                DeleteStep.CONFIRM_CODE -> ConfirmCodeStep(account, verifyCode, { verifyCode = it }, countdown, {
                    // Resend makes the same call as the first send, so its success event sets the
                    // countdown again.
                    viewModel.sendVerificationCode(account.trim(), null, AccountViewModel.SCENE_DELETE, true)
                }, {
                    // Both the account and the code are trimmed. Success shows up as a new
                    // verificationProof, which the effect above turns into CONFIRM_DELETE.
                    viewModel.verifyCodeForDeletion(account.trim(), null, verifyCode.trim())
                })
                DeleteStep.CONFIRM_DELETE -> ConfirmDeletionStep(account) {
                    // With no proof held, the tap does nothing. The step is set to PROCESSING
                    // before the request so that an error from it meets the failure observer's
                    // check.
                    proof?.let {
                        step = DeleteStep.PROCESSING
                        viewModel.requestDeletion(it)
                    }
                }
                // The processing step's only button is disabled. The screen leaves this step only
                // when a deletion success or error arrives, or when the user taps back.
                DeleteStep.PROCESSING -> ProcessingStep(onComplete)
                DeleteStep.SUCCESS -> ResultStep(success = true, onComplete)
                DeleteStep.FAILED -> ResultStep(success = false, onComplete)
            }
        }
    }
}

@Composable
fun IdentityVerifyStep(account: String, onAccountChange: (String) -> Unit, onSendCode: () -> Unit) {
    Spacer(modifier = Modifier.height(40.dp))
    Text(stringResource(R.string.hint_forget_password),
        color = AccountTheme.whiteColor, fontSize = 32.sp, fontWeight = FontWeight.Bold)
    Spacer(modifier = Modifier.height(80.dp))
    val hint = stringResource(R.string.hint_phone)
    LabeledTextField(value = account, onValueChange = onAccountChange, placeholder = hint, keyboardType = KeyboardType.Phone)
    Spacer(modifier = Modifier.height(64.dp))
    // Enabled only when the trimmed input is exactly 11 characters. For example, " 12345678901 "
    // trims to 11 and enables the button, and 10 or 12 characters do not.
    PrimaryButton(stringResource(R.string.send_code), onSendCode, enabled = account.trim().length == 11)
}

@Composable
fun ConfirmCodeStep(account: String, verifyCode: String, onCodeChange: (String) -> Unit, countdown: Int, onResend: () -> Unit, onVerify: () -> Unit) {
    Spacer(modifier = Modifier.height(40.dp))
    Text(stringResource(R.string.validate_code),
        color = AccountTheme.whiteColor, fontSize = 32.sp, fontWeight = FontWeight.Bold)
    Spacer(modifier = Modifier.height(16.dp))
    val context = LocalContext.current
    // An '@' in the account picks the email label; any other account is described as a phone
    // number.
    val hint = context.getString(if (account.contains("@")) R.string.hint_email else R.string.hint_phone)
    Text(context.getString(R.string.verify_code_sent, hint, account), color = AccountTheme.surfaceColor, fontSize = 14.sp, textAlign = TextAlign.Center)
    Spacer(modifier = Modifier.height(48.dp))
    BoxVerificationCodeField(code = verifyCode, onCodeChange = onCodeChange)
    Spacer(modifier = Modifier.height(40.dp))
    androidx.compose.foundation.layout.Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
        Text(stringResource(R.string.not_receive_code), color = AccountTheme.surfaceColor, fontSize = 14.sp)
        // While the countdown is positive, the text shows the seconds left and ignores taps. At
        // zero it shows the send action and calls onResend.
        val resendText = if (countdown > 0) stringResource(R.string.resend_action, countdown) else stringResource(R.string.send_action)
        Text(resendText,
            modifier = Modifier.clickable(enabled = countdown <= 0, onClick = { onResend() }),
            color = if (countdown > 0) AccountTheme.errorColor else AccountTheme.linkColor, fontSize = 14.sp, fontWeight = FontWeight.Bold)
    }
    Spacer(modifier = Modifier.height(64.dp))
    // The check uses the untrimmed length, so surrounding spaces count toward the four characters,
    // but the code is trimmed before it is verified.
    PrimaryButton(stringResource(R.string.account_verify), onVerify, enabled = verifyCode.length >= 4)
}

@Composable
fun ConfirmDeletionStep(account: String, onConfirm: () -> Unit) {
    Column(modifier = Modifier.fillMaxSize(), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        Spacer(modifier = Modifier.height(40.dp))
        Text(stringResource(R.string.account_delete_warning),
            color = AccountTheme.whiteColor, fontSize = 24.sp, fontWeight = FontWeight.Bold)
        Text(account, color = AccountTheme.whiteColor, fontSize = 24.sp, fontWeight = FontWeight.Bold, modifier = Modifier.padding(top = 8.dp))
        Spacer(modifier = Modifier.height(32.dp))
        Text(stringResource(R.string.account_delete_hint),
            color = AccountTheme.surfaceColor, fontSize = 14.sp, lineHeight = 20.sp)
        Spacer(modifier = Modifier.height(24.dp))
        Card(modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(12.dp), backgroundColor = AccountTheme.secondaryColor) {
            Column(modifier = Modifier.padding(16.dp)) {
                // Each of the four term strings becomes one bulleted row in the card.
                listOf(
                    R.string.account_terms_1, R.string.account_terms_2,
                    R.string.account_terms_3, R.string.account_terms_4,
                ).forEach { termRes -> DeletionPoint(stringResource(termRes)) }
            }
        }
        // The weighted spacer takes the remaining height, which pushes the delete button to the
        // bottom of the column.
        Spacer(modifier = Modifier.weight(1f))
        DangerButton(stringResource(R.string.delete_account), onConfirm)
        Spacer(modifier = Modifier.height(40.dp))
    }
}

@Composable
fun ProcessingStep(onComplete: () -> Unit) {
    Column(modifier = Modifier.fillMaxSize(), verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally) {
        Icon(painter = painterResource(R.mipmap.ic_delete_ing), contentDescription = null, modifier = Modifier.size(80.dp), tint = Color.Unspecified)
        Spacer(modifier = Modifier.height(24.dp))
        Text(stringResource(R.string.t2), color = AccountTheme.whiteColor, fontSize = 20.sp, fontWeight = FontWeight.Bold)
        Spacer(modifier = Modifier.height(40.dp))
        Text(stringResource(R.string.delete_account_process),
            color = AccountTheme.whiteColor, fontSize = 16.sp)
        Text(stringResource(R.string.delete_account_result2),
            modifier = Modifier.padding(top = 8.dp),
            color = AccountTheme.surfaceColor, fontSize = 12.sp)
        Spacer(modifier = Modifier.height(100.dp))
        // The button is disabled and has no action, so onComplete is never reached from this step.
        DisabledButton(stringResource(R.string.mark_complete))
    }
}

@Composable
fun ResultStep(success: Boolean, onComplete: () -> Unit) {
    Column(modifier = Modifier.fillMaxSize(), verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally) {
        // The success and failure results differ in icon and title, and only success adds the two
        // detail lines.
        val iconRes = if (success) R.mipmap.ic_delete_success else R.mipmap.ic_delete_no
        Icon(painter = painterResource(iconRes), contentDescription = null, modifier = Modifier.size(80.dp), tint = Color.Unspecified)
        Spacer(modifier = Modifier.height(24.dp))
        val titleRes = if (success) R.string.account_deleted else R.string.delete_account_failed
        Text(stringResource(titleRes),
            color = AccountTheme.whiteColor, fontSize = 20.sp, fontWeight = FontWeight.Bold)
        Spacer(modifier = Modifier.height(40.dp))
        if (success) {
            Text(stringResource(R.string.account_delete_complete), color = AccountTheme.whiteColor, fontSize = 16.sp)
            Text(stringResource(R.string.data_cleaned),
                modifier = Modifier.padding(top = 8.dp),
                color = AccountTheme.surfaceColor, fontSize = 12.sp)
        }
        Spacer(modifier = Modifier.height(100.dp))
        // Both outcomes finish through the same onComplete callback.
        PrimaryButton(stringResource(R.string.mark_complete), onComplete)
    }
}

@Composable
fun DeletionPoint(text: String) {
    Row(
        modifier = Modifier.padding(vertical = 8.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        // The 6dp dot is pushed down 6dp so that, with top alignment, it sits beside the first
        // text line rather than at the row's top edge.
        Box(
            modifier = Modifier
                .padding(top = 6.dp)
                .size(6.dp)
                .clip(androidx.compose.foundation.shape.CircleShape)
                .background(AccountTheme.surfaceColor),
        )
        Text(text, modifier = Modifier.padding(start = 12.dp),
            color = AccountTheme.surfaceColor, fontSize = 13.sp, lineHeight = 18.sp)
    }
}
