/*
 * Defines value equality for a lookup table entry by its source key, size, float data and state.
 * LutKey compares the float array by content and leaves metadata out of equals and hashCode, so
 * two entries that differ only in metadata match. LutKey2 pairs a source path with a format and
 * flattens them into a string key.
 */
package app.effect.engine

import com.melravel.reefcolor.filter.LutFormat
import com.melravel.reefcolor.filter.LutState

data class LutKey(
    val key: LutKey2,
    val lutSize: Int,
    val data: FloatArray,
    val state: LutState,
    val metadata: Map<String, Any>
) {
    /**
     * Mirrors hashCode field for field; adding a field to one but not the other would make equal
     * keys hash differently.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is LutKey) return false

        return key == other.key &&
                lutSize == other.lutSize &&
                data.contentEquals(other.data) &&
                state == other.state
    }

    override fun hashCode(): Int {
        var result = key.hashCode()
        result = 31 * result + lutSize
        result = 31 * result + data.contentHashCode()
        result = 31 * result + state.hashCode()
        return result
    }

    override fun toString(): String {
        return "Lut(" +
                "key=$key, " +
                "lutSize=$lutSize, " +
                "data=${data.contentToString()}, " +
                "state=$state, " +
                "metadata=$metadata)"
    }
}

/**
 * LUT缓存键，用于区分不同的资源和格式
 */
data class LutKey2(
    val sourcePath: String,
    val format: LutFormat
) {
    /**
     * For example, sourcePath "luts/a.cube" with a format named F gives "luts/a.cube_F".
     */
    fun getCacheKey(): String = "${sourcePath}_${format.name}"
}
