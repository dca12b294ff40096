package app.device

import app.logging.RenderRegistry

/**
 * Counts photo crops and their total time, logging each one.
 */
object CropStatistics {
    private var count = 0
    private var totalMs = 0L

    @Synchronized
    fun record(width: Int, height: Int, durationMs: Long, cropped: Boolean) {
        count++
        totalMs += durationMs
        RenderRegistry.debug("crop #$count ${width}x$height cropped=$cropped ${durationMs}ms (avg ${totalMs / count}ms)")
    }
}
