package app.recording

/**
 * Told by the camera once a camera is bound, so the screen can set itself up for it.
 */
interface CameraReadyListener {
    fun setupCamera()
}
