/*
 * Shared helpers that convert dp to pixels with the application context's display metrics, decide
 * by the default locale whether titles get 《》 marks, and resolve the UI language code from MMKV
 * with a device-language fallback.
 */
package app.device

import android.content.Context
import android.util.TypedValue
import com.melravel.reefcolor.AppUtils
import com.melravel.reefcolor.utils.AppLanguage
import com.tencent.mmkv.MMKV
import java.util.Locale

fun dpToPx(dp: Int): Int {
    return TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP,
        dp.toFloat(),
        AppUtils.getAppContext().resources.displayMetrics
    ).toInt()
}

/**
 * Truncates rather than rounds: 3 dp at density 2.625 gives 7.875, returned as 7.
 */
fun dpToPxDensity(dp: Int): Int {
    val density = AppUtils.getAppContext().resources.displayMetrics.density
    return (dp * density).toInt()
}

/**
 * 检查当前语言是否为中文
 */
fun isChineseLocale(): Boolean {
    val currentLocale = Locale.getDefault()
    return currentLocale.language == "zh"
}

/**
 * 获取带《》标记的标题（如果是中文显示《》，否则不显示）
 */
fun Context.getTitleWithMarks(titleResId: Int): String {
    val title = getString(titleResId)
    return if (isChineseLocale()) {
        "《$title》"
    } else {
        title
    }
}

fun getSelectedLanguage(): String {
    // Any failure obtaining the default MMKV instance counts as no stored choice.
    val mmkv = try {
        MMKV.defaultMMKV()
    } catch (e: Exception) {
        null
    }
    val languageCode = if (mmkv != null) {
        // MMKV 可用，从 MMKV 读取
        mmkv.getString("selected_language", null)
    } else {
        null
    }
    val language = if (languageCode != null) {
        // A stored code that AppLanguage does not recognize falls back the same way as a missing
        // one.
        AppLanguage.findLanguageByCode(languageCode) ?: AppLanguage.detectDeviceLanguage()
    } else {
        AppLanguage.detectDeviceLanguage()
    }
    return language.code
}
