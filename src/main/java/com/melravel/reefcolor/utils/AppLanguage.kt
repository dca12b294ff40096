/*
 * Each offered language pairs a stored code with its own-language label, and the companion
 * functions map a stored code or the device locale back to an entry.
 */
package com.melravel.reefcolor.utils

/**
 * The languages the app offers. code is stored under "selected_language" and used as the locale
 * tag; displayName is shown in the language list, in the language itself.
 */
enum class AppLanguage(val code: String, val displayName: String) {
    EN("en", "English"),
    ZH("zh-Hans", "简体中文"),
    JA("ja", "日本語"),
    KO("ko", "한국어"),
    TH("th", "ไทย"),
    ES("es", "Español"),
    FR("fr", "Français"),
    DE("de", "Deutsch"),
    IT("it", "Italiano"),
    PL("pl", "Polski"),
    RU("ru", "Русский"),
    VI("vi", "Tiếng Việt"),
    AR("ar", "العربية"),
    FIL("fil", "Filipino");

    companion object {
        @JvmStatic
        fun findLanguageByCode(languageCode: String?): AppLanguage? {
            // Matching is exact and case-sensitive, so "zh" finds nothing (ZH is stored as
            // "zh-Hans"); a null or unknown code returns null.
            for (e in AppLanguage.values()) {
                if (e.code == languageCode) {
                    return e
                }
            }
            return null
        }

        @JvmStatic
        fun detectDeviceLanguage(): AppLanguage {
            // Only the locale's language part is read, so region and script are ignored (zh-TW
            // gives ZH). Both "fil" and "tl" give FIL, and any other language falls back to EN, so
            // this never returns null.
            return when (java.util.Locale.getDefault().language) {
                "en" -> AppLanguage.EN
                "zh" -> AppLanguage.ZH
                "ja" -> AppLanguage.JA
                "ko" -> AppLanguage.KO
                "th" -> AppLanguage.TH
                "es" -> AppLanguage.ES
                "fr" -> AppLanguage.FR
                "de" -> AppLanguage.DE
                "it" -> AppLanguage.IT
                "pl" -> AppLanguage.PL
                "ru" -> AppLanguage.RU
                "vi" -> AppLanguage.VI
                "ar" -> AppLanguage.AR
                "fil" -> AppLanguage.FIL
                "tl" -> AppLanguage.FIL
                else -> AppLanguage.EN
            }
        }
    }
}
