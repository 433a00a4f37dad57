/*
 * Renders the report page with the shared ReportViewModel for the report route, and accepts but
 * leaves unused the animation scope and navigation entry.
 */
package ir.torvivio.vortex.android

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry

import ir.torvivio.vortex.android.pages.ReportPage
import ir.torvivio.vortex.reports.presentation.ReportViewModel

class ReportRouteContent(private val reportViewModel: ReportViewModel) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        ReportPage(reportViewModel)
    }
}
