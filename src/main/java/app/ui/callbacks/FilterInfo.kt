/*
 * Describes one filter entry: its name, icon, asset to load and rendering SDK, plus defaults for
 * category, border, file type, intensity and allowed ratios.
 */
package app.ui.callbacks

import com.melravel.reefcolor.ui.reef.FilterConfig.SdkType

data class FilterInfo(
    val name: String,
    val icon: Int,
    val resource: String,
    val sdk: SdkType,
    val category: Int = 1,
    val border: String = "",
    val fileType: String = "jpeg",
    val defaultIntensity: Float = 0.8f,
    val supportedRatios: List<Int> = kotlin.collections.listOf(0, 1, 2, 3, 4),
)
