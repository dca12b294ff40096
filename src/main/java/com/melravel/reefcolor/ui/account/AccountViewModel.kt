/*
 * Runs the account screens against ApiService: login, registration, password reset, verification
 * codes, token refresh, logout and account deletion, with AccountManager holding the local token
 * and profile. Each public method hands launchRequest a CoroutineState block that sets showLoading
 * and onRequest. The request bodies are static functions in the companion object that take the
 * view model and run inside with(vm); they are reached through the callback objects or
 * PlayerViewFactory. A response code of 0 or 200 counts as success. Successes update
 * AccountManager first, then post to this view model's LiveData and to the global AccountEvents
 * signals, while failures throw ApiException, except in the profile, logout and refresh bodies,
 * which never throw on a bad code.
 */
package com.melravel.reefcolor.ui.account

import account.AccountEvents
import account.AccountManager
import android.content.Context
import androidx.lifecycle.MutableLiveData
import app.auth.ApiService
import com.melravel.reefcolor.R
import com.melravel.reefcolor.base.BaseViewModel
import com.melravel.reefcolor.livedata.MutableSingleLiveData
import com.melravel.reefcolor.model.entity.AccountProfile
import com.melravel.reefcolor.model.request.AccountAuthRequest
import com.melravel.reefcolor.network.ApiException
import dagger.hilt.android.lifecycle.HiltViewModel
import app.device.MmkvHolder
import app.insets.CoroutineState
import app.ui.callbacks.PlayerViewFactory
import auth.AuthFormState
import javax.inject.Inject
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import app.logging.RenderRegistry

/**
 * Hilt builds this with the ApiService and AccountManager bindings, and every companion request
 * body reaches both through with(vm).
 */
