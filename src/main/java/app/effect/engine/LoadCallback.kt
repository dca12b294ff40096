package app.effect.engine

/**
 * LUT 解析完成回调，失败时 lut 为 null
 */
fun interface LoadCallback {
    fun onResult(lut: LutKey?)
}
