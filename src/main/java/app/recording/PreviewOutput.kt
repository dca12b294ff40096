package app.recording

/**
 * Where the camera sends its preview frames (the GL renderer of the camera screen).
 */
interface PreviewOutput