@HiltViewModel
class AccountViewModel @Inject constructor(
    internal val api: ApiService,
    internal val accountManager: AccountManager
) : BaseViewModel() {
    
    companion object {
        /**
         * Scene strings go to the server as the scene field and also form the MMKV countdown keys,
         * so renaming one leaves any countdown saved under the old name unreachable.
         */
        const val SCENE_LOGIN = "login"
        const val SCENE_REGISTER = "register"
        const val SCENE_FORGOT_PASSWORD = "forgot_password"
        const val SCENE_DELETE = "delete"
        const val SCENE_RESET_PASSWORD = "reset_password"

        // The request block of resetPassword, which PlayerViewFactory runs on the request's state.
        @JvmStatic
        fun fillRequest(account: String?, vm: AccountViewModel, extra: String?, newPassword: String, verifyCode: String, scene: String, scope: CoroutineState): Unit = with(vm) {
            // Only configures scope with showLoading set; nothing is sent until onRequest is run.
            scope.apply {
                showLoading = true
                // A non-empty account means a mobile credential with a fixed country code;
                // otherwise it goes out as email, with extra as the address and no country code.
                onRequest = {
                    val type = if (!account.isNullOrEmpty()) "mobile" else "email"
                    val countryCode = if (type == "mobile") "+86" else null
                    val request = AccountAuthRequest(
                        country_code = countryCode,
                        credential_type = type,
                        email = extra,
                        mobile = account,
                        new_password = newPassword,
                        verify_code = verifyCode,
                        scene = scene
                    )
                    val response = api.resetPassword(request)
                    if (response.code == 0 || response.code == 200) {
                        // On success the local account is cleared, which ends the local session;
                        // the profile is nulled and the display name is re-read from the emptied
                        // manager.
                        accountManager.clear()
                        profileData.postValue(null)
                        displayUserName.postValue(accountManager.getDisplayName())
                        // Set before the event is posted, so the flag is already true when any
                        // observer of resetPasswordSuccessEvent reacts.
                        AuthFormState.successPending = true
                        resetPasswordSuccessEvent.postValue(Unit)
                        notifyAccountInvalid()
                    } else if (response.code == 1000 && scene == SCENE_RESET_PASSWORD) {
                        // Verification failed - determine message based on account type
                        val resId = if (type == "mobile") R.string.error_verification_failed else R.string.error_verification_failed_email
                        // Code 1000 gets a specific string only in the reset scene, a mobile or an
                        // email variant by credential type; the same code in any other scene falls
                        // to the generic branch with no resource.
                        throw ApiException(response.code, response.msg, resId)
                    } else {
                        throw ApiException(response.code, response.msg, null)
                    }
                }
            }
        }

        // The request bodies of fetchProfile, login, logout, refreshToken, register and
        // requestDeletion: each request runs its body through ProfileOrLogoutCallback,
        // AuthCallback or AccountCallback, which hands it the request's continuation.
        @JvmStatic
        suspend fun fetchProfileAction(vm: AccountViewModel): Unit = with(vm) {
            // A failure code or null data falls through silently, with nothing thrown, so the
            // cached profile stays as it was.
            val response = api.getProfile()
            if ((response.code == 0 || response.code == 200) && response.data != null) {
                val profile = response.data!!
                // 更新 AccountManager 中的本地缓存
                accountManager.profile = profile
                // 持久化到 MMKV
                MmkvHolder.mmkv.encode("account_user_profile", accountManager.gson.toJson(profile))
                
                // 发射全局资料更新信号
                RenderRegistry.logger.log("AccountFlowDebug: EventCenter -> notifyProfileUpdated")
                // The global profileUpdated signal fires before this view model's own profileData
                // is posted.
                AccountEvents.profileUpdated.postValue(Unit)
                
                profileData.postValue(response.data)
                // Runs after accountManager.profile was replaced, so getDisplayName already sees
                // the new profile.
                displayUserName.postValue(accountManager.getDisplayName())
            }
        }

        @JvmStatic
        suspend fun loginAction(account: String?, vm: AccountViewModel, extra: String?, pass: String?, verifyCode: String?): Unit = with(vm) {
            // For example, a null account with an address in extra gives credential_type email and
            // country_code null.
            val type = if (!account.isNullOrEmpty()) "mobile" else "email"
            val countryCode = if (type == "mobile") "+86" else null
            val request = AccountAuthRequest(
                country_code = countryCode,
                credential_type = type,
                email = extra,
                mobile = account,
                password = pass,
                verify_code = verifyCode
            )
            val response = api.login(request)
            if ((response.code == 0 || response.code == 200) && response.data != null) {
                // The token is saved before fetchProfile; fetchProfile starts its own request
                // through launchRequest, so loginSuccessEvent is posted without waiting for the
                // profile.
                accountManager.saveToken(response.data!!)
                fetchProfile()
                loginSuccessEvent.postValue(Unit)
            } else {
                // A success code with null data also lands here, as a failure with no message
                // resource.
                throw ApiException(response.code, response.msg, null)
            }
        }

        @JvmStatic
        suspend fun logoutAction(vm: AccountViewModel): Unit = with(vm) {
            // Send logout request
            try {
                // Errors from the logout call are swallowed, so the local cleanup below runs even
                // when the network fails.
                api.logout()
            } catch (e: Exception) {
                // Cancellation is rethrown, so a cancelled coroutine stops here instead of
                // clearing local state.
                if (e is CancellationException) throw e
            }
            // Clear local state regardless of response
            accountManager.clear()
            profileData.postValue(null)
            logoutSuccessEvent.postValue(Unit)
            
            // Trigger global invalid signal
            notifyAccountInvalid()
            
            // Refresh the display name
            displayUserName.postValue(accountManager.getDisplayName())
        }

        @JvmStatic
        suspend fun refreshTokenAction(vm: AccountViewModel, refreshToken: String): Unit = with(vm) {
            // The request carries only the refresh token; no credential fields are set.
            val request = AccountAuthRequest(refresh_token = refreshToken)
            val response = api.refreshToken(request)
            // A success with null data keeps the old token, and any code other than the success
            // codes, 1001 and 5006 is ignored without an exception.
            if (response.code == 0 || response.code == 200) {
                response.data?.let { accountManager.saveToken(it) }
            } else if (response.code == 1001 || response.code == 5006) {
                // Force logout locally
                accountManager.clear()
                // Unlike logout, this forced path leaves profileData and displayUserName
                // untouched.
                logoutSuccessEvent.postValue(Unit)
                notifyAccountInvalid()
            }
        }

        @JvmStatic
        suspend fun registerAction(account: String?, vm: AccountViewModel, extra: String?, password: String, verifyCode: String): Unit = with(vm) {
            val type = if (!account.isNullOrEmpty()) "mobile" else "email"
            val countryCode = if (type == "mobile") "+86" else null
            val request = AccountAuthRequest(
                country_code = countryCode,
                credential_type = type,
                email = extra,
                mobile = account,
                password = password,
                verify_code = verifyCode
            )
            val response = api.register(request)
            if ((response.code == 0 || response.code == 200) && response.data != null) {
                accountManager.saveToken(response.data!!)
                // As in login, the token is stored first and the profile is fetched in a separate
                // request.
                fetchProfile()
                RenderRegistry.logger.log("AccountFlowDebug: ViewModel -> Triggering global register success signal")
                RenderRegistry.logger.log("AccountFlowDebug: EventCenter -> notifyRegisterSuccess")
                // Both the global registerSuccess signal and the local registerSuccessEvent are
                // posted.
                AccountEvents.registerSuccess.postValue(Unit)
                registerSuccessEvent.postValue(Unit)
            } else {
                throw ApiException(response.code, response.msg, null)
            }
        }

        @JvmStatic
        suspend fun requestDeletionAction(vm: AccountViewModel, proof: String): Unit = with(vm) {
            // Only the verification proof is sent; no credential fields are set.
            val request = AccountAuthRequest(verification_proof = proof)
            val response = api.requestDeletion(request)
            if ((response.code == 0 || response.code == 200)) {
                accountManager.clear()
                profileData.postValue(null)
                deletionSuccessEvent.postValue(Unit)
                notifyAccountInvalid()
                // The display name is re-read after clear, so it reflects the emptied manager.
                displayUserName.postValue(accountManager.getDisplayName())
            } else if (response.code == 1000) {
                // Verification failed - determine message based on account type
                val profile = accountManager.profile
                // The message is chosen from the cached profile: a non-empty masked mobile gives
                // the mobile string, and a null profile or a missing or empty mask gives the email
                // string.
                val resId = if (profile != null && profile.primary_mobile_masked?.isNotEmpty() == true) {
                    R.string.error_verification_failed // Mobile
                } else {
                    R.string.error_verification_failed_email // Email
                }
                throw ApiException(response.code, response.msg, resId)
            } else {
                throw ApiException(response.code, response.msg, null)
            }
        }
    }

    /**
     * One-shot UI events posted from the request bodies; the two send-code events carry the
     * countdown in seconds, and the rest carry Unit.
     */
    val loginSuccessEvent = MutableSingleLiveData<Unit>()
    val registerSuccessEvent = MutableSingleLiveData<Unit>()
    val resetPasswordSuccessEvent = MutableSingleLiveData<Unit>()
    val deletionSuccessEvent = MutableSingleLiveData<Unit>()
    val logoutSuccessEvent = MutableSingleLiveData<Unit>()
    val clearVerifyCodeEvent = MutableSingleLiveData<Unit>()
    /**
     * Filled by verifyCodeForDeletion with the proof the server returns for the delete scene.
     */
    val verificationProof = MutableLiveData<String?>()
    /**
     * Holds the Job of the latest send so that sendVerificationCode can drop a call while one is
     * still active.
     */
    private var sendCodeJob: Job? = null
    val sendCodeSuccessEvent = MutableSingleLiveData<Int>()
    val sendCodeSuccessToastEvent = MutableSingleLiveData<Int>()
    
    /**
     * Starts from the cached profile and becomes null after logout, reset or deletion.
     */
    val profileData = MutableLiveData<AccountProfile?>()

    val displayUserName = MutableLiveData<String>()
    
    /**
     * 在 ViewModel 初始化时从本地缓存 (AccountManager) 读取旧数据。
     */
    init {
        // The init block runs after the property initializers above it, so both LiveData fields
        // already exist. It uses value, which LiveData allows only on the main thread, so
        // construction must happen there.
        profileData.value = accountManager.profile
        
        displayUserName.value = accountManager.getDisplayName()
    }

    // Directly reflect login state from AccountManager
    fun isLoggedIn(): Boolean = accountManager.isLoggedIn()

    fun fetchProfile() {
        launchRequest {
            // fetchProfile and logout share ProfileOrLogoutCallback and differ only in the integer
            // argument; unlike logout, this fetch does not set showLoading.
            onRequest = { suspendCoroutineUninterceptedOrReturn<Unit>(ProfileOrLogoutCallback(this@AccountViewModel, 0)::invoke) }
        }
    }

    fun login(account: String?, extra: String?, pass: String?, verifyCode: String?) {
        launchRequest {
            showLoading = true
            // login and register share AuthCallback and differ only in the last integer argument.
            onRequest = { suspendCoroutineUninterceptedOrReturn<Unit>(AuthCallback(account, this@AccountViewModel, extra, pass, verifyCode, 0)::invoke) }
        }
    }

    fun logout() {
        launchRequest {
            showLoading = true
            onRequest = { suspendCoroutineUninterceptedOrReturn<Unit>(ProfileOrLogoutCallback(this@AccountViewModel, 1)::invoke) }
        }
    }

    /**
     * 共用的账号失效通知逻辑
     */
    private fun notifyAccountInvalid() {
        RenderRegistry.logger.log("AccountFlowDebug: ViewModel -> Triggering global logout signal")
        // 触发 EventCenter 单例通知
        RenderRegistry.logger.log("AccountFlowDebug: EventCenter -> notifyAccountInvalid")
        AccountEvents.accountInvalid.postValue(Unit)
    }

    fun refreshToken() {
        // With no stored refresh token, the method returns without launching anything.
        val refreshToken = accountManager.tokenInfo?.refresh_token ?: return
        launchRequest {
            // AccountCallback is shared with requestDeletion: the string is the refresh token here
            // and the proof there, and the integer differs.
            onRequest = { suspendCoroutineUninterceptedOrReturn<Unit>(AccountCallback(this@AccountViewModel, refreshToken, 0)::invoke) }
        }
    }

    fun register(account: String?, extra: String?, password: String, verifyCode: String) {
        launchRequest {
            showLoading = true
            onRequest = { suspendCoroutineUninterceptedOrReturn<Unit>(AuthCallback(account, this@AccountViewModel, extra, password, verifyCode, 1)::invoke) }
        }
    }

    fun requestDeletion(proof: String) {
        launchRequest {
            showLoading = true
            onRequest = { suspendCoroutineUninterceptedOrReturn<Unit>(AccountCallback(this@AccountViewModel, proof, 1)::invoke) }
        }
    }

    fun resetPassword(account: String?, extra: String?, newPassword: String, verifyCode: String, scene: String) {
        // The cast to the CoroutineState block type is unchecked, so PlayerViewFactory must really
        // be callable as that receiver function.
        @Suppress("UNCHECKED_CAST")
        launchRequest(PlayerViewFactory(account, this, extra, newPassword, verifyCode, scene) as CoroutineState.() -> Unit)
    }

    // --- Resend Countdown Logic ---
    
    var sendCount = 0

    /**
     * Saves the account and new password for VerificationScreen's reset, then requests a code for
     * the reset scene (an auth code in direct mode) or the forgot-password scene.
     */
    fun forgotPassword(context: Context, direct: Boolean, account: String, password: String) {
        // Trimmed account and password are stored in AuthFormState, and isVerified is reset,
        // before any code is requested.
        val trimmed = account.trim()
        AuthFormState.account = trimmed
        AuthFormState.password = password.trim()
        AuthFormState.isVerified = false
        val scene = if (direct) SCENE_RESET_PASSWORD else SCENE_FORGOT_PASSWORD
        // A value containing "@" is sent as extra, the email, with account null; any other value
        // is sent as account with extra null.
        sendVerificationCode(trimmed.takeUnless { "@" in it }, trimmed.takeIf { "@" in it }, scene, direct)
    }

    fun sendVerificationCode(account: String?, extra: String?, scene: String, isAuthCode: Boolean = false) {
        // A second tap while a send is active is logged and ignored, so at most one send request
        // runs at a time.
        if (sendCodeJob?.isActive == true) {
            RenderRegistry.logger.log("sendVerificationCode: request already in progress, skip")
            return
        }
        sendCodeJob = launchRequest {
            showLoading = true
            onRequest = {
                RenderRegistry.logger.log("sendVerificationCode")
                val type = if (!account.isNullOrEmpty()) "mobile" else "email"
                val countryCode = if (type == "mobile") "+86" else null
                val request = AccountAuthRequest(
                    country_code = countryCode,
                    credential_type = type,
                    email = extra,
                    mobile = account,
                    scene = scene
                )
                val response = if (isAuthCode) api.sendAuthVerification(request) else api.sendVerification(request)
                if (response.code == 0 || response.code == 200) {
                    // sendCount counts successful sends across all scenes for the life of this
                    // view model.
                    sendCount++
                    val baseCountdown = response.data?.resend_after ?: 60
                    // With resend_after 60, the first success gives 59, the second 60 and the
                    // third 59 again; a missing value defaults to 60.
                    val uiCountdown = baseCountdown - (sendCount % 2)
                    // The saved value is the base countdown, not the UI value, so
                    // getRemainingCountdown can differ from the shown countdown by a second.
                    saveCountdown(scene, baseCountdown)
                    sendCodeSuccessEvent.postValue(uiCountdown)
                    sendCodeSuccessToastEvent.postValue(uiCountdown)
                } else {
                    throw ApiException(response.code, response.msg, null)
                }
            }
        }
    }

    private fun saveCountdown(scene: String?, seconds: Int) {
        // A null scene makes the key end in "null".
        val timeKey = "key_countdown_time_" + scene
        val expiryKey = "key_countdown_expiry_" + scene
        MmkvHolder.mmkv.apply {
            encode(timeKey, seconds)
            // For 60 seconds, the expiry is the current epoch milliseconds plus 60000.
            encode(expiryKey, System.currentTimeMillis() + (seconds * 1000L))
        }
    }

    fun getRemainingCountdown(scene: String): Int {
        val expiryKey = "key_countdown_expiry_" + scene
        val expiry = MmkvHolder.mmkv.decodeLong(expiryKey, 0L)
        // Integer division truncates, so 59900 ms left gives 59. A missing key decodes as 0, gives
        // a negative remainder and returns 0.
        val remaining = (expiry - System.currentTimeMillis()) / 1000
        return if (remaining > 0) remaining.toInt() else 0
    }

    fun verifyCodeForDeletion(account: String?, extra: String?, verifyCode: String) {
        launchRequest {
            showLoading = true
            // Unlike the other request builders, this one sets no country code, even for mobile.
            onRequest = {
                val type = if (!account.isNullOrEmpty()) "mobile" else "email"
                val request = AccountAuthRequest(
                    credential_type = type,
                    email = extra,
                    mobile = account,
                    scene = SCENE_DELETE,
                    verify_code = verifyCode
                )
                val response = api.verifyCode(request)
                if ((response.code == 0 || response.code == 200) && response.data != null) {
                    // Success also requires non-null data; the proof is posted for the screen to
                    // pass on.
                    verificationProof.postValue(response.data!!.verification_proof)
                } else {
                    throw ApiException(response.code, response.msg, null)
                }
            }
        }
    }
}
