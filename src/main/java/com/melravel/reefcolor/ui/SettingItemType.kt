package com.melravel.reefcolor.ui

/** The rows of the Mine screen; MineActionHandler opens each row's page by its type. */
enum class SettingItemType {
    ACCOUNT,
    TRANSLATE,
    WATERMARK,
    UserAgreement,
    PrivacyPolicy,
    UnityName,
    AboutApp,
    VERSION,
    FEEDBACK
}
