/*
 * A one-argument callback switched by stable: 0 and 1 write the incoming string into a text-field
 * state, and any other value submits a FeedbackRequest.
 */
package com.melravel.reefcolor.ui.feedback

import androidx.compose.runtime.MutableState
import com.melravel.reefcolor.model.request.FeedbackRequest

// 0/1: 更新输入框文本 / Update text field value; 其他: 提交反馈 / Submit feedback
class InputCallback(private val target: Any, private val stable: Int) : Function1<Any?, Unit> {

    @Suppress("UNCHECKED_CAST")
    override fun invoke(param: Any?) {
        // The type of target must match stable, or the cast throws.
        when (stable) {
            0 -> (target as MutableState<String>).value = param as String
            1 -> (target as MutableState<String>).value = param as String
            else -> (target as FeedbackActivity).viewModel.submitFeedback(param as FeedbackRequest)
        }
    }
}
