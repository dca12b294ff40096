/*
 * Holds a named set of flash timing values that Gson fills from JSON, mapping each snake_case key
 * to its camelCase property; the four timings are integer milliseconds.
 */
package com.melravel.reefcolor.model.entity

import androidx.compose.runtime.internal.StabilityInferred
import com.google.gson.annotations.SerializedName

@StabilityInferred(parameters = 1)
data class FlashParamsResponse(
    @SerializedName("name") val name: String,
    @SerializedName("flash_duration_ms") val flashDurationMs: Int,
    @SerializedName("preflash_duration_ms") val preflashDurationMs: Int,
    @SerializedName("preflash_interval_ms") val preflashIntervalMs: Int,
    @SerializedName("capture_delay_ms") val captureDelayMs: Int
)
