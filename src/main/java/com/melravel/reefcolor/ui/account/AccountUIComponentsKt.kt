/*
 * Compose building blocks for account screens, drawing colors and sizes from AccountTheme: a
 * four-box code display driven by a hidden text field, agreement text with tappable link spans in
 * checkbox and dialog forms, themed buttons, a page scaffold with its top bar, and a labeled text
 * field. Link spans carry their target in a string annotation tagged "URL"; a tap looks up the
 * annotation at the tapped offset and hands it to openWebView, which chooses the page title by
 * comparing the URL with DeviceRegistry's two URLs. getErrorMessage turns a Throwable into a
 * localized message for display.
 */
@file:JvmName("AccountUIComponentsKt")

package com.melravel.reefcolor.ui.account

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.ClickableText
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.AlertDialog
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.IconButton
import androidx.compose.material.Icon
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.material.TextField
import androidx.compose.material.TextFieldDefaults
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.device.DeviceRegistry
import app.device.getTitleWithMarks
import app.util.AppUtils
import com.melravel.reefcolor.R

/**
 * Shows the first four characters of code, one per box, and highlights the next empty slot: the
 * box whose index equals code.length gets a 2dp link-colored border. For example, code "12" fills
 * boxes 0 and 1 and borders box 2, while a four-character code borders none. Every edit in the
 * hidden field goes to onCodeChange unchanged, so any length or content limit is up to the caller.
 */
@Composable
fun BoxVerificationCodeField(code: String, onCodeChange: (String) -> Unit) {
    // Remembered so the same requester objects survive recomposition; index 0 is the one bound to
    // the hidden field below.
    val focusRequesters = remember { List(4) { FocusRequester() } }
    val keyboardController = LocalSoftwareKeyboardController.current
    // Paired with indication = null so a tap on the row gives no ripple or press feedback.
    val interactionSource = remember { MutableInteractionSource() }

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(
                interactionSource = interactionSource,
                indication = null,
            ) {
                // The boxes cannot be edited, so a tap anywhere on the row moves focus to the
                // hidden field and raises the soft keyboard.
                focusRequesters[0].requestFocus()
                keyboardController?.show()
            },
        horizontalArrangement = Arrangement.spacedBy(16.dp, Alignment.CenterHorizontally),
        verticalAlignment = Alignment.Top,
    ) {
        for (index in 0 until 4) {
            // Slots past the end of code show an empty string rather than indexing out of range.
            val char = if (index < code.length) code[index].toString() else ""

            // When index equals code.length, this box is the current input position and gets the
            // visible border; every other box gets a zero-width transparent border.
            Box(
                modifier = Modifier
                    .size(50.dp)
                    .clip(RoundedCornerShape(9.dp))
                    .background(AccountTheme.secondaryColor)
                    .border(
                        width = if (index == code.length) 2.dp else 0.dp,
                        color = if (index == code.length) AccountTheme.linkColor else Color.Transparent,
                        shape = RoundedCornerShape(9.dp),
                    ),
                contentAlignment = Alignment.Center,
            ) {
                Text(
                    text = char,
                    color = AccountTheme.whiteColor,
                    fontSize = 24.sp,
                    fontWeight = FontWeight.Bold,
                )
            }
        }
    }

    // Hidden field that receives the typed digits
    BasicTextField(
        value = code,
        onValueChange = onCodeChange,
        modifier = Modifier
            .size(1.dp)
            .focusRequester(focusRequesters[0]),
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
        textStyle = TextStyle(color = Color.Transparent),
    )

    // Keyed on Unit, so it runs once when the field enters composition and focuses the hidden
    // input automatically; later recompositions do not refocus it.
    LaunchedEffect(Unit) {
        focusRequesters[0].requestFocus()
    }
}
/**
 * Formats the hint with action and the two link titles, then finds each title in the result and
 * colors and annotates that span with its URL. The checked state belongs to the caller: the icon
 * only reports the toggled value through onCheckedChange.
 */
