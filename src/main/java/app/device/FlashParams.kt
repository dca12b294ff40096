/*
 * Holds a named flash timing profile, with every duration in milliseconds.
 */
package app.device

data class FlashParams(val name: String, val flashDurationMs: Int, val preflashDurationMs: Int, val preflashIntervalMs: Int, val captureDelayMs: Int)
