/*
 * Holds the fixed filter catalogue in insertion order and answers per-filter lookups by name.
 * Border and intensity come from values stored in MMKV under keys built from the filter name, with
 * catalogue values as the fallback. Names outside the catalogue get generic defaults instead of
 * failing. Ratio checks read each entry's supportedRatios, while hasRatioRestriction reads the
 * separate ratiosByFilter map.
 */
package app.ui.callbacks

import android.content.Context
import app.device.MmkvHolder
import com.melravel.reefcolor.R
import com.melravel.reefcolor.ui.reef.FilterConfig.SdkType

object FilterRegistry {
    /**
     * Maps each fitting asset path to a FittingInfo with the same path and its thumbnail;
     * Polaroid's catalogue border, fitting/fitting_white, is one of these keys.
     */
    val iconByFilter: Map<String, FittingInfo> = mapOf(
        "fitting/fitting_white" to FittingInfo("fitting/fitting_white", R.mipmap.icon_filter_fitting_thumb_white),
        "fitting/fitting_classic_photo_paper" to FittingInfo("fitting/fitting_classic_photo_paper", R.mipmap.icon_filter_fitting_thumb_classic_photo_paper),
        "fitting/fitting_classic_black" to FittingInfo("fitting/fitting_classic_black", R.mipmap.icon_filter_fitting_thumb_classic_black),
        "fitting/fitting_classic_black_melravel" to FittingInfo("fitting/fitting_classic_black_melravel", R.mipmap.icon_filter_fitting_thumb_classic_black_melravel),
        "fitting/fitting_classic_black_melravel2" to FittingInfo("fitting/fitting_classic_black_melravel2", R.mipmap.icon_filter_fitting_thumb_classic_black_melravel2),
        "fitting/fitting_new_year_red" to FittingInfo("fitting/fitting_new_year_red", R.mipmap.icon_filter_fitting_thumb_new_year_red),
        "fitting/fitting_new_year_red_en" to FittingInfo("fitting/fitting_new_year_red_en", R.mipmap.icon_filter_fitting_thumb_new_year_red_en),
        "fitting/fitting_new_year_red_paper" to FittingInfo("fitting/fitting_new_year_red_paper", R.mipmap.icon_filter_fitting_thumb_new_year_red_paper),
        "fitting/fitting_frosted_sprinkles" to FittingInfo("fitting/fitting_frosted_sprinkles", R.mipmap.icon_filter_fitting_thumb_frosted_sprinkles),
        "fitting/fitting_pink_lemonade" to FittingInfo("fitting/fitting_pink_lemonade", R.mipmap.icon_filter_fitting_thumb_pink_lemonade),
        "fitting/fitting_caihong2" to FittingInfo("fitting/fitting_caihong2", R.mipmap.icon_filter_fitting_thumb_caihong2),
    )
    /**
     * Polaroid is the only key; its value, FittingAssets.filterPaths, is what hasRatioRestriction
     * checks for emptiness.
     */
    val ratiosByFilter: Map<String, List<*>> = mapOf(
        "Polaroid" to FittingAssets.filterPaths,
    )
    const val DEFAULT_FILTER: String = "Original"
    const val enabledByDefault: Boolean = true
    const val showBorders: Boolean = true
    /**
     * associateBy builds a LinkedHashMap, so catalogue order is kept for iteration, and a
     * duplicate name would keep only its last entry. Fields left out take FilterInfo defaults; for
     * example, FNC gets category 1, intensity 0.8 and ratios 0 to 4.
     */
    val filtersByName: LinkedHashMap<String, FilterInfo> = buildList {
        add(
            FilterInfo(
                name = "Original",
                icon = R.mipmap.icon_filter_thumb_original,
                resource = "",
                sdk = SdkType.KAPI,
                defaultIntensity = 1.0f,
            ),
        )
        // Category 0 marks this entry and the next two, which isAdjustable always rejects.
        add(
            FilterInfo(
                name = "KD2383",
                icon = R.mipmap.icon_filter_thumb_kd2383,
                resource = "Kodak2383_D55_for_Rec709.cube",
                sdk = SdkType.LUT,
                category = 0,
                defaultIntensity = 1.0f,
            ),
        )
        add(
            FilterInfo(
                name = "GR B/W",
                icon = R.mipmap.icon_filter_thumb_grbw,
                resource = "Daido_Moriyama_BW.cube",
                sdk = SdkType.LUT,
                category = 0,
                defaultIntensity = 1.0f,
            ),
        )
        add(
            FilterInfo(
                name = "Pocket3",
                icon = R.mipmap.icon_filter_thumb_pocket3,
                resource = "pocket3.cube",
                sdk = SdkType.LUT,
                category = 0,
                defaultIntensity = 1.0f,
            ),
        )
        add(
            FilterInfo(
                name = "FNC",
                icon = R.mipmap.icon_filter_thumb_fnc,
                resource = "filter_xt30",
                sdk = SdkType.KAPI,
            ),
        )
        add(
            FilterInfo(
                name = "Hass X",
                icon = R.mipmap.icon_filter_thumb_hassx,
                resource = "filter_hass.zip",
                sdk = SdkType.LUT,
            ),
        )
        add(
            FilterInfo(
                name = "FSA",
                icon = R.mipmap.icon_filter_thumb_fsa,
                resource = "filter_raw_fsa",
                sdk = SdkType.KAPI,
            ),
        )
        add(
            FilterInfo(
                name = "Leka M",
                icon = R.mipmap.icon_filter_thumb_lekam,
                resource = "filter_leka.zip",
                sdk = SdkType.LUT,
            ),
        )
        // Polaroid is the one entry that sets a border, png output and a single supported ratio,
        // 0.
        add(
            FilterInfo(
                name = "Polaroid",
                icon = R.mipmap.icon_filter_thumb_polaroid,
                resource = "filter_wide",
                sdk = SdkType.KAPI,
                border = "fitting/fitting_white",
                fileType = "png",
                supportedRatios = kotlin.collections.listOf(0),
            ),
        )
        add(
            FilterInfo(
                name = "CCD",
                icon = R.mipmap.icon_filter_thumb_ccd,
                resource = "filter_ccd.zip",
                sdk = SdkType.LUT,
            ),
        )
        add(
            FilterInfo(
                name = "EOS",
                icon = R.mipmap.icon_filter_thumb_eos,
                resource = "filter_g7x2",
                sdk = SdkType.KAPI,
            ),
        )
        add(
            FilterInfo(
                name = "Faded",
                icon = R.mipmap.icon_filter_thumb_faded,
                resource = "filter_faded.zip",
                sdk = SdkType.LUT,
            ),
        )
        // Dive lowers its default intensity to 0.2, which getIntensity returns when nothing is
        // stored.
        add(
            FilterInfo(
                name = "Dive",
                icon = R.mipmap.icon_filter_thumb_dive,
                resource = "filter_water_enhance_v4",
                sdk = SdkType.KAPI,
                defaultIntensity = 0.2f,
            ),
        )
    }.associateBy { it.name } as LinkedHashMap<String, FilterInfo>

