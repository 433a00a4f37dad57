/*
 * Fixed ARGB colors for the light palette, plus dark counterparts with a Dark suffix, which
 * Theme.kt maps into Material color schemes. Accent and Error share one value, as do their dark
 * versions.
 */
package ir.torvivio.vortex.android.ui.theme

import androidx.compose.ui.graphics.Color

val Accent = Color(0xFF991B0A)
val Error = Color(0xFF991B0A)

val Primary = Color(0xFFF58C24)

val Background = Color(0xFFF3F3F3)

val TertiaryContainer = Color(0xFFEDEDED)

val Success = Color(0xFF1D721D)

val Internet = Color(0xFF00AEF5)

val SMS = Color(0xFFD9CC20)

val ErrorDark = Color(0xFFEF371F)
val AccentDark = Color(0xFFEF371F)

val PrimaryDark = Color(0xFFF5912E)
val BackgroundDark = Color(0xFF000000)

val TertiaryContainerDark = Color(0xFF292929)

val SuccessDark = Color(0xFF43D043)
val InternetDark = Color(0xFF156E6A)

val SMSDark = Color(0xFF8C862A)
