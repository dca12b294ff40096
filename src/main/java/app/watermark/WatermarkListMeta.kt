/*
 * Bundles nullable watermark list data with a remoteSuccess flag; neither field constrains the
 * other.
 */
package app.watermark

import com.melravel.reefcolor.model.watermark.WatermarkListData

data class WatermarkListMeta(
    val data: WatermarkListData?,
    val remoteSuccess: Boolean,
)
