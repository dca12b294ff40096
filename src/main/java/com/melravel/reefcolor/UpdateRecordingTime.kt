/*
 * Updates the recording timer text from elapsed milliseconds while recording. The timer is hidden
 * when not recording, at zero, or for values outside 0 to 24 hours. Times under an hour show as
 * MM:SS and longer ones as H:MM:SS. Every tenth call, counted by recordingTimeUpdateCount, logs
 * debug output.
 */
package com.melravel.reefcolor

import androidx.core.view.isVisible
import app.logging.Logger2

fun MainActivity.updateRecordingTime(elapsedTime: Long) {
    if (!isRecording) {
        binding.tvRecordingTime.isVisible = false
        return
    }

    // 减少日志频率：每10次更新输出一次日志
    recordingTimeUpdateCount++
    if (recordingTimeUpdateCount % 10 == 0) {
        Logger2.helper.debug("updateRecordingTime: elapsedTime = $elapsedTime ms")
    }

    // 24 * 60 * 60 * 1000 is 86,400,000 ms, one day.
    if (elapsedTime < 0 || elapsedTime > 24 * 60 * 60 * 1000L) {
        // 时间异常，重置显示
        Logger2.helper.error("Abnormal elapsed time detected: $elapsedTime ms, resetting to 0")
        binding.tvRecordingTime.isVisible = false
        return
    }

    // 确保录像中显示计时器
    if (elapsedTime > 0) {
        binding.tvRecordingTime.isVisible = true

        // 将毫秒转换为秒
        val totalSeconds = elapsedTime / 1000

        // 计算小时、分钟和秒
        val hours = totalSeconds / 3600
        val remainingSeconds = totalSeconds % 3600
        val minutes = remainingSeconds / 60
        // Example: 3,725,000 ms gives 3725 s, which is 1 hour with 125 s left, then 2 minutes and
        // 5 seconds, shown as 1:02:05.
        val seconds = remainingSeconds % 60

        // 安全检查：防止异常值
        if (hours > 99) {
            Logger2.helper.error("Abnormal hours calculated: $hours, totalSeconds: $totalSeconds, elapsedTime: $elapsedTime")
            binding.tvRecordingTime.text = "ERROR"
            return
        }

        // 录像时间更新输出日志（减少频率）
        if (recordingTimeUpdateCount % 10 == 0) {
            Logger2.helper.debug("Recording time: ${
                if (hours > 0) "$hours:" else ""
            }${minutes}:${String.format("%02d", seconds)} (${totalSeconds}s total)")
        }

        // 格式化时间显示
        val timeText = if (hours >= 1) {
            // 如果超过等于1小时，显示为 H:MM:SS
            String.format(
                "%d:%02d:%02d",
                hours,
                minutes,
                seconds
            )
        } else {
            // 如果小于1小时，显示为 MM:SS
            String.format("%02d:%02d", minutes, seconds)
        }

        // Under one hour, 59,999 ms shows 00:59; any value above zero but below 1,000 ms shows
        // 00:00.
        binding.tvRecordingTime.text = timeText
    } else {
        // 录制时间为0时隐藏计时器
        binding.tvRecordingTime.isVisible = false
    }
}
