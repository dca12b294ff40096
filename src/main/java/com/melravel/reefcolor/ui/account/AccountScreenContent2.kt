/*
 * Draws either a multi-step account-deletion flow or a registration form inside a scaffold's
 * padding, depending on which public constructor built the instance. Both constructors feed one
 * private constructor that stores the screen kind, an owner object, four state slots and one extra
 * value as untyped fields. The composable invoke later casts those fields back to their concrete
 * types, so each slot must keep the meaning its constructor gave it. In deletion mode the current
 * step state selects the composable to show, and the view model calls move the flow forward.
 */
package com.melravel.reefcolor.ui.account

import android.content.Context
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.melravel.reefcolor.R

/**
 * Scaffold content shared by the delete-account screen (kind 0) and the register screen (kind 1).
 */
class AccountScreenContent2 private constructor(
    val kind: Int,
    val owner: Any,
    val onDone: () -> Unit,
    val firstState: MutableState<*>,
    val secondState: MutableState<*>,
    val thirdState: MutableState<*>,
    val fourthState: MutableState<*>,
    val extra: Any,
) {

    /**
     * Register mode (kind 1) stores the Context as owner, the register error flag in the fourth
     * slot and the login callback as extra.
     */
    constructor(
        context: Context,
        onDone: () -> Unit,
        email: MutableState<String>,
        password: MutableState<String>,
        agreedToTerms: MutableState<Boolean>,
        registerError: MutableState<*>,
        onLogin: () -> Unit,
    ) : this(1, context, onDone, email, password, agreedToTerms, registerError, onLogin)

    /**
     * Deletion mode (kind 0) stores the view model as owner, the step in the first slot, the
     * resend countdown in the fourth slot and the deletion state as extra.
     */
    constructor(
        viewModel: AccountViewModel,
        deletionState: State<*>,
        onDone: () -> Unit,
        step: MutableState<DeleteStep>,
        email: MutableState<String>,
        code: MutableState<String>,
        resendCountdown: MutableState<Int>,
    ) : this(0, viewModel, onDone, step, email, code, resendCountdown, deletionState)

    /**
     * The unchecked casts hold only because each constructor fixes the slot layout; reading a slot
     * under the other kind's layout would fail at runtime.
     */
    @Suppress("UNCHECKED_CAST")
    @Composable
    operator fun invoke(padding: PaddingValues) {
        // Kind 0 is the deletion flow, and any other value falls through to the registration form.
        when (kind) {
            0 -> {
                val viewModel = owner as AccountViewModel
                // The step is read here as a plain State; the confirmation step casts it to
                // MutableState when it needs to write PROCESSING.
                val step = firstState as State<DeleteStep>
                val email = secondState as MutableState<String>
                Column(
                    modifier = Modifier.fillMaxSize().padding(padding).padding(horizontal = 32.dp),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // Steps in declaration order: email, code, confirmation, processing, success, failure
                    when (step.value.ordinal) {
                        // The send and resend actions make the same call with the delete scene, so
                        // resending from the code step just repeats the first request.
                        0 -> IdentityVerifyStep(
                            email.value,
                            { email.value = it },
                            { viewModel.sendVerificationCode(email.value, null, AccountViewModel.SCENE_DELETE, true) }
                        )
                        1 -> {
                            val code = thirdState as MutableState<String>
                            ConfirmCodeStep(
                                email.value,
                                code.value,
                                { code.value = it },
                                (fourthState.value as Number).toInt(),
                                { viewModel.sendVerificationCode(email.value, null, AccountViewModel.SCENE_DELETE, true) },
                                { viewModel.verifyCodeForDeletion(email.value, null, code.value) }
                            )
                        }
                        // If the deletion state holds null when the user confirms, nothing
                        // happens; otherwise the step moves to PROCESSING before the deletion
                        // request is sent with that value.
                        2 -> ConfirmDeletionStep(
                            email.value,
                            { (extra as State<String?>).value?.let { (step as MutableState<DeleteStep>).value = DeleteStep.PROCESSING; viewModel.requestDeletion(it) } }
                        )
                        // The processing, success and failure steps all get the same onDone
                        // callback, and ResultStep only tells success from failure by its boolean.
                        3 -> ProcessingStep(onDone)
                        4 -> ResultStep(true, onDone)
                        5 -> ResultStep(false, onDone)
                        else -> throw NoWhenBranchMatchedException()
                    }
                }
            }
            else -> {
                // Without agreement the register error slot opens the protocol dialog instead of
                // submitting.
                val context = owner as Context
                val email = firstState as MutableState<String>
                val password = secondState as MutableState<String>
                val agreedToTerms = thirdState as MutableState<Boolean>
                val onLogin = extra as () -> Unit
                Column(
                    modifier = Modifier.fillMaxSize().padding(padding).padding(horizontal = 32.dp),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // Fixed spacers set the vertical rhythm from the title down to the submit
                    // button.
                    Spacer(Modifier.height(40.dp))
                    Text(
                        text = stringResource(R.string.account_section_title),
                        color = AccountTheme.whiteColor,
                        fontSize = 32.sp,
                        fontWeight = FontWeight.Bold
                    )
                    Spacer(Modifier.height(48.dp))
                    LabeledTextField(
                        email.value,
                        { email.value = it },
                        placeholder = stringResource(R.string.email_placeholder),
                        keyboardType = KeyboardType.Email
                    )
                    Spacer(Modifier.height(20.dp))
                    // The password field is capped at 20 characters, so valid input runs from 8 to
                    // 20 characters after trimming.
                    LabeledTextField(
                        password.value,
                        { password.value = it },
                        placeholder = stringResource(2131952102),
                        isPassword = true,
                        maxLength = 20
                    )
                    Spacer(Modifier.height(64.dp))
                    // Enabled once an email is entered and the password has at least 8 characters
                    PrimaryButton(
                        stringResource(2131952269),
                        { if (agreedToTerms.value) onDone() else (fourthState as MutableState<Boolean>).value = true },
                        enabled = email.value.trim().isNotEmpty() && password.value.trim().length >= 8
                    )
                    Spacer(Modifier.height(32.dp))
                    // The weighted spacer takes up all leftover height, which pushes the login
                    // prompt and the terms checkbox to the bottom of the column.
                    Spacer(Modifier.weight(1f))
                    Row {
                        Text(
                            text = stringResource(2131951916) + " ",
                            color = AccountTheme.hintColor,
                            fontSize = 14.sp
                        )
                        // Only this second text can be clicked, and clicking it calls the login
                        // callback stored as extra in register mode.
                        Text(
                            text = stringResource(2131952268),
                            modifier = Modifier.clickable { onLogin() },
                            color = AccountTheme.linkColor,
                            fontSize = 14.sp,
                            fontWeight = FontWeight.Bold
                        )
                    }
                    Spacer(Modifier.height(24.dp))
                    // Ticking the checkbox writes the same agreement state the submit button reads
                    // when clicked, so submitting after ticking calls onDone and does not set the
                    // error slot.
                    ProtocolCheckbox(
                        agreedToTerms.value,
                        stringResource(2131952269),
                        { agreedToTerms.value = it }
                    )
                    Spacer(Modifier.height(40.dp))
                }
            }
        }
    }
}
