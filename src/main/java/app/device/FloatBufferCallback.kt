package app.device

import callback.ValueCallback

/** Callback passed to AppUtils.drawWatermark; it receives a FloatBuffer and does nothing with it. */
class FloatBufferCallback(val renderer: WatermarkRenderer, val kind: Int) : ValueCallback {
    /**
     * Ignores its argument and always returns Unit.
     */
    override operator fun invoke(p1: Any?): Any? {
        return Unit
    }
}
