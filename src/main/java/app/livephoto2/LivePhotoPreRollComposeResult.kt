/*
 * Result of composing a pre-roll clip: the output file, its actual start, end and shutter times,
 * and a presentation timestamp.
 */
package app.livephoto2

import java.io.File

data class LivePhotoPreRollComposeResult(
    val outputFile: File,
    val actualStartUptimeMs: Long,
    val actualEndUptimeMs: Long,
    val actualShutterUptimeMs: Long,
    val presentationTimestampUs: Long,
)