    /**
     * Returns the shared map itself, so a change made by a caller is seen by every other lookup
     * here.
     */
    fun getFilters(): LinkedHashMap<String, FilterInfo> = filtersByName

    /**
     * A stored value under filter_fitting_<name> wins. Otherwise a known filter falls back to its
     * own border field, and an unknown name falls back to fitting/fitting_white. The last elvis
     * covers a null result from decodeString.
     */
    fun getBorderResource(filterName: String): String {
        val defaultBorder = filtersByName[filterName]?.border ?: "fitting/fitting_white"
        return MmkvHolder.mmkvStore.decodeString("filter_fitting_$filterName", defaultBorder) ?: defaultBorder
    }

    /**
     * Null for names outside the catalogue.
     */
    fun getSdkType(filterName: String): SdkType? {
        return filtersByName[filterName]?.sdk
    }

    /**
     * Only Original is localized. Every catalogue key equals its entry's name, so other inputs
     * come back unchanged, whether known or not.
     */
    fun getDisplayName(context: Context, filterName: String): String {
        if (isOriginal(filterName)) {
            return context.getString(R.string.common_original)
        }
        return filtersByName[filterName]?.name ?: filterName
    }

    /**
     * Unknown names give false. For example, Hass X (category 1) gives true and KD2383 (category
     * 0) gives false. Polaroid and Original have the default category 1, so only the name checks
     * exclude them.
     */
    fun isAdjustable(filterName: String): Boolean {
        val filter = filtersByName[filterName] ?: return false
        return filter.category != 0 &&
            filterName != "Polaroid" &&
            !isOriginal(filterName)
    }

    /**
     * Exact, case-sensitive match with the DEFAULT_FILTER value.
     */
    fun isOriginal(filterName: String): Boolean = filterName == "Original"

    /**
     * Reads filter_intensity_<name>; without a stored value, Dive gives 0.2, Original 1.0 and an
     * unknown name 0.8.
     */
    fun getIntensity(filterName: String): Float {
        val defaultIntensity = filtersByName[filterName]?.defaultIntensity ?: 0.8f
        return MmkvHolder.mmkvStore.getFloat("filter_intensity_$filterName", defaultIntensity)
    }

    /**
     * Unknown filters accept every ratio: supportsRatio(2, "Polaroid") is false, while
     * supportsRatio(2, "Nope") is true.
     */
    fun supportsRatio(ratio: Int, filterName: String): Boolean {
        val filter = filtersByName[filterName] ?: return true
        return filter.supportedRatios.contains(ratio)
    }

    /**
     * Unknown names get 0 to 4, the same list as the FilterInfo default.
     */
    fun getSupportedRatios(filterName: String): List<Int> {
        return filtersByName[filterName]?.supportedRatios
            ?: kotlin.collections.listOf(0, 1, 2, 3, 4)
    }

    /**
     * Reads ratiosByFilter, not supportedRatios, so only Polaroid can give true, and only when
     * FittingAssets.filterPaths is non-empty.
     */
    fun hasRatioRestriction(filterName: String): Boolean {
        val ratios = ratiosByFilter[filterName] ?: return false
        return ratios.isNotEmpty()
    }
}
