/*
 * Result of saving a capture; an unset output file, URI or name defaults to null.
 */
package app.capture

import android.graphics.Bitmap
import java.io.File

data class SaveCaptureResult(
    val bitmap: Bitmap?,
    val rotationDegree: Int = 0,
    val isMirror: Boolean = false,
    val outputFile: File? = null,
    val outputUri: String? = null,
    val fileName: String? = null,
)
