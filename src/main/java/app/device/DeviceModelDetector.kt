/*
 * Works out a display name for the device model and caches it. resolveMarketModel tries system
 * properties in a fixed order, then a prefix table for one brand, then a persisted EXIF model and
 * finally Build.MODEL. Properties are read by reflection and kept only if they are plain
 * alphanumeric and differ from Build.MODEL. setExifModel persists a new value through MMKV and
 * clears the cache, so the next lookup recomputes.
 */
package app.device

import android.os.Build
import app.logging.RenderRegistry
import kotlin.text.Regex
import app.device.MmkvHolder as Storage

object DeviceModelDetector {
    
    /**
     * Null until resolveMarketModel runs, or after setExifModel invalidates it; volatile so a
     * value written on one thread is seen by others.
     */
    @Volatile
    @JvmField
    var cachedMarketModel: String? = null

    /**
     * All keys are seven characters long and distinct, so at most one can prefix a model code, and
     * map order never changes the result.
     */
    @JvmField
    val samsungModelNames = mapOf(
        // Galaxy S26 系列
        "SM-S942" to "Galaxy S26",
        "SM-S947" to "Galaxy S26+",
        "SM-S948" to "Galaxy S26 Ultra",
        
        // Galaxy S25 系列
        "SM-S931" to "Galaxy S25",
        "SM-S936" to "Galaxy S25+",
        "SM-S937" to "Galaxy S25 Edge",
        "SM-S938" to "Galaxy S25 Ultra",
        "SM-S731" to "Galaxy S25 FE",
        
        // Galaxy S24 系列
        "SM-S921" to "Galaxy S24",
        "SM-S926" to "Galaxy S24+",
        "SM-S928" to "Galaxy S24 Ultra",
        "SM-S721" to "Galaxy S24 FE",
    )
    
    /**
     * Loaded from phone_exif_model with Build.MODEL as the default; resolveMarketModel reaches it
     * only after every property and the table lookup have failed.
     */
    @JvmField
    var exifModel: String? = Storage.mmkvStore.decodeString("phone_exif_model", Build.MODEL)


    /**
     * 获取市场显示型号（优先级顺序）
     */
    fun resolveMarketModel(): String {
        // Once a value is cached, later property changes are not seen until setExifModel clears
        // the cache.
        cachedMarketModel?.let { return it }
        RenderRegistry.logger.debug("cachedExifModel = $exifModel")

        // Each getter returns null when the property is unset, blank or rejected, which lets the
        // elvis chain fall through in this order.
        val resolvedModel = getValidModelBySystemProperty("ro.vivo.market.name")
            ?: getValidModelBySystemProperty("ro.vendor.oplus.market.name")
            ?: getValidModelBySystemProperty("ro.product.marketname")
            ?: getValidModelBySystemProperty("ro.config.marketing_name")
            ?: run {
                val rawModel = Build.MODEL
                // Uppercasing lets a lowercase code with a suffix letter still match its key by
                // prefix; other brands or unknown codes give null, so the chain continues.
                if (isBrand("samsung")) {
                    val upper = rawModel.uppercase()
                    samsungModelNames.entries.firstOrNull { (code, _) ->
                        upper.startsWith(code)
                    }?.value
                } else {
                    null
                }
            }
            ?: getValidModelBySystemProperty("ro.vendor.product.display")
            ?: getValidModelBySystemProperty("ro.config.devicename")
            ?: getValidModelBySystemProperty("ro.product.vendor.model")
            ?: exifModel
            ?: Build.MODEL

        cachedMarketModel = resolvedModel
        RenderRegistry.logger.debug("cachedMarketModel = $cachedMarketModel")
        return resolvedModel
    }

    /**
     * 通过反射获取系统属性
     */
    fun getSystemProperty(key: String): String? {
        return runCatching {
            // SystemProperties is a hidden platform class; any reflection failure becomes null,
            // and the empty default plus takeIf turn unset or blank properties into null.
            Class.forName("android.os.SystemProperties")
                .getMethod("get", String::class.java, String::class.java)
                .invoke(null, key, "") as? String
        }.getOrNull()?.takeIf { it.isNotBlank() }
    }

    /**
     * 通过系统属性获取型号，并校验是否合理
     */
    fun getValidModelBySystemProperty(key: String): String? {
        val value = getSystemProperty(key) ?: return null
        RenderRegistry.logger.debug("getValidModelBySystemProperty $key = $value")
        // Only letters, digits and spaces pass: "AB 12" is kept and "AB-12" is rejected, as is any
        // value equal to Build.MODEL, so the caller falls through to its next source.
        return if (value.matches(Regex("^[a-zA-Z0-9 ]+$")) && value != Build.MODEL) {
            value
        } else {
            null
        }
    }

    /**
     * 判断设备品牌
     */
    fun isGoogleDevice(): Boolean {
        val brand = Build.BRAND ?: ""
        val manufacturer = Build.MANUFACTURER ?: ""
        return brand.equals("google", ignoreCase = true) ||
                brand.equals("pixel", ignoreCase = true) ||
                manufacturer.equals("google", ignoreCase = true) ||
                manufacturer.equals("pixel", ignoreCase = true)
    }
    fun isOppoFamily(): Boolean {
        val brand = Build.BRAND ?: ""
        val manufacturer = Build.MANUFACTURER ?: ""
        return brand.equals("oppo", ignoreCase = true) ||
                brand.equals("realme", ignoreCase = true) ||
                brand.equals("oneplus", ignoreCase = true) ||
                manufacturer.equals("oppo", ignoreCase = true) ||
                manufacturer.equals("realme", ignoreCase = true) ||
                manufacturer.equals("oneplus", ignoreCase = true)
    }

    fun isBrand(name: String): Boolean {
        val brand = Build.BRAND ?: ""
        val manufacturer = Build.MANUFACTURER ?: ""
        // Either field alone is enough; a null field is treated as empty and never matches a
        // non-empty name.
        return brand.equals(name, ignoreCase = true) ||
                manufacturer.equals(name, ignoreCase = true)
    }

    fun isVivoDevice(): Boolean {
        val brand = Build.BRAND ?: ""
        val manufacturer = Build.MANUFACTURER ?: ""
        return brand.equals("vivo", ignoreCase = true) ||
                brand.equals("iqoo", ignoreCase = true) ||
                manufacturer.equals("vivo", ignoreCase = true) ||
                manufacturer.equals("iqoo", ignoreCase = true)
    }

    fun setExifModel(model: String?) {
        model?.let {
            // Null, empty or unchanged values are ignored, so they cause no store write and no
            // cache reset.
            if (it.isNotEmpty() && exifModel != it) {
                exifModel = it
                Storage.mmkvStore.encode("phone_exif_model", it)
                cachedMarketModel = null  // 清除缓存，下次获取时重新计算
            }
        }
    }
}
