package theme

import androidx.compose.ui.graphics.Color

/**
 * The dark palette of the Mine, settings, selection, about and web screens. Several names share one
 * colour: each screen reads the palette under its own names.
 */
object ReefColors {
    val background = Color(0xFF0D0D10)
    val pageBackground = background
    val card = Color(0xFF1C1C1E)
    val cardColor = card
    val surface = card
    val sectionBackground = card
    // The settings screen reads these three as its title text, primary text and inactive track.
    val itemBackground = Color.White
    val headerBackground = Color(0x33FFFFFF)
    val iconBackground = Color.White
    val title = Color.White
    val textPrimary = Color.White
    val primaryText = textPrimary
    val textSecondary = Color(0x99FFFFFF)
    val hint = textSecondary
    val divider = Color(0x1FFFFFFF)
    val dividerColor = divider
    val iconTint = Color.White
    val iconColor = iconTint
    val backIconTint = iconTint
    val secondaryTabIconTint = iconTint
    val arrowColor = Color(0x66FFFFFF)
    val checkUnchecked = arrowColor
    val primary = Color(0xFF0090FF)
    val link = primary
    val switchOnColor = primary
    val switchOffColor = Color(0x33FFFFFF)
    val thumbColor = Color.White
    // Content colour on a primary button.
    val secondary = Color.White
}

/** The check mark of a chosen row; the settings screen takes it as its check icon colour. */
object ReefTypography {
    val accent = ReefColors.primary
    val standard = accent
}

/** The settings screen's accent (switches and sliders). */
object ReefShapes {
    val standard = ReefColors.primary
}

/** Feedback type chips. */
object FeedbackColors {
    val selectedBackground = Color(0x1A0090FF)
    val unselectedBackground = ReefColors.card
    val selectedBorder = ReefColors.primary
    val selectedText = ReefColors.primary
    val unselectedText = ReefColors.textSecondary
}

val AccentColor = ReefColors.primary
val TextPrimary = ReefColors.textPrimary
val TextSecondary = ReefColors.textSecondary
val BorderColor = Color(0x33FFFFFF)
val ButtonContentColor = Color.White
