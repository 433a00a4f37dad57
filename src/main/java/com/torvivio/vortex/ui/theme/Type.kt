/*
 * Builds the app's Material 3 typography by copying every default text style and changing only its
 * font family to sans. It also exposes a second family, awesome, loaded from the app's font
 * resources.
 */
package com.torvivio.vortex.ui.theme

import androidx.compose.material3.Typography
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import ir.torvivio.vortex.android.R

val awesome = FontFamily(Font(R.font.awesome))

val sans = FontFamily(Font(R.font.sans))

/**
 * Only a source of sizes, weights and spacing for the copies below; it is private, so only
 * typography is exported.
 */
private val default = Typography()

/**
 * All fifteen roles are listed; a role left out would keep the Material default font instead of
 * sans.
 */
val typography = Typography(
    displayLarge = default.displayLarge.copy(fontFamily = sans),
    displayMedium = default.displayMedium.copy(fontFamily = sans),
    displaySmall = default.displaySmall.copy(fontFamily = sans),
    headlineLarge = default.headlineLarge.copy(fontFamily = sans),
    headlineMedium = default.headlineMedium.copy(fontFamily = sans),
    headlineSmall = default.headlineSmall.copy(fontFamily = sans),
    titleLarge = default.titleLarge.copy(fontFamily = sans),
    titleMedium = default.titleMedium.copy(fontFamily = sans),
    titleSmall = default.titleSmall.copy(fontFamily = sans),
    bodyLarge = default.bodyLarge.copy(fontFamily = sans),
    bodyMedium = default.bodyMedium.copy(fontFamily = sans),
    bodySmall = default.bodySmall.copy(fontFamily = sans),
    labelLarge = default.labelLarge.copy(fontFamily = sans),
    labelMedium = default.labelMedium.copy(fontFamily = sans),
    labelSmall = default.labelSmall.copy(fontFamily = sans),
)
