/*
 * Pairs a lookup table's size with its float sample values.
 */
package app.effect.engine

data class LutData(
    val size: Int,
    val data: FloatArray
)
