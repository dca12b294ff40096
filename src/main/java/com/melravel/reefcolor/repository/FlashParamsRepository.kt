package com.melravel.reefcolor.repository

import android.content.Context
import android.util.Log
import app.auth.ApiService
import app.device.MmkvHolder
import com.google.gson.Gson
import com.melravel.reefcolor.model.entity.FlashParamsResponse
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlin.coroutines.cancellation.CancellationException

/**
 * 闪光灯参数配置仓库：从服务器拉取，并缓存到 MMKV（flashlight_params_cache），
 * FlashLightParams 启动时先读这个缓存。
 */
@Singleton
class FlashParamsRepository @Inject constructor(
    @ApplicationContext private val context: Context,
    private val api: ApiService,
    val gson: Gson
) {
    /**
     * GET /api/v1/app/device/flashlight/config. Returns null on any failure or a non-success
     * code, leaving the cache as it was.
     */
    suspend fun fetchFlashParams(): FlashParamsResponse? {
        return try {
            val response = api.getFlashConfig()
            val params = response.data
            if ((response.code == 0 || response.code == 200) && params != null) {
                MmkvHolder.mmkvStore.encode("flashlight_params_cache", gson.toJson(params))
                params
            } else {
                Log.w(TAG, "拉取闪光灯参数失败: code=${response.code}, msg=${response.msg}")
                null
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Log.e(TAG, "拉取闪光灯参数异常: ${e.message}")
            null
        }
    }

    companion object {
        private const val TAG = "FlashParamsRepository"
    }
}
