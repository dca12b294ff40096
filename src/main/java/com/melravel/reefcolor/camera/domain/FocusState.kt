package com.melravel.reefcolor.camera.domain

/**
 * Tap-to-focus state of the camera screen: idle, auto focus and exposure running, or locked.
 */
enum class FocusState { IDLE, AF_AE_TRIGGERING, AF_AE_LOCKED }
