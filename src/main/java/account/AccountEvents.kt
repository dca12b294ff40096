package account

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import com.melravel.reefcolor.livedata.MutableSingleLiveData

/**
 * 账号全局事件中心：登录失效、资料更新、注册成功，以及注册页打开协议页的请求。
 * The three account signals are plain LiveData, so every open screen observing them is told.
 */
object AccountEvents {
    val accountInvalid = MutableLiveData<Unit>()

    val profileUpdated = MutableLiveData<Unit>()

    val registerSuccess = MutableLiveData<Unit>()

    /** 0 opens the user agreement, any other value the privacy policy. */
    val protocolEvent = MutableSingleLiveData<Int>()

    /**
     * The base activities' hook: onAccountInvalid runs on each invalid-account signal and
     * onProfileUpdated on each profile update, while owner is at least started.
     */
    fun observe(owner: LifecycleOwner, onAccountInvalid: () -> Any?, onProfileUpdated: () -> Any?) {
        var skipStale = accountInvalid.value != null
        accountInvalid.observe(owner) { if (skipStale) skipStale = false else onAccountInvalid() }
        profileUpdated.observe(owner) { onProfileUpdated() }
    }
}
