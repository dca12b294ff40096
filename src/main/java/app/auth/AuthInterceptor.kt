/*
 * Adds device, locale, timestamp and signature headers to each outgoing request, and recovers when
 * a session has expired. `intercept` signs and sends the request, then treats an HTTP 401 or a
 * JSON body whose code is 1001 as expired auth. Holding a lock on the shared `AccountManager`, it
 * does one of three things: resends with a token another call has already stored, refreshes the
 * token and resends, or clears the account and posts `accountInvalid`. `signRequest` reads the
 * current token on every call, so a resend after `saveToken` carries the new token.
 */
package app.auth

import android.content.Context
import android.content.res.Resources
import android.os.Build
import android.util.Base64
import account.AccountEvents
import account.AccountManager
import app.device.DeviceModelDetector
import app.device.MediaImageUtils
import app.device.MmkvHolder
import app.device.getSelectedLanguage
import app.logging.RenderRegistry as DebugLogger
import com.google.gson.Gson
import com.melravel.reefcolor.RegionInfo
import com.melravel.reefcolor.model.entity.AccountAuthTokenInfo
import com.melravel.reefcolor.model.request.AccountAuthRequest
import com.melravel.reefcolor.model.response.BaseResp
import java.util.Locale
import java.util.TimeZone
import java.util.TreeMap
import java.util.UUID
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import org.json.JSONObject

