package com.melravel.reefcolor.camera.domain.livephoto

/**
 * The gallery format a Live Photo is saved in on a given device. LivePhotoCaptureUseCase picks
 * the vendor formatter by ordinal.
 */
enum class LivePhotoSaveFormat { MOTION_PHOTO, VIVO_PRIVATE, OPPO_PRIVATE, HUAWEI_HONOR_PRIVATE, FILE_GROUP, VIVO_PRIVATE2 }
