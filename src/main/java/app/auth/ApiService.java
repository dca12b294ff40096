/*
 * Declares the app's HTTP API for Retrofit: account actions, app configuration, analytics and
 * feedback, firmware checks and raw downloads. Most replies are wrapped in BaseResp with a typed
 * payload. The watermark config, the common material list and downloads come back as a raw
 * ResponseBody, which the caller parses and closes. Because each method takes a Continuation,
 * Retrofit treats it as a Kotlin suspend function, so it must be called from a coroutine.
 */
package app.auth;

import com.melravel.reefcolor.model.analytics.AnalyticsUploadRequest;
import com.melravel.reefcolor.model.entity.AccountAuthTokenInfo;
import com.melravel.reefcolor.model.entity.AccountDeletionResult;
import com.melravel.reefcolor.model.entity.AccountPasswordResetResult;
import com.melravel.reefcolor.model.entity.AccountProfile;
import com.melravel.reefcolor.model.entity.AccountVerificationSendResult;
import com.melravel.reefcolor.model.entity.AccountVerifyVerificationCodeResult;
import com.melravel.reefcolor.model.entity.FirmwareInfo;
import com.melravel.reefcolor.model.entity.FlashParamsResponse;
import com.melravel.reefcolor.model.request.AccountAuthRequest;
import com.melravel.reefcolor.model.request.FeedbackRequest;
import com.melravel.reefcolor.model.response.BaseResp;

import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

/**
 * Retrofit endpoint definitions. Every method returns Object and ends with a Continuation parameter typed
 * by the expected reply.
 */
public interface ApiService {
    @GET("/api/v1/account/me")
    Object getProfile(kotlin.coroutines.Continuation<BaseResp<AccountProfile>> continuation);

    @POST("/api/v1/account/deletion/request")
    Object requestDeletion(@Body AccountAuthRequest accountAuthRequest, kotlin.coroutines.Continuation<BaseResp<AccountDeletionResult>> continuation);

    /**
     * Both send endpoints take the same request type and return the same result type, so only the
     * path sets them apart in this interface.
     */
    @POST("/api/v1/account/verification/send")
    Object sendVerification(@Body AccountAuthRequest accountAuthRequest, kotlin.coroutines.Continuation<BaseResp<AccountVerificationSendResult>> continuation);

    @POST("/api/v1/account/verification/send/auth")
    Object sendAuthVerification(@Body AccountAuthRequest accountAuthRequest, kotlin.coroutines.Continuation<BaseResp<AccountVerificationSendResult>> continuation);

    @POST("/api/v1/account/verification/verify")
    Object verifyCode(@Body AccountAuthRequest accountAuthRequest, kotlin.coroutines.Continuation<BaseResp<AccountVerifyVerificationCodeResult>> continuation);

    @POST("/api/v1/account/password/reset")
    Object resetPassword(@Body AccountAuthRequest accountAuthRequest, kotlin.coroutines.Continuation<BaseResp<AccountPasswordResetResult>> continuation);

    /**
     * The reply type here is the same BaseResp<AccountAuthTokenInfo> that ResponseTypeToken
     * captures for Gson.
     */
    @POST("/api/v1/account/token/refresh")
    Object refreshToken(@Body AccountAuthRequest accountAuthRequest, kotlin.coroutines.Continuation<BaseResp<AccountAuthTokenInfo>> continuation);

    @POST("/api/v1/account/logout")
    Object logout(kotlin.coroutines.Continuation<BaseResp<Object>> continuation);

    /**
     * Register, login and token refresh all answer with AccountAuthTokenInfo, so a caller can
     * handle tokens from any of them in one way.
     */
    @POST("/api/v1/account/register")
    Object register(@Body AccountAuthRequest accountAuthRequest, kotlin.coroutines.Continuation<BaseResp<AccountAuthTokenInfo>> continuation);

    @POST("/api/v1/account/login")
    Object login(@Body AccountAuthRequest accountAuthRequest, kotlin.coroutines.Continuation<BaseResp<AccountAuthTokenInfo>> continuation);

    @GET("/api/v1/app/device/flashlight/config")
    Object getFlashConfig(kotlin.coroutines.Continuation<BaseResp<FlashParamsResponse>> continuation);

    @GET("/api/v1/app/watermark/config")
    Object getWatermarkConfig(kotlin.coroutines.Continuation<ResponseBody> continuation);

    /**
     * This path has no leading slash, so Retrofit resolves it against the base URL's path rather
     * than the host root.
     */
    @POST("api/v1/event/metrics")
    Object uploadAnalytics(@Body AnalyticsUploadRequest analyticsUploadRequest, kotlin.coroutines.Continuation<BaseResp<Object>> continuation);

    @POST("/api/v1/userrpc/feedback")
    Object submitFeedback(@Body FeedbackRequest feedbackRequest, kotlin.coroutines.Continuation<BaseResp<Object>> continuation);

    /**
     * The Map becomes the request body through the configured converter, so its keys and values
     * are the whole request; the reply is left unconverted.
     */
    @POST("/api/v1/app/commonmaterial/list")
    Object listCommonMaterials(@Body Map<String, Object> map, kotlin.coroutines.Continuation<ResponseBody> continuation);

    /**
     * Like the material list, the body is a free-form Map, but here the reply is parsed into
     * FirmwareInfo.
     */
    @POST("/api/v1/app/device/check")
    Object checkDeviceFirmware(@Body Map<String, Object> map, kotlin.coroutines.Continuation<BaseResp<FirmwareInfo>> continuation);

    @GET("/api/v1/app/platform/check")
    Object checkPlatformFirmware(kotlin.coroutines.Continuation<BaseResp<FirmwareInfo>> continuation);

    @GET
    @Streaming
    Object downloadUrl(@Url String str, kotlin.coroutines.Continuation<ResponseBody> continuation);
}
