/*
 * Immutable metadata record for a motion photo, including the video byte length and the pre-roll
 * and post-roll timing.
 */
package app.capture

data class MotionPhotoMetadata(
    val id: String,
    val presentationTimestampUs: Long,
    val videoLengthBytes: Long,
    val filterName: String,
    val aspectRatio: Int,
    val rotationDegree: Int,
    val isFrontCamera: Boolean,
    val preRollMs: Long,
    val postRollMs: Long,
    val createdAt: Long,
) {
    /**
     * Returns a changed copy; the original record stays unchanged.
     */
    fun withVideoLengthBytes(videoLengthBytes: Long): MotionPhotoMetadata = copy(videoLengthBytes = videoLengthBytes)
}
