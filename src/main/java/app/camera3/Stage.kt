/*
 * Named stage with a start offset and a duration, both in milliseconds.
 */
package app.camera3

data class Stage(val name: String, val startOffsetMs: Long, val durationMs: Long)
