/*
 * Collects a flow of device lists into a Compose MutableState, so each emitted list replaces the
 * last and composables reading it see the newest.
 */
package ir.torvivio.vortex.android.pages

import androidx.compose.runtime.MutableState
import ir.torvivio.vortex.devices.application.Device
import kotlinx.coroutines.flow.FlowCollector

class DevicesFlowCollector(
    private val devices: MutableState<List<Device>>,
) : FlowCollector<List<Device>> {
    override suspend fun emit(value: List<Device>) {
        this.devices.value = value
    }
}
