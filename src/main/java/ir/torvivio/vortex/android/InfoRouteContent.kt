/*
 * Shows the info page with the shared CoreViewModel for the info route, and ignores the animation
 * scope and back-stack entry it receives.
 */
package ir.torvivio.vortex.android

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry

import ir.torvivio.vortex.android.pages.InfoPage
import ir.torvivio.vortex.core.presentation.CoreViewModel

class InfoRouteContent(private val coreViewModel: CoreViewModel) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        InfoPage(coreViewModel)
    }
}
