package app.preprocess

import app.video.VideoFrameExtractor

/**
 * One run of the video colour preprocessing; cancel stops its extractor at the next frame.
 */
class PreprocessJob {
    @Volatile
    var cancelled = false
        private set
    var extractor: VideoFrameExtractor? = null

    fun cancel() {
        cancelled = true
    }
}
