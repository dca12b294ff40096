/*
 * Holds the feedback screen's state and sends requests through ApiService. submitFeedback moves
 * the state from idle to submitting, then to sent or error. The screen reads uiState, and after an
 * error resetState returns it to idle so the error is handled once.
 */
package com.melravel.reefcolor.ui.feedback

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.auth.ApiService
import com.melravel.reefcolor.model.request.FeedbackRequest
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * 反馈页面 ViewModel
 * Feedback screen ViewModel
 */
@HiltViewModel
class FeedbackViewModel @Inject constructor(
    /**
     * API 服务 / API service
     */
    private val api: ApiService,
) : ViewModel() {

    /**
     * 反馈 UI 状态流 / Feedback UI state flow
     */
    private val _uiState = MutableStateFlow<FeedbackUiState>(IdleFeedbackState.INSTANCE)

    /**
     * 公开的反馈状态 / Public feedback state
     */
    val uiState: StateFlow<FeedbackUiState> = _uiState.asStateFlow()

    fun submitFeedback(feedbackRequest: FeedbackRequest) {
        viewModelScope.launch {
            // Set before the network call so observers see the submitting state for as long as the
            // request runs.
            _uiState.value = SubmittingFeedbackState.INSTANCE
            try {
                // 提交反馈 / Submit feedback
                val resp = api.submitFeedback(feedbackRequest)
                // Only code 0 counts as success, and any other code passes the server's msg on as
                // the error text.
                if (resp.code == 0) {
                    _uiState.value = SentFeedbackState.INSTANCE
                } else {
                    // 服务器返回错误 / Server returned error
                    _uiState.value = FeedbackError(resp.msg)
                }
            } catch (e: Exception) {
                // 网络异常 / Network exception
                _uiState.value = FeedbackError("提交失败，请检查网络连接")
            }
        }
    }

    fun resetState() {
        _uiState.value = IdleFeedbackState.INSTANCE
    }
}
