/*
 * Base view model that exposes a UI state and one-shot errors for BaseActivity to observe.
 * launchRequest builds a CoroutineState from the DSL block and may show progress. It runs
 * onRequest in viewModelScope, posts any thrown Throwable to errorEvent, and clears progress in
 * finally.
 */
package com.melravel.reefcolor.base

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.insets.CoroutineState
import com.melravel.reefcolor.livedata.MutableSingleLiveData
import com.melravel.reefcolor.model.CommonViewState
import kotlinx.coroutines.launch

abstract class BaseViewModel : ViewModel() {

    /**
     * 通用视图 UI 状态
     */
    val commonViewState = MutableLiveData(CommonViewState())

    /**
     * 错误异常
     */
    val errorEvent = MutableSingleLiveData<Throwable>()

    /**
     * 以【约定的协程】启动请求，自动提交异常或者兜底逻辑
     * 此处执行的请求协程块为顺序执行
     */
    fun launchRequest(
        dslBlock: CoroutineState.() -> Unit,
    ) = viewModelScope.launch {
        // 初始化协程配置状态
        val config: CoroutineState = CoroutineState().apply(dslBlock)
        // 默认可展示的加载进度框时，发射通用视图状态以显示进度框
        if (config.showLoading) {
            // postValue delivers on the main thread later, so the change is not visible at once.
            commonViewState.postValue(CommonViewState(isProgress = true))
        }
        try {
            // continuation 必须在 try/finally 中执行，否则非异常退出无法改变 UI 状态
            config.onRequest?.invoke(this)
        } catch (t: Throwable) {
            // 错误异常提交
            errorEvent.postValue(t)
        } finally {
            // 协程结束后，若可以展示的加载进度框，则视情况关闭它
            if (config.showLoading) {
                // The non-null assertion relies on commonViewState starting with a
                // CommonViewState. The current object is changed in place and posted again.
                commonViewState.value!!.also {
                    it.isProgress = false
                    commonViewState.postValue(it)
                }
            }
        }
    }

}
