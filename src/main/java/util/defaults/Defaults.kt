/*
 * Holds a mutable currentDefaults slot, a fixed DEFAULTS holder and two helpers that Java can
 * call.
 */
package util.defaults

import app.render.CameraRenderHolder
import kotlin.coroutines.Continuation

object Defaults {
    @JvmField
    var currentDefaults: CameraRenderHolder? = null

    @JvmField
    val DEFAULTS = CameraRenderHolder(null, null, 9, null)

    /**
     * A new Integer is always allocated here, so results of separate calls are never the same
     * object.
     */
    @JvmStatic
    @Suppress("PLATFORM_CLASS_MAPPED_TO_KOTLIN", "DEPRECATION")
    fun boxInt(primitive: Int): Integer = Integer(primitive)

    // Только проверяет, что frame не null
    @JvmStatic
    fun checkFrame(frame: Continuation<*>) {
    }
}
