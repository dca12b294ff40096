/*
 * Holds the flash timing parameters and per-device fill-light settings kept in MMKV. setRepository
 * seeds the in-memory cache from a JSON copy in MMKV and then refreshes it from the server on a
 * background IO scope. getParamsForDevice returns that cache or, if it is empty, the built-in
 * defaults, which it then caches too. If getParamsForDevice runs before setRepository, the
 * defaults are cached until setRepository overwrites them. The per-device getters combine the
 * cached parameters with values stored under keys that end in the device address.
 */
package com.melravel.reefcolor.utils

import android.os.Build
import com.melravel.reefcolor.model.entity.FlashParamsResponse
import com.melravel.reefcolor.repository.FlashParamsRepository
import app.device.FlashParams
import app.device.MediaImageUtils
import app.device.MmkvHolder
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import app.logging.RenderRegistry

/**
 * 闪光灯参数管理
 */
object FlashLightParams {

    /**
     * The device address is appended to this prefix, so each device keeps its own flash duration.
     */
    private const val PREF_KEY_FLASH_DURATION = "flash_light_duration_"
    
    // 缓存当前使用的闪光灯参数配置
    @Volatile
    private var cachedParams: FlashParams? = null

    // 协程作用域用于异步网络请求
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    
    /**
     * Volatile because the background fetch reads this field while the caller's thread may be
     * setting it.
     */
    @Volatile
    private var repository: FlashParamsRepository? = null

    /**
     * 设置网络配置拉取仓库
     *
     * @param repository 拉取仓库
     */
    fun setRepository(repository: FlashParamsRepository) {
        this.repository = repository

        RenderRegistry.helper.log("FlashParamsRepository 已设置，开始加载参数配置")

        // 立即尝试从本地缓存加载（同步），作为初始值
        // 这样即使网络请求慢，也能立即使用缓存的配置
        
        this.repository?.let { repo ->
            val response = try {
                // 从 MMKV 读取缓存
                val mmkv = MmkvHolder.mmkvStore
                // The cache is read synchronously on the calling thread, so the stored values are
                // available before the network fetch below finishes.
                val cachedJson = mmkv.getString("flashlight_params_cache", null)
                if (cachedJson != null) {
                    // A malformed JSON string throws here and is caught below, leaving the cache
                    // unchanged.
                    val result = repo.gson.fromJson(cachedJson, FlashParamsResponse::class.java)
                    MediaImageUtils.logDebugWithTag("FlashParamsRepository", "成功从本地缓存获取闪光灯参数: ${result.name}")
                    result
                } else {
                    MediaImageUtils.logDebugWithTag("FlashParamsRepository", "本地缓存中没有闪光灯参数配置")
                    null
                }
            } catch (e: Exception) {
                MediaImageUtils.logErrorWithTag("FlashParamsRepository", "从本地缓存读取闪光灯参数异常: ${e.message}")
                null
            }

            if (response != null) {
                cachedParams = FlashParams(
                    name = response.name,
                    flashDurationMs = response.flashDurationMs,
                    preflashDurationMs = response.preflashDurationMs,
                    preflashIntervalMs = response.preflashIntervalMs,
                    captureDelayMs = response.captureDelayMs
                )
                RenderRegistry.helper.log("已从本地缓存加载闪光灯参数: ${response.name}")
            } else {
                RenderRegistry.helper.log("本地缓存和 assets 都没有配置，将使用代码默认值")
            }
        }
        
        // 在后台异步拉取最新配置（使用协程，避免阻塞）
        scope.launch {
            // Runs on the IO dispatcher. The SupervisorJob keeps a failed fetch from cancelling
            // the scope, so later launches still work.
            tryFetchParamsFromServer()
        }
    }
    
    /**
     * 从服务器拉取配置
     * 使用挂起函数，可以真正等待 suspend 函数完成
     */
    suspend fun tryFetchParamsFromServer() {
        // With no repository set yet, nothing is fetched and the current cache stays.
        val repository = repository ?: return
        val response = repository.fetchFlashParams()
        
        // A null response leaves cachedParams as it was, whether it came from MMKV, from the
        // defaults or is still empty.
        if (response != null) {
            // 更新缓存
            cachedParams = FlashParams(
                name = response.name,
                flashDurationMs = response.flashDurationMs,
                preflashDurationMs = response.preflashDurationMs,
                preflashIntervalMs = response.preflashIntervalMs,
                captureDelayMs = response.captureDelayMs
            )
            RenderRegistry.helper.log("已从服务器更新并缓存闪光灯参数: ${response.name}")
        }
        // 如果获取失败，不处理，保持使用当前缓存的配置
    }
    
