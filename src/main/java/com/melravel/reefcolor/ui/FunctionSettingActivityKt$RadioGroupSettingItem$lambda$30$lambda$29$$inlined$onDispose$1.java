/*
 * Disposal result for a Compose DisposableEffect that releases a captured SoundPool when the
 * effect leaves composition or restarts; a null pool is skipped.
 */
package com.melravel.reefcolor.ui;

import android.media.SoundPool;

import androidx.compose.runtime.DisposableEffectResult;

/**
 * A custom DisposableEffectResult for [onDispose].
 */
public final class FunctionSettingActivityKt$RadioGroupSettingItem$lambda$30$lambda$29$$inlined$onDispose$1 implements DisposableEffectResult {
  public final SoundPool $soundPool$inlined;

  public FunctionSettingActivityKt$RadioGroupSettingItem$lambda$30$lambda$29$$inlined$onDispose$1(SoundPool soundPool) {
    this.$soundPool$inlined = soundPool;
  }

  @Override
  public void dispose() {
    SoundPool soundPool = this.$soundPool$inlined;
    if (soundPool != null) {
      // After release the pool's resources are freed and it cannot play sounds again.
      soundPool.release();
    }
  }
}
