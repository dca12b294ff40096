/*
 * Waits 300 ms, then calls applyAspectRatio with applyAndroidRatio set to true.
 */
package com.melravel.reefcolor

import kotlinx.coroutines.delay

suspend fun MainActivity.setAspectRatio(ratioType: Int) {
    delay(300)
    applyAspectRatio(ratioType, applyAndroidRatio = true)
}
