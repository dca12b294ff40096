/*
 * Draws a text field with transparent background and indicators, bound to a string state, with
 * stable choosing its size and placeholder: 0 gives a 180dp field and any other value a 54dp one.
 */
package com.melravel.reefcolor.ui.feedback

import androidx.compose.material.TextField
import androidx.compose.material.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.remember
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import theme.TextPrimary

@Composable
fun TextFieldContent(state: MutableState<String>, stable: Int) {
    // remember has no keys, so the InputCallback built from the first state and stable is reused
    // on every recomposition. The placeholder comes from FeedbackComposables.contentLambdaOne when
    // stable is 0, and from contentLambdaTwo otherwise.
    TextField(
        value = state.value,
        onValueChange = remember { InputCallback(state, stable) },
        modifier = Modifier
            .fillMaxWidth()
            .height(if (stable == 0) 180.dp else 54.dp),
        placeholder = if (stable == 0) { { FeedbackComposables.contentLambdaOne.invoke(currentComposer, 0) } }
        else { { FeedbackComposables.contentLambdaTwo.invoke(currentComposer, 0) } },
        colors = TextFieldDefaults.textFieldColors(
            textColor = TextPrimary,
            backgroundColor = Color.Transparent,
            focusedIndicatorColor = Color.Transparent,
            unfocusedIndicatorColor = Color.Transparent,
            disabledIndicatorColor = Color.Transparent
        )
    )
}
