/*
 * Runs the steps of a CameraX SurfaceRequest's life for CameraEffectProcessor, chosen by kind. An
 * input-surface task stores the request and starts pipeline setup. A cancellation arrives on
 * glExecutor and is posted again to renderHandler, where the input is released only if that
 * request is still the current one.
 */
package app.camera

import androidx.camera.core.SurfaceRequest
import app.device.MediaImageUtils
import com.melravel.reefcolor.camera.api.camerax.CameraEffectProcessor

/**
 * SurfaceRequest handling steps for CameraEffectProcessor, selected by kind.
 */
class SurfaceRequestTask(
    private val controller: CameraEffectProcessor,
    private val request: SurfaceRequest,
    private val kind: Int
) : Runnable {

    override fun run() {
        when (kind) {
            KIND_RELEASE_IF_CURRENT -> {
                if (controller.surfaceRequest == request) controller.releaseInput()
            }
            KIND_ON_INPUT_SURFACE -> {
                // A request that arrives after release is declined with willNotProvideSurface, and
                // runCatching ignores any exception from that call.
                if (controller.released) {
                    controller.log(
                        "drop queued onInputSurface after release, resolution=" +
                            "${request.resolution.width}x${request.resolution.height}"
                    )
                    runCatching { request.willNotProvideSurface() }
                    return
                }
                controller.surfaceRequest = request
                controller.inputSize = request.resolution
                controller.log(
                    "onInputSurface: resolution=" +
                        "${request.resolution.width}x${request.resolution.height}"
                )
                request.addRequestCancellationListener(
                    controller.glExecutor,
                    SurfaceRequestTask(controller, request, KIND_CANCELLED)
                )
                controller.tryInitPipeline()
            }
            KIND_CANCELLED -> {
                controller.renderHandler.post(
                    SurfaceRequestTask(controller, request, KIND_CANCELLED_ON_RENDER)
                )
            }
            else -> {
                MediaImageUtils.logWarningWithTag("VideoFilterCameraEffect", "onInputSurface: request cancelled")
                // The equality check stops a late cancel of an older request from releasing a
                // newer input. Unrecognised kinds also end up here.
                if (controller.surfaceRequest == request) controller.releaseInput()
            }
        }
    }

    companion object {
        private const val KIND_RELEASE_IF_CURRENT = 0
        private const val KIND_ON_INPUT_SURFACE = 1
        private const val KIND_CANCELLED = 2
        private const val KIND_CANCELLED_ON_RENDER = 3
    }
}
