/*
 * Wraps the view model's addDevice call as a suspend function of a coroutine scope, without using
 * that scope.
 */
package ir.torvivio.vortex.android.pages

import ir.torvivio.vortex.devices.presentation.DevicesViewModel
import kotlinx.coroutines.CoroutineScope

class AddDeviceAction(val devicesViewModel: DevicesViewModel) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        devicesViewModel.addDevice()
    }
}
