/*
 * Profiles one Live Photo capture, identified by id, as named stages. measure and measureSuspend
 * time a block and append a record; record can also be called directly with a start time read
 * earlier from elapsedRealtime. Each record holds the stage's offset from the timer's creation and
 * its duration. logSummary writes every stage and the total once under its own tag.
 */
package com.melravel.reefcolor.camera.domain.usecase

import android.os.SystemClock
import com.melravel.reefcolor.camera.domain.model.LivePhotoOutputType
import logging.Logger
import app.camera3.Stage as StageRecord

// Live Photo 流程阶段化 Profiler
// 日志独立 TAG="LivePhotoCapture"

internal class LivePhotoStageTimer(private val id: String) {
    /**
     * elapsedRealtime is monotonic, so changes to the wall clock cannot skew the offsets.
     */
    private val startTimeMs = SystemClock.elapsedRealtime()
    private val stages = mutableListOf<StageRecord>()
    private var finished = false

    fun <T> measure(stageName: String, block: () -> T): T {
        val stageStartMs = SystemClock.elapsedRealtime()
        try {
            return block()
        } finally {
            record(stageStartMs, stageName)
        }
    }

    suspend fun <T> measureSuspend(stageName: String, block: suspend () -> T): T {
        val stageStartMs = SystemClock.elapsedRealtime()
        try {
            return block()
        } finally {
            record(stageStartMs, stageName)
        }
    }

    /**
     * Example: if the timer starts at 1000, stageStartMs is 1200 and the stage ends at 1450, the
     * record gets offset 200 and duration 250.
     */
    fun record(stageStartMs: Long, stageName: String) {
        val stageEndMs = SystemClock.elapsedRealtime()
        stages.add(
            StageRecord(
                stageName,
                stageStartMs - startTimeMs,
                stageEndMs - stageStartMs
            )
        )
    }

    fun logSummary(
        status: String,
        outputType: LivePhotoOutputType? = null,
        error: Exception? = null
    ) {
        // Only the first call logs anything; stages recorded afterwards are kept but never
        // printed.
        if (finished) return
        finished = true
        val totalMs = SystemClock.elapsedRealtime() - startTimeMs
        Logger.tree.tag("LivePhotoCapture")
        Logger.tree.debug(
            buildString {
                appendLine("=== Live Photo Stage Timing ===")
                appendLine("id: $id")
                appendLine("status: $status")
                // When no output type is given, it is printed as "N/A".
                appendLine("outputType: ${outputType ?: "N/A"}")
                error?.let {
                    appendLine("error: ${it::class.java.simpleName}: ${it.message}")
                }
                stages.forEach { stage ->
                    appendLine("${stage.name}: startOffsetMs=${stage.startOffsetMs}, durationMs=${stage.durationMs}")
                }
                appendLine("totalMs: $totalMs")
                appendLine("================================")
            }
        )
    }
}
