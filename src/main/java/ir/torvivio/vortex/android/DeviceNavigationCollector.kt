/*
 * Collects a stream of nullable Device values and navigates to the device page when an active
 * device arrives, unless the settings page is showing.
 */
package ir.torvivio.vortex.android

import androidx.navigation.NavHostController

import ir.torvivio.vortex.android.pages.Pages
import ir.torvivio.vortex.devices.application.Device

import kotlinx.coroutines.flow.FlowCollector

class DeviceNavigationCollector(private val navController: NavHostController) : FlowCollector<Device?> {
    override suspend fun emit(value: Device?) {
        // A null device or an inactive device causes no navigation.
        if (value != null){
            if (value.active){
                if (navController.currentDestination!!.route !== Pages.SETTINGS.route){
                    navController.navigate(Pages.DEVICE.route)
                }
            }
        }
    }
}
