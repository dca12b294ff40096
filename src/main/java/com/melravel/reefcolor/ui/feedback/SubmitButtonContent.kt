/*
 * Fills a row-scoped button body with either a spinner or the submit label, chosen by
 * isSubmitting.
 */
package com.melravel.reefcolor.ui.feedback

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.melravel.reefcolor.R
import theme.ButtonContentColor

/**
 * 提交按钮内容区域组件
 * Submit button content area composable
 *
 * 根据提交状态显示进度指示器或文字标签
 * Shows progress indicator or text label based on submission state
 *
 * @param isSubmitting 是否正在提交 / Whether submitting
 */
@Composable
fun RowScope.SubmitButtonContent(isSubmitting: Boolean) {
    if (isSubmitting) {
        // Drawn at 24dp with a 2dp stroke, in the same colour as the label, so the button keeps
        // its look while a request runs.
        CircularProgressIndicator(
            modifier = Modifier.size(24.dp),
            color = ButtonContentColor,
            strokeWidth = 2.dp
        )
    } else {
        // Shown whenever isSubmitting is false, with its text read from the submit string
        // resource.
        Text(
            text = LocalContext.current.getString(R.string.submit),
            color = ButtonContentColor,
            fontSize = 16.sp,
            fontWeight = FontWeight.Medium
        )
    }
}
