/*
 * Renders one SIM-credit button whose colour, staleness flag and loading state are all derived
 * from device.value at composition. A click shows the credit value already stored on the device,
 * then sends the credit command, so the toast reports the previous reading.
 */
package ir.torvivio.vortex.android.pages

import android.content.Context
import android.widget.Toast

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color

import com.torvivio.vortex.components.DeviceItemComponent

import ir.torvivio.vortex.core.presentation.CoreViewModel
import ir.torvivio.vortex.devices.application.Device

@Composable 
fun DeviceCreditContent(
    device: MutableState<Device>,
    contextForToast: Context,
    onSendMessage: (String) -> Unit,

){
    // lowSimCredit is tested first, so when both flags are true the colour is secondary, not
    // error.
    val creditValueColor: Color = if (device.value.lowSimCredit)
            MaterialTheme.colorScheme.secondary
        else if (device.value.criticalSimCredit)
            MaterialTheme.colorScheme.error
        else
            MaterialTheme.colorScheme.scrim
    // This time is read once per composition, so outDated changes only when the composable
    // recomposes.
    val currentTime: Long = System.currentTimeMillis()

    DeviceItemComponent(
            simCondition = true,
            condition = true,
            title = "اعتبار سیم",
            subTitle = "نمایش",
            icon = "\uf021",
            containerColor = creditValueColor,
            onClicked = {
                Toast.makeText(
                    contextForToast,
                    "آخرین استعلام: \r\n" + device.value.simCredit + " ریال",
                    Toast.LENGTH_SHORT
                ).show()
                onSendMessage(CoreViewModel.vortexStrings.command_credit.value)
            },
            onCriticalSim = { },
            onCancel = {
                device.value.busy = 0
            },
            // last credit reading is older than five minutes
            outDated = (currentTime - device.value.simCreditDate) > (1000 * 60 * 5),

            loading = device.value.busy == 13
    )    
}