@Composable
fun ProtocolCheckbox(
    checked: Boolean,
    action: String,
    onCheckedChange: (Boolean) -> Unit,
) {
    val context = LocalContext.current
    val userAgreementText = stringResource(id = R.string.user_agreement)
    val privacyPolicyText = stringResource(id = R.string.privacy_policy)
    stringResource(id = R.string.web_title)
    val userAgreementUrl = DeviceRegistry.getUserAgreementUrl()
    val privacyPolicyUrl = DeviceRegistry.getPrivacyPolicyUrl()

    // The same userAgreementText and privacyPolicyText strings are passed into the template and
    // searched for below, so the indexOf lookups find exactly the text that was inserted.
    val protocolTextTemplate = stringResource(id = R.string.login_hint_bottom, action, userAgreementText, privacyPolicyText)

    val annotatedProtocolText = buildAnnotatedString {
        append(protocolTextTemplate)
        // indexOf returns the first match, or -1 when the title does not appear; a -1 result
        // leaves that span plain and not clickable because of the checks below.
        val agreementStartIndex = protocolTextTemplate.indexOf(userAgreementText)
        val privacyStartIndex = protocolTextTemplate.indexOf(privacyPolicyText)

        if (agreementStartIndex >= 0) {
            addStyle(
                style = SpanStyle(color = AccountTheme.linkColor),
                start = agreementStartIndex,
                end = agreementStartIndex + userAgreementText.length
            )
            // The annotation uses the same start and end as the style, so the tappable range is
            // exactly the colored range.
            addStringAnnotation("URL", userAgreementUrl, agreementStartIndex, agreementStartIndex + userAgreementText.length)
        }

        if (privacyStartIndex >= 0) {
            addStyle(
                style = SpanStyle(color = AccountTheme.linkColor),
                start = privacyStartIndex,
                end = privacyStartIndex + privacyPolicyText.length
            )
            addStringAnnotation("URL", privacyPolicyUrl, privacyStartIndex, privacyStartIndex + privacyPolicyText.length)
        }
    }

    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Tapping the icon sends the inverse of the current value; the icon only changes once the
        // caller passes a new checked value back in.
        Image(
            painter = painterResource(
                id = if (checked) R.drawable.ic_checkbox_checked else R.drawable.ic_checkbox_unchecked
            ),
            contentDescription = null,
            modifier = Modifier
                .clickable { onCheckedChange(!checked) }
                .padding(top = 2.dp, end = 6.dp)
                .size(12.dp),
        )
        // getStringAnnotations with start equal to end returns the annotations whose range covers
        // that offset; taps outside both link spans match nothing and do nothing.
        ClickableText(
            text = annotatedProtocolText,
            style = TextStyle(color = AccountTheme.hintColor, fontSize = 12.sp),
            onClick = { offset ->
                annotatedProtocolText.getStringAnnotations(tag = "URL", start = offset, end = offset).firstOrNull()?.let { annotation ->
                    openWebView(context, annotation.item)
                }
            },
        )
    }
}

/**
 * Builds the same linked agreement text as ProtocolCheckbox, but the titles come from
 * getTitleWithMarks and the template is R.string.login_hint2. The confirm button calls onDismiss
 * first and then onConfirm.
 */
@Composable
fun ProtocolDialog(
    action: String,
    onDismiss: () -> Unit,
    onConfirm: () -> Unit,
) {
    val context = LocalContext.current
    // These exact strings go into the template and are then searched for in it, so the link spans
    // line up with the inserted titles.
    val userAgreementText = context.getTitleWithMarks(R.string.user_agreement)
    val privacyPolicyText = context.getTitleWithMarks(R.string.privacy_policy)
    context.getTitleWithMarks(R.string.web_title)
    val userAgreementUrl = DeviceRegistry.getUserAgreementUrl()
    val privacyPolicyUrl = DeviceRegistry.getPrivacyPolicyUrl()

    val template = stringResource(id = R.string.login_hint2, userAgreementText, privacyPolicyText)
    val annotatedText = buildAnnotatedString {
        append(template)
        val agreementStartIndex = template.indexOf(userAgreementText)
        val privacyStartIndex = template.indexOf(privacyPolicyText)

        if (agreementStartIndex >= 0) {
            addStyle(
                style = SpanStyle(color = AccountTheme.linkColor),
                start = agreementStartIndex,
                end = agreementStartIndex + userAgreementText.length,
            )
            addStringAnnotation("URL", userAgreementUrl, agreementStartIndex, agreementStartIndex + userAgreementText.length)
        }

        if (privacyStartIndex >= 0) {
            addStyle(
                style = SpanStyle(color = AccountTheme.linkColor),
                start = privacyStartIndex,
                end = privacyStartIndex + privacyPolicyText.length,
            )
            addStringAnnotation("URL", privacyPolicyUrl, privacyStartIndex, privacyStartIndex + privacyPolicyText.length)
        }
    }

    // A back press or an outside tap only calls onDismiss; the button is the only path that
    // reaches onConfirm.
    AlertDialog(
        onDismissRequest = onDismiss,
        buttons = {
            PrimaryButton(
                text = stringResource(id = R.string.agree_and_continue),
                onClick = {
                    onDismiss()
                    onConfirm()
                },
            )
        },
        title = {
            Text(
                text = stringResource(id = R.string.protocol_dialog_title),
                fontWeight = FontWeight.Bold,
            )
        },
        text = {
            ClickableText(
                text = annotatedText,
                style = TextStyle(color = AccountTheme.whiteColor, fontSize = 12.sp),
                onClick = { offset ->
                    annotatedText.getStringAnnotations(tag = "URL", start = offset, end = offset).firstOrNull()?.let { annotation ->
                        openWebView(context, annotation.item)
                    }
                },
            )
        },
        shape = RoundedCornerShape(20.dp),
        backgroundColor = Color.White,
    )
}

