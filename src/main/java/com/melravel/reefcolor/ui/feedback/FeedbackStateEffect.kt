package com.melravel.reefcolor.ui.feedback

import androidx.compose.runtime.State
import com.melravel.reefcolor.R
import app.device.AppUtils

/**
 * 状态监听效果封装
 * State listener effect wrapper
 *
 * 在 LaunchedEffect 中调用，响应反馈成功/错误状态
 * Called from LaunchedEffect, responds to feedback success/error states
 *
 * @param activity 宿主 Activity / Host Activity
 * @param state 状态监听的 State 持有者 / State holder for state monitoring
 */
class FeedbackStateEffect(private val activity: FeedbackActivity, private val state: State<FeedbackUiState>) {
    /**
     * 执行状态效果处理逻辑
     * Executes state effect handling logic
     */
    fun run() = when (state.value) {
        is SentFeedbackState -> {
            // The toast is shown before finish, so the thanks is shown as the screen closes.
            AppUtils.showInfoToastRes(R.string.thank_for_feedback)
            activity.finish()
        }
        is FeedbackError -> {
            // state.value is a getter on State, so no smart cast applies. The explicit cast
            // re-reads a value just checked to be Error.
            val errorState = state.value as FeedbackError
            AppUtils.showToast(errorState.message, R.drawable.ic_warning, true)
            // Going back to Idle changes the effect key, so a later failure counts as a new change
            // and toasts again.
            activity.viewModel.resetState()
        }
        else -> Unit
    }
}
