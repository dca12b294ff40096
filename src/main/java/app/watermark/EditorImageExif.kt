/*
 * Holds nullable focal length, aperture, shutter seconds and ISO values.
 */
package app.watermark

data class EditorImageExif(
    val focalLength: Float?,
    val aperture: Double?,
    val shutterSeconds: Double?,
    val iso: Int?,
)