    /**
     * 获取默认配置（没有可用配置时使用）
     */
    fun defaultParams(): FlashParams {
        return FlashParams(
            name = "Default",
            flashDurationMs = 400,
            preflashDurationMs = 500,
            preflashIntervalMs = -100,
            captureDelayMs = 350
        )
    }

    
    /**
     * 根据当前设备获取闪光灯参数，结果会被缓存
     */
    fun getParamsForDevice(): FlashParams {
        // 如果已有缓存的配置，直接返回
        cachedParams?.let {
            // Once anything has been cached, whether from MMKV, the server or the defaults, the
            // brand checks below are skipped.
            return it
        }

        // A missing brand or manufacturer becomes an empty string, which matches no branch and
        // falls through to else.
        val brand = Build.BRAND?.lowercase(Locale.ROOT) ?: ""
        val manufacturer = Build.MANUFACTURER?.lowercase(Locale.ROOT) ?: ""

        // 代码默认值（各品牌目前使用相同的参数）
        val params = when {
            // Every branch, including else, currently returns defaultParams(), so the brand only
            // decides which branch is taken, not the result.
            brand.contains("samsung") || manufacturer.contains("samsung") -> defaultParams()
            brand.contains("xiaomi") || brand.contains("redmi") ||
                manufacturer.contains("xiaomi") || manufacturer.contains("redmi") -> defaultParams()
            brand.contains("vivo") || brand.contains("iqoo") ||
                manufacturer.contains("vivo") || manufacturer.contains("iqoo") -> defaultParams()
            brand.contains("google") || brand.contains("pixel") ||
                manufacturer.contains("google") || manufacturer.contains("pixel") -> defaultParams()
            brand.contains("oppo") || brand.contains("realme") ||
                manufacturer.contains("oppo") || manufacturer.contains("realme") -> defaultParams()
            brand.contains("honor") || manufacturer.contains("honor") -> defaultParams()
            brand.contains("huawei") || manufacturer.contains("huawei") -> defaultParams()
            brand.contains("oneplus") || manufacturer.contains("oneplus") -> defaultParams()
            else -> defaultParams()
        }
        cachedParams = params
        return params
    }

    /**
     * 读取补光灯设备的闪光时长
     */
    fun getFlashDuration(deviceAddress :String): Int {
        val mmkv = MmkvHolder.mmkvStore
        val params = getParamsForDevice()

        // If nothing is saved for this device, the cached or default flashDurationMs is used. For
        // example, with the defaults nothing saved gives 400, and a stored 50 is raised to 100.
        val savedDuration = mmkv.getInt(PREF_KEY_FLASH_DURATION+deviceAddress, params.flashDurationMs)
        // 闪光时长范围：100-1000 毫秒
        return savedDuration.coerceIn(100, 1000)
    }


    /**
     * 保存补光灯闪关灯模式
     */
    fun setFlashMode(mode: Int,deviceAddress :String){
        val mmkv = MmkvHolder.mmkvStore
        mmkv.putInt("flash_light_mode_"+deviceAddress, mode)
    }

    /**
     * 读取补光灯闪关灯模式
     */
    fun getFlashMode(deviceAddress :String): Int {
        val mmkv = MmkvHolder.mmkvStore
        // Unlike getFillLightMode, this returns any stored value unchecked, with 2 used only when
        // nothing is stored.
        return mmkv.getInt("flash_light_mode_"+deviceAddress, 2)
    }

    /**
     * 读取补光灯模式（兼容旧的色温配置）
     */
    fun getFillLightMode(deviceAddress: String): Int {
        val mmkv = MmkvHolder.mmkvStore
        // 有效模式为 0、1、2；未保存时为 Int.MIN_VALUE
        val storedMode = mmkv.getInt("fill_light_mode_$deviceAddress", Int.MIN_VALUE)
        // Once a valid mode has been written back below, later calls return here and skip the
        // legacy migration.
        if (storedMode == 1 || storedMode == 0 || storedMode == 2) {
            return storedMode
        }

        val legacyColorTempKey = "fill_light_color_temp_$deviceAddress"
        // Non-digit characters are dropped before parsing, so "4500K" becomes 4500 and maps to
        // mode 2. A string with no digits gives null and falls to the else branch.
        val legacyKelvin = mmkv.getString(legacyColorTempKey, null)
            ?.filter { it.isDigit() }
            ?.toIntOrNull()

        val mode = when (legacyKelvin) {
            2500 -> 0
            4500 -> 2
            6500 -> 1
            else -> getFlashMode(deviceAddress).takeIf { it in 0..2 }
                ?: 2
        }

        // The resolved mode is saved under the new key, so the legacy colour-temperature value is
        // only consulted once for each device.
        mmkv.putInt(
            "fill_light_mode_$deviceAddress",
            mode.takeIf { it in 0..2 }
                ?: 2
        )
        return mode
    }

}
