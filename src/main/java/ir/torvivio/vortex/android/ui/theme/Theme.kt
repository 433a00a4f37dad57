/*
 * Builds light and dark Material 3 color schemes from the palette, putting the internet, success
 * and SMS colors in the surfaceTint, scrim and surfaceDim slots. VortexTheme picks a scheme by
 * darkTheme, tints the status bar with its primary color, then wraps content in MaterialTheme with
 * the shared typography.
 */
package ir.torvivio.vortex.android.ui.theme

import android.app.Activity
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalView
import androidx.core.view.WindowCompat
import com.torvivio.vortex.ui.theme.typography

private val DarkColorScheme =
    darkColorScheme(
      primary = PrimaryDark,
      secondary = AccentDark,
      tertiaryContainer = TertiaryContainerDark,
      background = BackgroundDark,
      surfaceTint = InternetDark,
      error = ErrorDark,
      scrim = SuccessDark,
      surfaceDim = SMSDark,
    )

private val LightColorScheme =
    lightColorScheme(
      primary = Primary,
      secondary = Accent,
      tertiaryContainer = TertiaryContainer,
      background = Background,
      surfaceTint = Internet,
      error = Error,
      scrim = Success,
      surfaceDim = SMS,
    )

@Composable
fun VortexTheme(
  darkTheme: Boolean = isSystemInDarkTheme(),
  dynamicColor: Boolean = true,
  content: @Composable () -> Unit,
) {
  val colorScheme = if (darkTheme) DarkColorScheme else LightColorScheme
  val view = LocalView.current
  // Edit mode, as in IDE previews, has no Activity window to change.
  if (!view.isInEditMode) {
    // SideEffect runs after each successful composition, so the bar follows darkTheme changes.
    SideEffect {
      // This cast requires the view's context to be the Activity itself.
      val window = (view.context as Activity).window
      window.statusBarColor = colorScheme.primary.toArgb()
      WindowCompat.getInsetsController(window, view).isAppearanceLightStatusBars = darkTheme
    }
  }

  MaterialTheme(colorScheme = colorScheme, typography = typography, content = content)
}
