/*
 * Tracks the lifecycle of a camera device for Camera2Impl. Each callback clears the opening flag
 * and posts a status. Opening stores the device, while disconnect and error drop it and release
 * resources.
 */
package app.camera.capture

import android.hardware.camera2.CameraDevice
import com.melravel.reefcolor.camera.CameraApi
import com.melravel.reefcolor.camera.api.camera2.Camera2Impl

internal class DeviceStateCallback(
    private val camera: Camera2Impl
) : CameraDevice.StateCallback() {

    override fun onOpened(device: CameraDevice) {
        camera.cameraDevice = device
        camera.opening = false
        camera.postStatus(CameraApi.CameraStatus.OPENED, null)
        // A session is created here only when the preview surface is valid, but a PreviewStarter
        // is posted to the main handler in either case.
        if (camera.cameraDevice != null && camera.previewSurface?.isValid == true) {
            camera.createCaptureSession()
        }
        camera.mainHandler.post(PreviewStarter(camera))
    }

    override fun onDisconnected(device: CameraDevice) {
        camera.opening = false
        camera.cameraDevice = null
        camera.postStatus(CameraApi.CameraStatus.DISCONNECTED, null)
        camera.releaseResources()
    }

    override fun onError(device: CameraDevice, error: Int) {
        camera.opening = false
        camera.cameraDevice = null
        camera.postStatus(CameraApi.CameraStatus.ERROR, "Error: $error")
        camera.releaseResources()
    }
}
