package com.melravel.reefcolor.camera.domain.model

/**
 * How a Live Photo was saved: one motion photo JPEG, or a cover photo and a video side by side.
 */
enum class LivePhotoOutputType { MOTION_PHOTO, FILE_GROUP }
