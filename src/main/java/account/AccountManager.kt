package account

import app.device.MmkvHolder
import com.google.gson.Gson
import com.melravel.reefcolor.model.entity.AccountAuthTokenInfo
import com.melravel.reefcolor.model.entity.AccountProfile
import javax.inject.Inject
import javax.inject.Singleton

/**
 * 账号登录态：令牌与用户资料，保存在 MMKV。
 * Hilt builds this while App is injected, before App.onCreate initialises MMKV, so the stored
 * values are read on first use rather than here.
 */
@Singleton
class AccountManager @Inject constructor() {

    val gson = Gson()

    private var loaded = false

    var tokenInfo: AccountAuthTokenInfo? = null
        get() {
            load()
            return field
        }
        private set

    var profile: AccountProfile? = null
        get() {
            load()
            return field
        }
        set(value) {
            load()
            field = value
        }

    private fun load() {
        if (loaded) return
        loaded = true
        val store = MmkvHolder.mmkvStore
        tokenInfo = store.decodeString(KEY_TOKEN, null)?.let { gson.fromJson(it, AccountAuthTokenInfo::class.java) }
        profile = store.decodeString(KEY_PROFILE, null)?.let { gson.fromJson(it, AccountProfile::class.java) }
    }

    /** 登录、注册或刷新令牌后保存新令牌。 */
    fun saveToken(info: AccountAuthTokenInfo) {
        load()
        tokenInfo = info
        MmkvHolder.mmkvStore.encode(KEY_TOKEN, gson.toJson(info))
    }

    /** 退出登录或令牌失效时清除令牌和资料。 */
    fun clear() {
        loaded = true
        tokenInfo = null
        profile = null
        MmkvHolder.mmkvStore.removeValueForKey(KEY_TOKEN)
        MmkvHolder.mmkvStore.removeValueForKey(KEY_PROFILE)
    }

    fun isLoggedIn(): Boolean = tokenInfo != null

    /** The masked mobile number, else the masked e-mail, else empty when signed out. */
    fun getDisplayName(): String =
        profile?.primary_mobile_masked ?: profile?.primary_email_masked ?: ""

    companion object {
        private const val KEY_TOKEN = "account_token_info"
        private const val KEY_PROFILE = "account_user_profile"
    }
}
