/*
 * A Runnable that either handles a video recording error or switches a filter through the exposure
 * feature, chosen by mode. Mode 0 logs the message and resets the recording state. Any other value
 * treats the message as the filter to switch to and runs the GL switch, checking the GL error
 * state before and after.
 */
package com.melravel.reefcolor

import android.opengl.GLES20
import app.logging.RenderRegistry

class CameraErrorTask(
    val errorMessage: String,
    val activity: MainActivity,
    val mode: Int
) : Runnable {
    override fun run() {
        val activity = this.activity
        val message: String = this.errorMessage
        if (this.mode == 0) {
            RenderRegistry.logger.e("Video recording error: $message")
            activity.resetRecordingState()
            return
        }
        try {
            val logger = RenderRegistry.logger
            logger.d("switchFilter: executing GL operations for $message")
            // Clear a pending GL error before switching
            if (GLES20.glGetError() != 0) {
                GLES20.glGetError()
            }
            activity.cameraDomainFacade.exposureFeature.execute(message, activity.renderView, activity)
            val newGLError: Int = GLES20.glGetError()
            if (newGLError != 0) {
                logger.e("switchFilter: GL error after filter switch: 0x${Integer.toHexString(newGLError)}")
            }
        } catch (e: Exception) {
            RenderRegistry.logger.e("switchFilter: GL operation failed for $message", e)
        }
    }
}
