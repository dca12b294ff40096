/*
 * Forwards a Drawable's callbacks to a DrawablePainter: invalidation updates painter.i and
 * painter.j, and scheduling goes through a Handler taken lazily from d_2.a.
 */
package app.layout

import C0.d_2
import android.graphics.drawable.Drawable
import android.os.Handler
import com.google.accompanist.drawablepainter.DrawablePainter

class DrawableCallback(
    val painter: DrawablePainter,
) : Drawable.Callback {

    override fun invalidateDrawable(d: Drawable) {
        painter.i.value = (painter.i.value as Number).toInt() + 1
        painter.j.value = d_2.a(painter.drawable)
    }

    /**
     * The when time is passed to Handler.postAtTime, which reads it on the uptime clock; the d
     * argument is not used.
     */
    @Suppress("UNCHECKED_CAST")
    override fun scheduleDrawable(d: Drawable, what: Runnable, time: Long) {
        (d_2.a as Lazy<Handler>).value.postAtTime(what, time)
    }

    @Suppress("UNCHECKED_CAST")
    override fun unscheduleDrawable(d: Drawable, what: Runnable) {
        (d_2.a as Lazy<Handler>).value.removeCallbacks(what)
    }
}
