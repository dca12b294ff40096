package com.melravel.reefcolor.ui.watermark

/**
 * Keeps the camera's and the editor's watermark settings apart: [prefix] goes before every stored
 * key.
 */
enum class WatermarkSettingsScope(val prefix: String) {
    DEFAULT(""),
    EDITOR("editor_"),
}
