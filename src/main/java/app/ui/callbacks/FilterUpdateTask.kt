/*
 * Switches the named filter on the renderer of an image or video GL surface, with `kind` picking
 * the surface type. Both paths return early when the name is unchanged and `force` is false. They
 * treat "Original" as no effect. For any other name they call `updateFilter`, then
 * `prepareEffectResource`, on the engine or pipeline. On success they enable the border-related
 * mode when the filter config has a non-empty border, then apply the strength. Switching to or
 * from "Polaroid" reloads the pending image or recreates buffers. `filterName` is written before
 * setup, so a failed setup still records the new name.
 */
package app.ui.callbacks

import android.util.Log
import android.view.KeyEvent
import app.effect.engine.LutLoader
import app.logging.RenderRegistry
import com.melravel.reefcolor.ui.reef.ImageFilterGLSurfaceView
import com.melravel.reefcolor.ui.reef.VideoFilterGLSurfaceView

/**
 * Task that applies a filter to the image or video render surface; [kind] selects which.
 */
class FilterUpdateTask(
    @JvmField val target: KeyEvent.Callback, // ImageFilterGLSurfaceView / VideoFilterGLSurfaceView
    @JvmField val payload: Any,              // Effect name (String)
    @JvmField val force: Boolean,            // Re-apply even if same name
    @JvmField val kind: Int,                 // 0=image effect, 1=video effect
) : Runnable {

    /**
     * Only 0 and 1 are matched; any other kind does nothing.
     */
    override fun run() {
        when (kind) {
            KIND_EFFECT -> runImageEffect()
            KIND_EFFECT_VIDEO -> runVideoEffect()
        }
    }

    private fun runImageEffect() {
        val gl = target as ImageFilterGLSurfaceView
        val renderer = gl.renderer
        val newEffect = payload as String
        val oldEffect = renderer.filterName
        // Re-applying the current name is a no-op unless `force` is true.
        if (oldEffect == newEffect && !force) {
            Log.d("ImageFilterGLSurfaceView", "updateEffect samefilter return")
            return
        }
        // This is set before the engine is tried. After a failure, `filterName` holds the new name
        // while `currentEffect` is null.
        renderer.filterName = newEffect

        val needReloadImage =
            renderer.pendingImagePath != null && (oldEffect == "Polaroid" || newEffect == "Polaroid")
        // A reload happens only when the name actually changes. For example, "Polaroid" to
        // "Original" with a pending image gives 1, while a forced "Polaroid" to "Polaroid" gives
        // 0.
        val needReloadImageInt = if (needReloadImage && oldEffect != newEffect) 1 else 0

        val glView = renderer.imageView
        when (newEffect) {
            "Original" -> {
                renderer.comparisonMode = false
                renderer.currentEffect = null
                renderer.splitEnabled = false
                // `pendingImagePath` was non-null when `needReloadImage` was computed, which the
                // `!!` relies on.
                if (needReloadImageInt == 1) renderer.loadImage(renderer.pendingImagePath!!)
                glView.requestRender()
                return
            }

            else -> {
                // fall through to apply effect below
            }
        }
        renderer.comparisonMode = false

        val engine = renderer.effectEngine
        // The engine is re-read before each step. If it is null, or if either `updateFilter` or
        // `prepareEffectResource` returns false, control falls to the failure block.
        if (engine != null && engine.updateFilter(newEffect)) {
            val engine2 = renderer.effectEngine
            if (engine2 != null && engine2.prepareEffectResource()) {
                renderer.currentEffect = newEffect
                val config = LutLoader.getFilterConfig(newEffect)
                // A missing config or an empty border both count as length 0, which disables
                // split.
                renderer.splitEnabled = (config?.border?.length ?: 0) > 0
                val engine3 = renderer.effectEngine
                if (engine3 != null) engine3.applyDiveStrength(renderer.effectStrength)
                val logger = RenderRegistry.logger
                logger.tag("ImageFilterGLSurfaceView")
                logger.debug("Updated effect: " + renderer.currentEffect)
                if (needReloadImageInt == 1) renderer.loadImage(renderer.pendingImagePath!!)
                glView.requestRender()
                return
            }
        }

        // Setup failed — clear current effect and warn.
        renderer.currentEffect = null
        renderer.splitEnabled = false
        // The Polaroid reload still runs on failure, so the image matches the no-effect render.
        if (needReloadImageInt == 1) renderer.loadImage(renderer.pendingImagePath!!)
        val logger = RenderRegistry.logger
        logger.tag("ImageFilterGLSurfaceView")
        logger.warn("Failed to setup effect: $newEffect, fallback to no-effect render")
        glView.requestRender()
    }

    private fun runVideoEffect() {
        val gl = target as VideoFilterGLSurfaceView
        val renderer = gl.renderer
        val newEffect = payload as String
        // This is the same skip rule as the image path. The old name is read only after this
        // check.
        if (renderer.filterName == newEffect && !force) return

        val oldEffect = renderer.filterName
        renderer.filterName = newEffect
        // intensity is updated before the Original branch, so Original also receives a value.
        renderer.intensity = FilterRegistry.getIntensity(newEffect)

        when (newEffect) {
            "Original" -> {
                renderer.bypassEffect = true
                renderer.extraEffectEnabled = false
                // Buffers are recreated only when leaving "Polaroid" and only if the renderer is
                // ready.
                if (oldEffect == "Polaroid" && renderer.ready) renderer.recreateBuffers()
                renderer.glView.requestRender()
                return
            }
        }
        renderer.bypassEffect = false

        val pipeline = renderer.effectPipeline
        if (pipeline != null && pipeline.updateFilter(newEffect)) {
            val pipeline2 = renderer.effectPipeline
            if (pipeline2 != null && pipeline2.prepareEffectResource()) {
                val config = LutLoader.getFilterConfig(newEffect)
                renderer.extraEffectEnabled = (config?.border?.length ?: 0) > 0
                val p3 = renderer.effectPipeline
                if (p3 != null) p3.applyDiveStrength(renderer.intensity)
                // Unlike the image path, this also runs on a forced "Polaroid" to "Polaroid"
                // update, because it does not check that the name changed.
                if ((oldEffect == "Polaroid" || newEffect == "Polaroid") && renderer.ready) {
                    renderer.recreateBuffers()
                }
                val l = RenderRegistry.logger
                l.tag("VideoFilterGLSurfaceView")
                l.debug("updateEffect success: $newEffect")
                renderer.glView.requestRender()
                return
            }
            // Pipeline existed but preparation failed.
            renderer.extraEffectEnabled = false
            val l = RenderRegistry.logger
            l.tag("VideoFilterGLSurfaceView")
            l.warn("updateEffect failed: $newEffect")
            // Neither video failure path calls `requestRender`, whereas the image path renders
            // after a failure.
            return
        }
        // pipeline null or update failed → fall into failure logs.
        renderer.extraEffectEnabled = false
        val l = RenderRegistry.logger
        l.tag("VideoFilterGLSurfaceView")
        l.warn("updateEffect failed: $newEffect")
    }

    /**
     * These values are the only ones `run` dispatches on.
     */
    companion object {
        const val KIND_EFFECT = 0
        const val KIND_EFFECT_VIDEO = 1
    }
}
