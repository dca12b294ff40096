package com.melravel.reefcolor.camera.domain.usecase

/**
 * Kind of a back lens, by its 35 mm equivalent focal length or field of view.
 */
enum class LensType { ULTRA_WIDE, MAIN, TELEPHOTO }
