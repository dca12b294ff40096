package com.melravel.reefcolor.ui.feedback

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import dagger.hilt.android.AndroidEntryPoint

/**
 * 意见反馈页面 Activity
 * Feedback Activity
 *
 * 收集用户反馈描述和联系方式，提交到服务器
 * Collects feedback description and contact info, submits to server
 */
@AndroidEntryPoint
class FeedbackActivity : Hilt_FeedbackActivity() {

    /**
     * 反馈状态管理 ViewModel
     * Feedback state management ViewModel
     */
    val viewModel: FeedbackViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContent {
            val uiState = viewModel.uiState.collectAsState()
            // 响应提交成功/失败状态 / React to submit success/error states
            LaunchedEffect(uiState.value) {
                // The effect is keyed on the state value, so it restarts on every change. Idle and
                // Submitting fall through to no-op, so only Sent and Error act.
                FeedbackStateEffect(this@FeedbackActivity, uiState).run()
            }
            // The integer codes select behaviour: 0 closes the screen, 1 copies the email, and 2
            // makes InputCallback cast its target to FeedbackActivity and submit.
            FeedbackScreen(
                enabled = uiState.value is SubmittingFeedbackState,
                onBackClick = ActivityAction(this, 0),
                onCopyEmail = ActivityAction(this, 1),
                onSubmit = InputCallback(this, 2),
            )
        }
    }
}
