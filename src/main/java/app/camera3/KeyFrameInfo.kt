/*
 * Key-frame summary: nearest, first and last may each be null, alongside a count.
 */
package app.camera3

data class KeyFrameInfo(
    val nearest: Long?,
    val first: Long?,
    val last: Long?,
    val count: Int
)
