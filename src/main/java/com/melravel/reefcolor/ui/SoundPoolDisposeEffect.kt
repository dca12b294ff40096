package com.melravel.reefcolor.ui

import android.media.SoundPool
import androidx.compose.runtime.DisposableEffectResult

/**
 * Releases the shutter-sound pool when the effect leaves the composition.
 */
internal class SoundPoolDisposeEffect(private val soundPool: SoundPool) : DisposableEffectResult {
    override fun dispose() {
        soundPool.release()
    }
}
