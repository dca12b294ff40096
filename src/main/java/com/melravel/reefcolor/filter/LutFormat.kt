package com.melravel.reefcolor.filter

/**
 * LUT 资源的文件格式
 */
enum class LutFormat {
    CUBE,
    LZIP,
    PNG;

    companion object {
        /**
         * Chosen by extension, ignoring case: .png and .zip, anything else is read as a .cube text.
         */
        fun fromPath(path: String): LutFormat = when {
            path.endsWith(".png", true) -> PNG
            path.endsWith(".zip", true) -> LZIP
            else -> CUBE
        }
    }
}
