/*
 * Loads three shutter sounds into a one-stream SoundPool at construction, and plays the one chosen
 * by the stored shutter_sound_type when playShutterSound() is called. The type is re-read from
 * MMKV on every play, so a setting change applies without rebuilding the player. The
 * shutter_sound_enabled flag, default true, silences playback entirely.
 */
package app.camera2;

import app.device.MediaImageUtils;
import app.device.MmkvHolder;

import android.media.AudioAttributes;
import android.media.SoundPool;
import android.util.Log;

import com.melravel.reefcolor.MainActivity;

public final class ShutterSoundPlayer {
    public android.media.SoundPool soundPool;
    public final int[] soundIds = new int[3];
    public int shutterSoundType;

    /**
     * The cameraSettings argument is not read here; only the context and MMKV are used.
     */
    public ShutterSoundPlayer(MainActivity context, CameraSettings cameraSettings) {
        this.shutterSoundType = MmkvHolder.mmkvStore.getInt("shutter_sound_type", 0);
        try {
            AudioAttributes attributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build();
            this.soundPool = new SoundPool.Builder()
                .setMaxStreams(1)
                .setAudioAttributes(attributes)
                .build();

            SoundPool pool = this.soundPool;
            // If the constructor throws before a slot is filled, that slot keeps the array default
            // of 0, and playShutterSound then logs a warning instead of playing.
            this.soundIds[0] = pool != null ? pool.load(context, 2131886090, 1) : 0;

            pool = this.soundPool;
            this.soundIds[1] = pool != null ? pool.load(context, 2131886089, 1) : 0;

            pool = this.soundPool;
            this.soundIds[2] = pool != null ? pool.load(context, 2131886091, 1) : 0;

            MediaImageUtils.debug("Shutter sounds initialized with sound_fnc as default");
        } catch (Exception ex) {
            MediaImageUtils.error("Error initializing shutter sounds: " + ex.getMessage());
        }
    }

    public final void playShutterSound() {
        MediaImageUtils.debug("playShutterSound");
        if (!MmkvHolder.mmkvStore.getBoolean("shutter_sound_enabled", true)) {
            return;
        }
        try {
            this.shutterSoundType = MmkvHolder.mmkvStore.getInt("shutter_sound_type", 0);
            // A stored type outside 0–2 throws ArrayIndexOutOfBoundsException here; the catch
            // below logs it and nothing plays.
            int soundId = this.soundIds[this.shutterSoundType];
            if (soundId > 0) {
                SoundPool pool = this.soundPool;
                if (pool != null) {
                    // Plays at full volume on both channels, with priority 0, no loop and normal
                    // rate.
                    pool.play(soundId, 1.0F, 1.0F, 0, 0, 1.0F);
                }
                MediaImageUtils.debug("Playing shutter sound, type: " + this.shutterSoundType);
            } else {
                String message = "Shutter sound ID not loaded for type: " + this.shutterSoundType;
                if (MediaImageUtils.logEnabled) {
                    Log.w("LogUtil", message);
                }
            }
        } catch (Exception ex) {
            MediaImageUtils.error("Error playing shutter sound: " + ex.getMessage());
        }
    }
}
