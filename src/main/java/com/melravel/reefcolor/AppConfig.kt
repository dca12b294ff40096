package com.melravel.reefcolor

/** App settings shown in the Mine screen. */
object AppConfig {
    object Camera {
        /** The camera API the app runs on: CameraXImpl or Camera2Impl. */
        enum class ApiType { CAMERAX, CAMERA2 }
    }
}
