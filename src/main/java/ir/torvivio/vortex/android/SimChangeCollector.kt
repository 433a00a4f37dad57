/*
 * Sends a SIM-change SMS once a device is emitted that is active and admin while CoreViewModel's
 * newActivation flag is set, then calls disableNewActivation.
 */
package ir.torvivio.vortex.android

import com.torvivio.vortex.TakinSMS

import ir.torvivio.vortex.core.presentation.CoreViewModel
import ir.torvivio.vortex.devices.application.Device

import kotlinx.coroutines.flow.FlowCollector

class SimChangeCollector(private val coreViewModel: CoreViewModel, private val takinSMS: TakinSMS) :
    FlowCollector<Device?> {
    override suspend fun emit(value: Device?) {
        if (value != null){
            if (value.active && coreViewModel.newActivation.value) {
                if (value.isAdmin){
                    // The first two phone characters are dropped and "0" is added before the rest,
                    // so phone "98123" yields "...0123".
                    takinSMS.sendMessage(value.phone, "1." + CoreViewModel.vortexStrings.command_sim_change.value + ".0" + value.phone.removeRange(0,2))
                    coreViewModel.disableNewActivation()
                }
            }
        }

    }
}
