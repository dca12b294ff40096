package app.effect.engine

import com.melravel.reefcolor.filter.LutFormat

/**
 * 滤镜资源信息，包含解析后的数据和格式
 */
data class FilterResource(
    val data: ByteArray,
    val format: LutFormat
)
