package app.device

import kotlin.Function1 as ValueCallback

/** Callback passed to AppUtils.drawWatermark; it receives a FloatBuffer and does nothing with it. */
class FloatBufferCallback(val renderer: WatermarkRenderer, val kind: Int) : ValueCallback<Any?, Any?> {
    /**
     * Ignores its argument and always returns Unit.
     */
    override operator fun invoke(p1: Any?): Any? {
        return Unit
    }
}
