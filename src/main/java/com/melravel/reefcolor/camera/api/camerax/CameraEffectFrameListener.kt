/*
 * Renders each camera frame through a chain of offscreen framebuffers and then onto every output
 * EGL surface, reading all state from the shared CameraEffectProcessor: input texture, outputs,
 * drawer, shader and cached framebuffers that are reallocated when sizes change. Per frame, the
 * camera image is copied into a source framebuffer, optionally run through the effect helper and a
 * border-fitting pass, checked for validity, optionally flipped, and drawn to each output. A
 * pending capture callback gets a one-time pixel readback. Any throwable is logged, so a failing
 * frame is skipped and not propagated.
 */
package com.melravel.reefcolor.camera.api.camerax

import android.graphics.SurfaceTexture
import android.opengl.GLES20
import android.opengl.Matrix
import android.util.Size
import androidx.camera.core.CameraEffect
import app.camera.ScreenshotTask
import app.device.MediaImageUtils
import com.sensetime.renderlib.STFrameBuffer
import kotlinx.coroutines.launch

class CameraEffectFrameListener(
    val effect: CameraEffectProcessor,
) : SurfaceTexture.OnFrameAvailableListener {
    /**
     * Returns without drawing while any required piece of processor state is still null or no
     * outputs exist; the image is latched from effect.inputTexture, not from the passed
     * surfaceTexture.
     */
    override fun onFrameAvailable(surfaceTexture: SurfaceTexture) {
        val effect = this.effect
        val outputs = effect.outputs
        val matrix = effect.textureTransform
        val inputTexture = effect.inputTexture ?: return
        if (outputs.isEmpty()) return
        // The first output that has an EGL surface hosts the offscreen passes, since a context
        // must be current before any GL call.
        val eglSurface = outputs.values.mapNotNull { it.eglSurface }.firstOrNull() ?: return
        var inputSize: Size = effect.inputSize ?: return
        val drawer = effect.drawer ?: return
        val shader = effect.shaderProgram ?: return
        
        try {
            val config = effect.currentConfig()

            // Watermark is reloaded every 60 frames
            val pendingOrientation = ++effect.pendingOrientation
            if (pendingOrientation % 60 == 0) {
                // The reload is launched on the processor's coroutine scope, so this frame does
                // not wait for it.
                val updateTask = effect.watermarkRenderer?.let { WatermarkReloadTask(it, effect, false) }
                if (updateTask != null) effect.scope.launch(block = updateTask)
            }
            

            // activeEglSurface tracks the current surface so makeCurrent is skipped when it would
            // be a no-op.
            if (effect.activeEglSurface != eglSurface) {
                eglSurface.makeCurrent()
                effect.activeEglSurface = eglSurface
            }
            

            // The transform matrix is read after updateTexImage so it matches the image just
            // latched.
            inputTexture.updateTexImage()
            inputTexture.getTransformMatrix(matrix)
            
            val width = inputSize.width
            val height = inputSize.height
            val buffer = effect.sourceBuffer
            // Reallocates when the buffer is missing or its size differs from the input, releasing
            // the old one first so its GL objects are freed.
            if (buffer == null || buffer.getFrameBufferSize()?.width != width || buffer.getFrameBufferSize()?.height != height) {
                effect.sourceBuffer?.release()
                effect.sourceBuffer = STFrameBuffer(width, height)
            }
            val buffer2 = effect.sourceBuffer ?: return
            buffer2.bind()


            GLES20.glViewport(0, 0, inputSize.width, inputSize.height)
            GLES20.glClearColor(0f, 0f, 0f, 1f)
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT)
            

            // Copies the SurfaceTexture transform into the drawer so the copy into the source
            // buffer is correctly oriented.
            if (matrix != null && matrix.size == 16) {
                System.arraycopy(matrix, 0, drawer.mvpMatrix, 0, 16)
            }
            
            drawer.drawTexture(effect.inputTextureId)
            buffer2.unbind()
            
            // Starts as the plain camera copy; each later pass replaces it with its own output
            // texture.
            var processedTextureId: Int = buffer2.textureId

            effect.facingSupplier.invoke()
            // The effect and fitting passes below run only when syncFilterConfig returns true.
            val isCameraChanged = effect.syncFilterConfig(config)


            if (isCameraChanged) {
                val effectHelper = effect.effectHelper ?: return
                val effectWidth = inputSize.width
                val effectHeight = inputSize.height
                val effectBuffer = effect.effectBuffer
                if (effectBuffer == null || effectBuffer.getFrameBufferSize()?.width != effectWidth || effectBuffer.getFrameBufferSize()?.height != effectHeight) {
                    effect.effectBuffer?.release()
                    effect.effectBuffer = STFrameBuffer(effectWidth, effectHeight)
                }
                val outputBuffer = effect.effectBuffer ?: return
                // A supplier value that is not an Int throws here, and the catch below drops the
                // frame.
                val rotation = effect.rotationSupplier.invoke() as Int
                effect.mirrorSupplier.invoke()
                outputBuffer.bind()
                try {
                    processedTextureId = effectHelper.applyEffectInt(
                        processedTextureId,
                        inputSize.width,
                        inputSize.height,
                        rotation,
                        outputBuffer.textureId,
                        false,
                        false
                    )
                } finally {
                    // Unbinding in finally keeps a failing effect call from leaving its
                    // framebuffer bound.
                    outputBuffer.unbind()
                }

                if (effect.borderFittingEnabled) {
                    // For 1440x1080 the ratio is 1.3333 and for 1080x1440 it is 0.75, so both
                    // pass; 1920x1080 gives 1.777 and skips fitting.
                    val ratio = inputSize.width.toFloat() / inputSize.height
                    // The fitting pass only runs for 4:3 and 3:4 frames
                    if (Math.abs(ratio - 1.3333334f) < 0.01f || Math.abs(ratio - 0.75f) < 0.01f) {
                        // Width and height are swapped, so a 1440x1080 input gets a 1080x1440
                        // fitting buffer.
                        val fittingWidth = inputSize.height
                        val fittingHeight = inputSize.width
                        val fittingBuffer = effect.fittingBuffer
                        if (fittingBuffer == null || fittingBuffer.getFrameBufferSize()?.width != fittingWidth || fittingBuffer.getFrameBufferSize()?.height != fittingHeight) {
                            effect.fittingBuffer?.release()
                            effect.fittingBuffer = STFrameBuffer(fittingWidth, fittingHeight)
                        }
                        val targetBuffer = effect.fittingBuffer
                        if (targetBuffer != null) {
                            targetBuffer.bind()
                            try {
                                processedTextureId = effectHelper.processIntValue(
                                    processedTextureId,
                                    inputSize.height,
                                    inputSize.width,
                                    targetBuffer.fboId,
                                    targetBuffer.textureId
                                )
                            } finally {
                                targetBuffer.unbind()
                            }
                            // Clearing the flag lets the missing-buffer warning be logged again if
                            // the buffer later goes missing.
                            effect.fittingSkipLogged = false
                        } else if (!effect.fittingSkipLogged) {
                            MediaImageUtils.logWarningWithTag(
                                "VideoFilterCameraEffect",
                                "borderSkip reason=missing_fitting_fbo"
                            )
                            effect.fittingSkipLogged = true
                        }
                    }
                }
            }
            


            // A non-positive or non-texture id from the passes falls back to the unprocessed
            // source copy, so outputs still show the camera image.
            if (processedTextureId <= 0 || !GLES20.glIsTexture(processedTextureId)) {
                MediaImageUtils.logWarningWithTag(
                    "VideoFilterCameraEffect",
                    "Invalid output texture from effect: $processedTextureId, fallback to source texture=${buffer2.textureId}"
                )
                processedTextureId = buffer2.textureId
            }



            val selectedTarget = effect.selectTarget()
            // Both start as identity; updateTransformMatrix then fills transform from the selected
            // target, so every output shares one transform.
            val transform = FloatArray(16).apply { Matrix.setIdentityM(this, 0) }
            val defaultMvp = FloatArray(16).apply { Matrix.setIdentityM(this, 0) }
            val identity = effect.identityMatrix
            selectedTarget?.surfaceOutput?.updateTransformMatrix(transform, identity)
            // Must be a Boolean; any other value throws and the frame is dropped by the catch.
            val shouldFlipPreview = effect.orientationSupplier.invoke() as Boolean
            
            var textureIdToDraw = processedTextureId
            var flipApplied = false
            


            if (shouldFlipPreview) {
                val sOutput = selectedTarget?.surfaceOutput
                val flipSize = sOutput?.size ?: inputSize
                
                // drawFrame returns the texture to draw and whether the flip was baked in; when it
                // was, outputs draw with the identity matrix instead of the shared transform.
                val drawResult = effect.drawFrame(textureIdToDraw, flipSize, transform, shader)
                textureIdToDraw = drawResult.first

                flipApplied = drawResult.second
            }
            


            // Entries without an EGL surface are skipped; each other entry is made current, drawn
            // and swapped in turn.
            outputs.values.forEach { entry ->
                val eglSurface = entry.eglSurface ?: return@forEach
                val mvp = entry.mvpMatrix
                val matrix = entry.transformMatrix
                val output = entry.surfaceOutput
                if (effect.activeEglSurface != eglSurface) {
                    eglSurface.makeCurrent()
                    effect.activeEglSurface = eglSurface
                }
                val size: Size = output.size
                
                // Each entry keeps its own copies, so the shared arrays are not changed by later
                // per-entry use.
                System.arraycopy(transform, 0, matrix, 0, 16)
                System.arraycopy(defaultMvp, 0, mvp, 0, 16)
                
                // Logged only once per entry, not on every frame.
                if (!entry.matrixLogged) {
                    entry.matrixLogged = true
                    MediaImageUtils.logDebugWithTag(
                        "VideoFilterCameraEffect",
                        "sharedTransform applied: ref=${selectedTarget?.surfaceOutput?.targets} target=${output.targets} out=${size.width}x${size.height} tex[m00=${matrix[0]} m01=${matrix[1]} m10=${matrix[4]} m11=${matrix[5]}] mvp[identity]"
                    )
                }

                GLES20.glViewport(0, 0, size.width, size.height)
                GLES20.glClearColor(0f, 0f, 0f, 1f)
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT)
                


                shader.setMvpMatrix(0, mvp)
                shader.draw(textureIdToDraw, if (flipApplied) identity else matrix)
                

                

                // The callback is cleared before readback, so only one frame on the first output
                // with the PREVIEW bit serves it.
                if (effect.filterCaptureCallback != null && (output.targets and CameraEffect.PREVIEW) != 0) {
                    val useCase = effect.filterCaptureCallback!!
                    effect.filterCaptureCallback = null
                    
                    val w = size.width
                    val h = size.height
                    // Four RGBA bytes per pixel, e.g. 1080x1440 needs 6,220,800 bytes; reading
                    // happens before swapBuffers because the back buffer contents are undefined
                    // after a swap.
                    val buffer = java.nio.ByteBuffer.allocateDirect(w * h * 4)
                    buffer.order(java.nio.ByteOrder.LITTLE_ENDIAN)
                    GLES20.glReadPixels(0, 0, w, h, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buffer)
                    
                    val task = ScreenshotTask(w, h, buffer, useCase)
                    // Turning the pixels into a screenshot is handed to glExecutor so this render
                    // call is not held up.
                    effect.glExecutor.execute(task)
                }



                eglSurface.swapBuffers()


            }

            
        } catch (t: Throwable) {
            // Catching Throwable keeps the listener alive for the next frame after any failure in
            // this one.
            MediaImageUtils.logErrorWithThrowable("VideoFilterCameraEffect", "CameraEffect render frame failed: ${t.message}", t)
        }
    }
}
