package app.camera

import android.media.AudioManager
import android.util.Log

/** Audio focus of a video recording: changes are only logged, the recording goes on. */
class AudioFocusListener : AudioManager.OnAudioFocusChangeListener {
    override fun onAudioFocusChange(focusChange: Int) {
        Log.d("CameraX", "Audio focus changed: $focusChange")
    }
}
