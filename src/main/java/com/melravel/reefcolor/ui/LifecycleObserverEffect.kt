/*
 * Builds a lifecycle-bound effect. On invoke it registers a ShutterSoundObserver, carrying the
 * settings, account and four UI states, with the owner's lifecycle. It then returns an
 * ObserverDisposable holding that same owner and observer.
 */
package com.melravel.reefcolor.ui

import androidx.compose.runtime.MutableState
import androidx.lifecycle.LifecycleOwner
import account.AccountManager
import app.camera2.CameraSettings

internal class LifecycleObserverEffect(
    private val owner: LifecycleOwner,
    private val viewModel: CameraSettings,
    private val repository: AccountManager,
    private val userState: MutableState<Boolean>,
    private val avatarState: MutableState<Int>,
    private val nicknameState: MutableState<Boolean>,
    private val countState: MutableState<String>,
) : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? {
        val observer = ShutterSoundObserver(viewModel, repository, userState, avatarState, nicknameState, countState)
        owner.lifecycle.addObserver(observer)
        return ObserverDisposable(owner, observer)
    }
}