/**
 * A full-width button at the theme's height and corner shape. When disabled, the background
 * switches to disabledColor and the label to hintColor, so the button still reads as inactive.
 */
@Composable
fun PrimaryButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
) {
    Button(
        onClick = onClick,
        modifier = modifier
            .fillMaxWidth()
            .height(AccountTheme.buttonHeight),
        enabled = enabled,
        shape = AccountTheme.cornerShape,
        colors = ButtonDefaults.buttonColors(
            backgroundColor = AccountTheme.linkColor,
            disabledBackgroundColor = AccountTheme.disabledColor,
        ),
    ) {
        Text(
            text = text,
            color = if (enabled) AccountTheme.whiteColor else AccountTheme.hintColor,
            fontSize = 16.sp,
        )
    }
}
/**
 * Uses a fixed red background and has no enabled parameter, so it can always be pressed.
 */
@Composable
fun DangerButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    Button(
        onClick = onClick,
        modifier = modifier
            .fillMaxWidth()
            .height(AccountTheme.buttonHeight),
        shape = AccountTheme.cornerShape,
        colors = ButtonDefaults.buttonColors(
            backgroundColor = Color(0xFFFF3B30),
        ),
    ) {
        Text(text = text, color = AccountTheme.whiteColor, fontSize = 16.sp)
    }
}

/**
 * enabled is always false and onClick is empty, so taps never fire; this gives the look of a
 * button the user cannot press.
 */
@Composable
fun DisabledButton(text: String, modifier: Modifier = Modifier) {
    Button(
        onClick = {},
        modifier = modifier
            .fillMaxWidth()
            .height(AccountTheme.buttonHeight),
        enabled = false,
        shape = AccountTheme.cornerShape,
        colors = ButtonDefaults.buttonColors(
            backgroundColor = AccountTheme.secondaryColor,
        ),
    ) {
        Text(text = text, color = AccountTheme.whiteColor, fontSize = 16.sp)
    }
}

@JvmName("Page") // called from Java, where a value-class parameter mangles the name
@Composable
fun Page(
    title: String,
    onBackClick: () -> Unit,
    showBack: Boolean = true,
    background: Color = AccountTheme.primaryColor,
    content: @Composable (PaddingValues) -> Unit,
) {
    // The background is applied before the status-bar and navigation-bar padding, so the color
    // also fills behind the system bars while the top bar and content stay inside them. content
    // receives the Scaffold's PaddingValues and must apply them itself to stay clear of the top
    // bar.
    Scaffold(
        modifier = Modifier
            .fillMaxSize()
            .background(background)
            .statusBarsPadding()
            .navigationBarsPadding(),
        topBar = { TopBar(title, onBackClick, showBack) },
        backgroundColor = background,
        content = content,
    )
}

