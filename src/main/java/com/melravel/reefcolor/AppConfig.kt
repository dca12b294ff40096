package com.melravel.reefcolor

import app.device.MmkvHolder

/** App settings shown in the Mine screen. */
object AppConfig {
    object Camera {
        /** The camera API the app runs on: CameraXImpl or Camera2Impl. */
        enum class ApiType { CAMERAX, CAMERA2 }

        /** The chosen camera API, kept in MMKV; the camera screen reads it when it opens its camera. */
        var apiType: ApiType
            get() = ApiType.values().getOrElse(MmkvHolder.mmkv.getInt("camera_api_type", 0)) { ApiType.CAMERAX }
            set(value) {
                MmkvHolder.mmkv.encode("camera_api_type", value.ordinal)
            }
    }
}
