package com.melravel.reefcolor.ui.feedback

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance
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

        // FeedbackContentLambda 1 puts the screen (FeedbackContentLambda 0) in the theme; the screen
        // collects the view model's state, reacts to the sent and error states (FeedbackStateEffect)
        // and shows FeedbackScreen: ActivityAction 0 closes it, 1 copies the e-mail, and
        // InputCallback 2 submits.
        setContent(null, composableLambdaInstance(-1206297075, true, FeedbackContentLambda(this, 1)) as @Composable () -> Unit)
    }
}