@JvmName("LabeledTextField") // called from Java, where a value-class parameter mangles the name
@Composable
fun LabeledTextField(
    value: String,
    onValueChange: (String) -> Unit,
    label: String = "",
    placeholder: String,
    keyboardType: KeyboardType = KeyboardType.Text,
    isPassword: Boolean = false,
    maxLength: Int = Int.MAX_VALUE,
) {
    // Local, remembered state that starts hidden; it is never reported to the caller and resets if
    // this field leaves composition.
    var isPasswordVisible by remember { mutableStateOf(false) }
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
        modifier = Modifier.fillMaxWidth(),
    ) {
        // The label and its 8dp spacer appear only when label is non-empty; the empty default
        // omits both.
        if (label.isNotEmpty()) {
            Text(
                text = label,
                color = AccountTheme.hintColor,
                fontSize = 14.sp,
                fontWeight = FontWeight.Medium,
            )
            Spacer(modifier = Modifier.height(8.dp))
        }
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start,
            modifier = Modifier
                .fillMaxWidth()
                .height(56.dp)
                .clip(RoundedCornerShape(12.dp))
                .background(AccountTheme.secondaryColor)
                .padding(horizontal = 16.dp),
        ) {
            // Masking applies only when isPassword is set and the user has not toggled visibility
            // on; other fields always show plain text.
            val transformation = if (isPassword && !isPasswordVisible) PasswordVisualTransformation() else VisualTransformation.None
            // An edit that would exceed maxLength is dropped as a whole rather than cut down. For
            // example, with maxLength 6, pasting 8 characters leaves the value unchanged. The
            // Int.MAX_VALUE default means there is no limit.
            TextField(
                value = value,
                onValueChange = { if (it.length <= maxLength) onValueChange(it) },
                placeholder = { Text(placeholder, color = AccountTheme.hintColor) },
                singleLine = true,
                keyboardOptions = KeyboardOptions(keyboardType = keyboardType),
                colors = TextFieldDefaults.textFieldColors(
                    textColor = AccountTheme.whiteColor,
                    backgroundColor = Color.Transparent,
                    cursorColor = AccountTheme.linkColor,
                    focusedIndicatorColor = Color.Transparent,
                    unfocusedIndicatorColor = Color.Transparent,
                ),
                modifier = Modifier.weight(1f),
                visualTransformation = transformation,
            )

            // The eye icon appears only for password fields; a tap flips isPasswordVisible, which
            // changes both the icon and the transformation above.
            if (isPassword) {
                Image(
                    painter = painterResource(id = if (isPasswordVisible) R.drawable.eye else R.drawable.eye_off),
                    contentDescription = "",
                    modifier = Modifier
                        .size(24.dp)
                        .clickable { isPasswordVisible = !isPasswordVisible }
                        .padding(0.dp),
                )
            }
        }
    }
}

@JvmName("TopBar") // called from Java, where a value-class parameter mangles the name
@Composable
fun TopBar(
    title: String,
    onBackClick: () -> Unit,
    showBack: Boolean,
    background: Color = Color.Transparent,
    titleColor: Color = AccountTheme.whiteColor,
) {
    // The title is centered across the full bar width, and the back button is aligned to the
    // top-start on top of it, so showing or hiding the button does not move the title.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(56.dp)
            .background(background),
        contentAlignment = Alignment.Center,
    ) {
        if (showBack) {
            IconButton(
                onClick = onBackClick,
                modifier = Modifier
                    .align(Alignment.TopStart)
                    .padding(start = 4.dp, top = 4.dp)
                    .size(48.dp),
            ) {
                Icon(
                    imageVector = Icons.Filled.ArrowBack,
                    contentDescription = null,
                    tint = titleColor,
                )
            }
        }
        Text(
            text = title,
            color = titleColor,
            fontSize = 18.sp,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center,
        )
    }
}

/**
 * Falls back to an empty string when throwable.message is null, so the text checks then simply
 * fail. The network check comes first, so even an ApiException whose message contains "network" or
 * "timeout" (any case) gets the network message; for example, the message "Read Timeout" maps to
 * R.string.networkerror.
 */
fun getErrorMessage(
    context: Context,
    throwable: Throwable,
): String {
    val errorMessage = throwable.message ?: ""

    return when {
        // 检查是否是网络相关异常
        throwable is java.net.UnknownHostException ||
            throwable is java.net.ConnectException ||
            throwable is java.net.SocketTimeoutException ||
            errorMessage.contains("network", ignoreCase = true) ||
            errorMessage.contains("timeout", ignoreCase = true) -> {
            context.getString(R.string.networkerror)
        }
        // 检查是否是 ApiException
        throwable is com.melravel.reefcolor.network.ApiException -> {
            // code is formatted into the generic failure text, while errorCode is used directly as
            // a string resource id.
            val code = throwable.code
            val errorCode = throwable.errorCode

            // Null here means the exception gave no resource id, so the raw code is formatted into
            // R.string.fail.
            if (errorCode != null) {
                context.getString(errorCode)
            } else {
                context.getString(R.string.fail, code)
            }
        }
        // 其他错误
        else -> {
            // Any throwable that is neither network-related nor an ApiException gets the single
            // default message.
            context.getString(R.string.error_default)
        }
    }
}

/**
 * Picks the web page title by exact string equality with the registry URLs, checked in order, so
 * the user-agreement title wins if both URLs are equal. Any other URL gets the generic
 * R.string.web_title.
 */
fun openWebView(
    context: Context,
    url: String,
) {
    AppUtils.openWebView(
        context,
        url,
        when (url) {
            DeviceRegistry.getUserAgreementUrl() -> context.getString(R.string.user_agreement)
            DeviceRegistry.getPrivacyPolicyUrl() -> context.getString(R.string.privacy_policy)
            else -> context.getString(R.string.web_title)
        },
    )
}
