/*
 * Downloads a firmware image into a temporary file, reporting download progress, then hands the
 * bytes to an OtaController for parsing. The parse outcome goes to onResult, and any other
 * exception goes to onError. On cancellation neither callback is called. The temporary file is
 * deleted when the task ends.
 */
package com.melravel.reefcolor.ui

import com.melravel.reefcolor.App
import com.melravel.reefcolor.AppUtils
import com.melravel.reefcolor.network.asFile
import app.ota2.OtaController
import app.logging.RenderRegistry.logError
import java.io.File
import java.util.concurrent.CancellationException

/**
 * 更新固件任务
 */
internal suspend fun DeviceInfoModel.updateFirmwareTask(
    url: String,
    controller: OtaController,
    onResult: (Boolean) -> Unit,
    onError: (Throwable) -> Unit,
    onProgress: (Float) -> Unit,
) {
        // Declared outside try so that the finally block can delete the file even when the
        // download or parse fails.
        var temp: File? = null
        try {
            val context = App.Companion.appContext
            temp =
                File.createTempFile(
                    "firmware",
                    ".bin",
                    AppUtils.getAppContext().externalCacheDir,
                )
            temp.createNewFile()
            temp.deleteOnExit()
            api.downloadUrl(url)
                .asFile(
                    temp,
                    ProgressListener(onProgress),
                )
            val bytes = temp.readBytes()
            // A non-null return from parseFirmware counts as failure and is reported as
            // onResult(false).
            val error = controller.parseFirmware(bytes)

            if (error != null) {
                // 传输失败
                logError("传输失败")
                onResult.invoke(false)
            } else {
                // 传输成功
                logError("传输成功")
                onResult.invoke(true)
            }
        } catch (_: CancellationException) {
            // 任务被取消，不调用任何回调
            logError("固件下载任务被取消")
        } catch (error: Throwable) {
            onError.invoke(error)
        } finally {
            temp?.delete()
        }
}
