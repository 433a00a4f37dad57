/*
 * Lays out one row for switching a device between two states: a button on each side sends a
 * command string from CoreViewModel.vortexStrings through onSendMessage, and a middle column shows
 * a heading and a label that follows device.value.theftStatus. Both buttons read and reset the
 * same device.value.busy field. As a result, a busy value of 19 puts both into their loading
 * state, and either cancel sets it back to 0.
 */
package ir.torvivio.vortex.android.pages

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.torvivio.vortex.components.DeviceItemComponent
import com.torvivio.vortex.ui.theme.sans

import ir.torvivio.vortex.core.presentation.CoreViewModel
import ir.torvivio.vortex.devices.application.Device

/**
 * fontscale widens only the two middle labels, so longer text still fits at larger font scales.
 */
@Composable 
fun DeviceActivationContent(
    device: MutableState<Device>,
    onSendMessage: (String) -> Unit,
    fontscale: Float
){
    // SpaceAround spreads the three children evenly, which keeps the status column between the two
    // buttons.
    Row(modifier = Modifier.fillMaxWidth(),
    horizontalArrangement = Arrangement.SpaceAround,
    verticalAlignment = Alignment.CenterVertically) {
            // The click only forwards the command text and does not change busy itself.
            DeviceItemComponent(
                simCondition = true,
                condition = true,
                title = "فعال",
                subTitle = "فعال",
                icon = "\uf011",
                color = MaterialTheme.colorScheme.scrim,
                containerColor = MaterialTheme.colorScheme.scrim,
                onClicked = {
                    onSendMessage(CoreViewModel.vortexStrings.command_active.value)
                },
                onCriticalSim = { },
                onCancel = {
                    device.value.busy = 0
                },
                // busy code 19 marks a pending activation command
                loading = device.value.busy == 19
            )

            // Each Text overrides the column's Start alignment with align(CenterHorizontally), so
            // both labels end up centred.
            Column(
                    modifier = Modifier,
                    verticalArrangement = Arrangement.Top,
                   horizontalAlignment =  Alignment.Start
               ) {
                
                // The width is 60 times fontscale, for example 90 dp at a fontscale of 1.5.
                Text(
                    text = "دستگاه",
                    modifier = Modifier
                    .width( (60*fontscale).dp)
                    .align(Alignment.CenterHorizontally)
                    .padding(5.dp),
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Bold,
                    fontFamily = sans,
                    textDecoration = TextDecoration.Underline
            )

             // The label and its width both depend on theftStatus: the false case gets 55 dp
             // instead of 40, so at fontscale 1.5 that gives 82.5 dp.
             Text(
                   text = if(device.value.theftStatus) "فعال" else "غیرفعال",
                    modifier = Modifier
                    .width( (if(device.value.theftStatus) 40 else 55).dp *fontscale)
                    .align(Alignment.CenterHorizontally)
                    .padding(5.dp),
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Bold,
                    fontFamily = sans,
            )           
        } 

         // This button uses the secondary colour and the inactive command, and it checks the same
         // busy == 19, so both buttons show loading together.
         DeviceItemComponent(
                simCondition = true,
                condition = true,
                title = "غیر فعال",
                subTitle = "غیر فعال",
                icon = "\uf011",
                color = MaterialTheme.colorScheme.secondary,
                containerColor = MaterialTheme.colorScheme.secondary,
                onClicked = {
                    onSendMessage(CoreViewModel.vortexStrings.command_inactive.value)
                },
                onCriticalSim = { },
                onCancel = {
                    device.value.busy = 0
                },
                loading = device.value.busy == 19
            )   
    }
}
