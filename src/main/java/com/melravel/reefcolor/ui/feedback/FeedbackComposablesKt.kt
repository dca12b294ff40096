/*
 * Builds the feedback screen and the button used to pick a feedback type. FeedbackScreen keeps the
 * selected type, message and email as remembered state and resolves its labels from string
 * resources. It passes the state and the callbacks to ComposeScreenLambda inside a Page that has a
 * back action. FeedbackTypeButton draws one option whose fill, border, text colour and weight all
 * depend on its selected flag.
 */
@file:JvmName("FeedbackComposablesKt")

package com.melravel.reefcolor.ui.feedback

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.melravel.reefcolor.R
import com.melravel.reefcolor.model.request.FeedbackRequest
import com.melravel.reefcolor.ui.ComposeScreenLambda
import com.melravel.reefcolor.ui.account.Page
import theme.FeedbackColors

@Composable
fun FeedbackScreen(onBackClick: () -> Unit, onSubmit: (FeedbackRequest) -> Unit, onCopyEmail: () -> Unit, enabled: Boolean) {
    val context = LocalContext.current
    // Starts with IMPROVE selected, but the nullable type also allows no selection. remember keeps
    // the value across recompositions, though not across a configuration change.
    val selectedType = remember { mutableStateOf<FeedbackType?>(FeedbackType.IMPROVE) }
    // The MutableState holders are kept rather than delegated values, so the same objects can be
    // passed on and written to elsewhere.
    val message = remember { mutableStateOf("") }
    val userMail = remember { mutableStateOf("") }

    // Labels are read through the Context each time this function runs.
    val improveTxt = context.getString(R.string.feedback_type_improve)
    val bugTxt = context.getString(R.string.feedback_type_bug)
    val messageTxt = context.getString(R.string.feedback_message_placeholder)

    val feedbackTxt = context.getString(R.string.feedback)

    // Page passes a value into its trailing lambda, which forwards that value as it to the
    // function returned by ComposeScreenLambda.
    Page(
        title = feedbackTxt,
        onBackClick = onBackClick
    ) {
        // Arguments are positional and must follow the feedback form's parameter order; each
        // state is passed as it is so the form edits state owned here.
        ComposeScreenLambda(
            enabled,
            improveTxt,
            bugTxt,
            messageTxt,
            { msg ->
                onSubmit.invoke(msg)
            },
            selectedType,
            message,
            userMail,
            onCopyEmail
        )(it)
    }
}

@Composable
fun FeedbackTypeButton(text: String, selected: Boolean, onClick: () -> Unit, modifier: Modifier) {
    // The caller's modifier is applied first. Because clickable comes before background and
    // border, the touch area covers the whole box, including its padding.
    Box(
        modifier = modifier
            .clickable(onClick = { onClick() })
            .background(
                color = if (selected) FeedbackColors.selectedBackground else FeedbackColors.unselectedBackground,
                shape = RoundedCornerShape(12.dp)
            )
            .border(
                width = 1.dp,
                color = if (selected) FeedbackColors.selectedBorder else Color.Transparent,
                shape = RoundedCornerShape(12.dp)
            )
            .padding(vertical = 12.dp),
        contentAlignment = Alignment.Center
    ) {
        // One line with an ellipsis keeps a long label from making one button taller than the
        // others.
        Text(
            text = text,
            color = if (selected) FeedbackColors.selectedText else FeedbackColors.unselectedText,
            fontSize = 14.sp,
            fontWeight = if (selected) FontWeight.Medium else FontWeight.Normal,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis
        )
    }
}
