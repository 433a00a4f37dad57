/*
 * Copies each Device emitted by a flow into a Compose MutableState, so composables reading that
 * state recompose with the latest device.
 */
package ir.torvivio.vortex.android.pages

import androidx.compose.runtime.MutableState
import ir.torvivio.vortex.devices.application.Device
import kotlinx.coroutines.flow.FlowCollector

class DeviceCollector(
    private val device:MutableState<Device?>
) : FlowCollector<Device> {
    override suspend fun emit(value: Device) {
        device.value = value
    }
}
