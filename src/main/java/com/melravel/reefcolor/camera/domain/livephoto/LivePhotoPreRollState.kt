package com.melravel.reefcolor.camera.domain.livephoto

/**
 * State of the pre-roll recording kept running before the Live Photo shutter.
 */
enum class LivePhotoPreRollState { IDLE, PREPARING, READY, CAPTURING, STOPPING }