class AuthInterceptor(
    context: Context,
    val accountManager: AccountManager
) : Interceptor {
    
    /**
     * Serializes the refresh body and parses the `BaseResp<AccountAuthTokenInfo>` reply.
     */
    val gson = Gson()
    
    /**
     * Returns the first response, or a resent response after a token change or refresh, or the
     * original failing response after logout.
     */
    override fun intercept(chain: Interceptor.Chain): Response {
        val originalRequest = chain.request()

        // 1. Initial request
        val timestamp = System.currentTimeMillis() / 1000
        // The timestamp is in whole seconds and the id is random; every resend below builds its
        // own pair instead of reusing these.
        val requestId = UUID.randomUUID().toString()
        val signedRequest = signRequest(originalRequest, timestamp, requestId)
        val response = chain.proceed(signedRequest)

        // 2. Check for 401 Unauthorized or business error code 1001
        var needRefresh = response.code == 401
        
        // The body is parsed only when the status is not already 401.
        if (!needRefresh) {
            // Clone response to peek body without consuming the original stream
            try {
                val source = response.body?.source()
                // Requesting `Long.MAX_VALUE` pulls the whole body into the source's buffer, and
                // reading a clone leaves those bytes in place, so whoever receives this response
                // can still read its body.
                source?.request(Long.MAX_VALUE)
                val buffer = source?.buffer
                val bodyString = buffer?.clone()?.readString(Charsets.UTF_8)
                
                if (!bodyString.isNullOrEmpty()) {
                    // Example: `{"code":1001}` sets `needRefresh`, while `{"code":0}` or a missing
                    // code (default -1) does not; a non-object body makes `JSONObject` throw, and
                    // the catch treats that as no refresh.
                    val json = JSONObject(bodyString)
                    if (json.optInt("code", -1) == 1001) {
                        needRefresh = true
                    }
                }
            } catch (e: Exception) {
                // Ignore
            }
        }

        if (!needRefresh) {
            return response
        }
        
        // Concurrent expired calls wait here one at a time; a `return` inside the block leaves
        // `intercept` directly.
        return synchronized(accountManager) {
        // If another request already refreshed while this one was in flight, retry with the newer token.
        val currentToken = accountManager.tokenInfo?.access_token
        // Example: this call went out with token A and another thread has since saved B, so
        // "Bearer A" differs and the request is re-signed with B instead of refreshing again. This
        // also holds when this request had no `Authorization` header but a token now exists.
        if (currentToken != null && signedRequest.header("Authorization") != "Bearer $currentToken") {
            response.close()
            return chain.proceed(signRequest(originalRequest, System.currentTimeMillis() / 1000, UUID.randomUUID().toString()))
        }
        // A null or empty refresh token skips straight to logout.
        val refreshToken = accountManager.tokenInfo?.refresh_token

        // Avoid refresh token loop if /token/refresh itself returns 401
        if (!refreshToken.isNullOrEmpty() &&
            !originalRequest.url.toString().contains("/api/v1/account/token/refresh")
        ) {
            MediaImageUtils.logDebug("Attempting to refresh token...")
            
            // 3. Try to refresh token
            val freshClient = OkHttpClient.Builder().build()
            val refreshReq = AccountAuthRequest(refresh_token = refreshToken)
            val body = gson.toJson(refreshReq).toRequestBody("application/json".toMediaType())
            
            val refreshTimestamp = System.currentTimeMillis() / 1000
            val refreshRequestId = UUID.randomUUID().toString()
            // The region code is used directly as the URL prefix.
            val refreshUrl = RegionInfo.getRegionCode() + "/api/v1/account/token/refresh"
            val refreshHttpReq = Request.Builder()
                .url(refreshUrl)
                .post(body)
                .build()
                
            // The refresh request gets the same headers and signature, including the current
            // access token if one is stored.
            val signedRefreshReq = signRequest(refreshHttpReq, refreshTimestamp, refreshRequestId)
            
            // 4. Execute token refresh request
            val newInfo: AccountAuthTokenInfo? = try {
                val refreshRespData = freshClient.newCall(signedRefreshReq).execute()
                val refreshRespStr = refreshRespData.body?.string()
                // A non-2xx status or an empty body gives null, which leads to logout.
                if (refreshRespData.isSuccessful && !refreshRespStr.isNullOrEmpty()) {
                    // Only wrapper code 0 yields token data; any other code gives null.
                    val refreshWrapper: BaseResp<AccountAuthTokenInfo> = gson.fromJson(refreshRespStr, ResponseTypeToken().type)
                    if (refreshWrapper.code == 0) refreshWrapper.data else null
                } else {
                    null
                }
            } catch (e: Exception) {
                // Network and parse exceptions also give null.
                MediaImageUtils.logError("Token refresh failed: ${e.message}")
                null
            }

            if (newInfo != null) {
                // 5. Update AccountManager and retry original request
                accountManager.saveToken(newInfo)
                
                // Re-sign retry with some fresh timestamp/nonce and retry
                val retryTimestamp = System.currentTimeMillis() / 1000
                val retryRequestId = UUID.randomUUID().toString()
                // signRequest reads accountManager.tokenInfo again, so after saveToken() the retry
                // carries the new access token, with its own timestamp and request id.
                val signedRetryReq = signRequest(originalRequest, retryTimestamp, retryRequestId)
                
                // The first response is closed because it is no longer returned.
                response.close()
                return chain.proceed(signedRetryReq)
            }
        }

        // 6. Refresh failed or not possible. Clear and notify invalid.
        MediaImageUtils.logError("Authorization expired. Logging out...")
        // Reached when there is no refresh token, when the failing call was the refresh endpoint
        // itself, or when the refresh returned nothing usable.
        accountManager.clear()
        
        // Notify that the account is no longer valid
        DebugLogger.instance.debug("AccountFlowDebug: EventCenter -> notifyAccountInvalid")
        AccountEvents.accountInvalid.postValue(Unit)

        // The caller still gets the original 401 or 1001 response, with its body unread.
        response
        }
    }

    /**
     * Copies the request and sets headers with `header()`, which replaces existing values, so
     * re-signing an already signed request overwrites its old timestamp, id and signature.
     */
    fun signRequest(request: Request, timestamp: Long, requestId: String): Request {
        val builder = request.newBuilder()

        // Device ID stored in MMKV, created on first use
        val deviceId = try {
            val mmkv = MmkvHolder.mmkvStore
            // The id is kept under `device_id` so it stays the same across calls; if the store
            // throws, a random id is used for this request only.
            var id = mmkv.getString("device_id", null)
            if (id == null) {
                id = UUID.randomUUID().toString()
                mmkv.putString("device_id", id)
            }
            id
        } catch (e: Exception) {
            UUID.randomUUID().toString()
        }

        builder.header("X-App-Platform", "Android")
        builder.header("X-App-Version", "2.4.4")
        builder.header("X-App-Build", "866")
        builder.header("X-OS-Version", Build.VERSION.RELEASE)
        // Sent as an empty value unless both checks pass.
        builder.header("X-OS-ENV", if (DeviceModelDetector.isBrand("huawei") && MediaImageUtils.isZytcnEnvironment()) "droitong" else "")
        builder.header("X-Device-Manufacturer", Build.MANUFACTURER)
        builder.header("X-Device-Brand", Build.BRAND)
        builder.header("X-Device-Model", Build.MODEL)
        builder.header("X-Device-Id", deviceId)
        builder.header("X-Request-Id", requestId)
        builder.header("X-Sign-Version", "v1")
        
        val lang = getSelectedLanguage()
        builder.header("X-Language", lang)
        
        // Locale tag from the system configuration, with defaults for bare "zh" and "en"
        val outputNamg: String
        // Reads the device's system locale, whereas `X-Language` carries the value from
        // `getSelectedLanguage`.
        val currentLocale = Resources.getSystem().configuration.locales[0]
        val langStr = currentLocale.language
        val countryStr = currentLocale.country
        // Examples: fr with CA gives fr-CA, zh without a country gives zh-CN, and de without a
        // country stays de.
        if (countryStr.isNotEmpty()) {
            outputNamg = "$langStr-$countryStr"
        } else if (langStr == "zh") {
            outputNamg = "zh-CN"
        } else if (langStr == "en") {
            outputNamg = "en-US"
        } else {
            outputNamg = langStr
        }
        builder.header("X-Locale", outputNamg)

        // 时区: "Asia/Shanghai" etc
        val timezone = TimeZone.getDefault().id
        builder.header("X-Timezone", timezone)
        builder.header("X-Timestamp", timestamp.toString())

        // When no token is stored the header is omitted; it is not part of the signed string
        // either way.
        val accessToken = accountManager.tokenInfo?.access_token
        if (accessToken != null) {
            builder.header("Authorization", "Bearer $accessToken")
        }

        // HMAC-SHA256 signature over the signed headers
        val filterHeaders: MutableMap<String, String> = mutableMapOf()
        filterHeaders["X-Device-Id"] = deviceId
        filterHeaders["X-Request-Id"] = requestId
        filterHeaders["X-Sign-Version"] = "v1"
        filterHeaders["X-Timestamp"] = timestamp.toString()

        // Names sort case-insensitively and are then lowercased, giving
        // `x-device-id=D&x-request-id=R&x-sign-version=v1&x-timestamp=T`.
        val sortedMap = TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER)
        sortedMap.putAll(filterHeaders)

        val signString = sortedMap.map { (k, v) -> "${k.lowercase(Locale.ROOT)}=$v" }.joinToString("&")
        
        val secretKey = "YOUR_SIGNING_SECRET"
        val signingKey = SecretKeySpec(secretKey.toByteArray(Charsets.UTF_8), "HmacSHA256")
        val mac = Mac.getInstance("HmacSHA256")
        mac.init(signingKey)
        val digest = mac.doFinal(signString.toByteArray(Charsets.UTF_8))
        // The 32-byte HMAC is Base64-encoded without line breaks and then uppercased, so a
        // matching signature must be built with the same key, string order and case step.
        val signature = Base64.encodeToString(digest, Base64.NO_WRAP).uppercase(Locale.ROOT)

        builder.header("X-Signature", signature)
        return builder.build()
    }
}
