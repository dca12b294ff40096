package app.effect.engine

import com.melravel.reefcolor.filter.LutFormat

/**
 * LUT缓存键，用于区分不同的资源和格式
 */
data class LutKey(
    val sourcePath: String,
    val format: LutFormat
) {
    /**
     * Yields "<sourcePath>_<format name>", so one path read as two formats gets two separate cache
     * keys.
     */
    fun getCacheKey(): String = "${sourcePath}_${format.name}"
}
