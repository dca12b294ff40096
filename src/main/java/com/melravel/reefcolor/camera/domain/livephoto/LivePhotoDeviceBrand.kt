package com.melravel.reefcolor.camera.domain.livephoto

enum class LivePhotoDeviceBrand { SAMSUNG, GOOGLE, XIAOMI, OPPO, VIVO, HUAWEI, HONOR, UNKNOWN }
