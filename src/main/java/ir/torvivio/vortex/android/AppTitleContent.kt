/*
 * Renders the app title bar and gives it a callback that reloads the device list, clears the
 * selected device in CoreViewModel, and then navigates to the devices page.
 */
package ir.torvivio.vortex.android

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import ir.torvivio.vortex.android.pages.Pages
import ir.torvivio.vortex.core.presentation.CoreViewModel
import ir.torvivio.vortex.devices.presentation.DevicesViewModel

class AppTitleContent(
    private val coreViewModel: CoreViewModel,
    private val devicesViewModel: DevicesViewModel,
    private val navController: NavHostController,
    private val navBackStackEntry: State<NavBackStackEntry?>
) {
    @Composable
    operator fun invoke() {
        // Reading navBackStackEntry.value inside the composable makes the title recompose whenever
        // the back stack changes.
        AppTitle(coreViewModel, navBackStackEntry.value) {
            devicesViewModel.getDevices()
            coreViewModel.clearCurrentDevice()
            navController.navigate(Pages.DEVICES.route)
        }
    }
}
