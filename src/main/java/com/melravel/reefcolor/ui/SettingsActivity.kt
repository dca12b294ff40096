/*
 * Settings screen described by a SettingsConfig taken from the intent. It builds one of two
 * SettingsColors sets according to config.newStyle. It then hands the colours and the activity to
 * SettingsContentLambda, which renders the Compose UI.
 */
package com.melravel.reefcolor.ui

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.compose.ui.graphics.Color
import com.melravel.reefcolor.R
import com.melravel.reefcolor.base.BaseComponentActivity
import theme.ReefColors
import theme.ReefShapes
import theme.ReefTypography

class SettingsActivity : BaseComponentActivity() {

    /**
     * Set at the start of onCreate; reading it any earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var config: SettingsConfig

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Without the extra, the screen shows the app name as its title and has no sections.
        config = intent.getParcelableExtra("settings_config")
            ?: SettingsConfig(titleRes = R.string.app_name, sections = emptyList())

        // newStyle takes every colour from the theme objects. Otherwise fixed colours are used,
        // but checkIcon and accent come from the same theme values in both branches.
        val colors = if (config.newStyle) {
            SettingsColors(
                background = ReefColors.background,
                cardBackground = ReefColors.sectionBackground,
                titleText = ReefColors.itemBackground,
                primaryText = ReefColors.iconBackground,
                secondaryText = ReefColors.checkUnchecked,
                divider = ReefColors.divider,
                backIcon = ReefColors.iconTint,
                checkIcon = ReefTypography.standard,
                accent = ReefShapes.standard,
                inactiveTrack = ReefColors.headerBackground
            )
        } else {
            SettingsColors(
                background = Color.White,
                cardBackground = Color(0xFFF1F4F4),
                titleText = Color(0xFF0D0D10),
                primaryText = Color(0xFF333333),
                secondaryText = Color(0xFF999999),
                divider = Color(0xFFE4E7E7),
                backIcon = Color(0xFF0D0D10),
                checkIcon = ReefTypography.standard,
                accent = ReefShapes.standard,
                inactiveTrack = Color(0xFFE5E5EA)
            )
        }

        // config is assigned before setContent, so the content composed here can already read it.
        setContent { SettingsContentLambda(this, colors, 0)() }
    }

}
