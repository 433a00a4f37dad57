package ir.torvivio.vortex.android.pages

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.torvivio.vortex.ui.theme.awesome
import com.torvivio.vortex.ui.theme.sans
import ir.torvivio.vortex.core.presentation.CoreViewModel
import ir.torvivio.vortex.devices.application.Device

/**
 * Shows the test-command button for admin devices. The device is read through .value inside each
 * click handler, so a tap always uses the current mode and phone, not the values from the last
 * composition.
 */
internal class DevicePageAnimatedContent(
    private val device: MutableState<Device>,
    private val rowScope: RowScope,
    private val fontScale: Float,
    private val interactionSource: MutableInteractionSource,
    private val coreViewModel: CoreViewModel,
    private val isClickedMaintenance: State<Boolean>,
) {

    // Test command button, shown only for admin devices
    @Composable
    operator fun AnimatedVisibilityScope.invoke() {
        // Non-admin devices emit nothing inside the animated scope.
        if (device.value.isAdmin())
            Column(
                modifier = with(rowScope) {
                    // align(CenterVertically) belongs to RowScope, so the modifier is built with
                    // rowScope as its receiver, and this Column must sit directly in that Row.
                    Modifier.align(Alignment.CenterVertically)
                }.pressClickEffect(),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.Start
            ) {

                // The box scales with fontScale. For example, at 1.5 the icon takes 60 by 45 dp.
                Text(
                    text = "\uf013",
                    modifier = Modifier
                        .shadow(elevation = 0.dp)
                        .width((40 * fontScale).dp)
                        .height((30 * fontScale).dp)
                        .align(Alignment.CenterHorizontally)
                        .focusable(enabled = false)
                        .clickable(
                            interactionSource = interactionSource, indication = null
                        ) {
                            // Mode 1 sends the bare test command. Any other mode gets a "1."
                            // prefix, so a command X becomes "1.X".
                            coreViewModel.onShowClick(
                                device.value.mode,
                                (if (device.value.mode == 1) "" else "1.") + CoreViewModel.vortexStrings.command_test.value,
                                "\u0622\u06cc\u0627 \u062f\u0633\u062a\u0648\u0631 \u062a\u0633\u062a \u0627\u0631\u0633\u0627\u0644 \u06af\u0631\u062f\u062f\u061f",
                                device.value.phone
                            )
                        },
                    color = if (isClickedMaintenance.value)
                        MaterialTheme.colorScheme.primary
                    else
                        MaterialTheme.colorScheme.secondary,
                    fontSize = if (isClickedMaintenance.value) {
                        // While isClickedMaintenance is true, the glyph drops from 24sp to 20sp
                        // and takes the primary color.
                        20.sp
                    } else {
                        24.sp
                    },
                    fontWeight = FontWeight.Bold,
                    fontFamily = awesome,
                    textAlign = TextAlign.Center
                )

                Text(
                    text = "\u062a\u0633\u062a",
                    modifier = Modifier
                        .shadow(elevation = 0.dp)
                        .width((35 * fontScale).dp)
                        .height((35 * fontScale).dp)
                        .align(Alignment.CenterHorizontally)
                        .focusable(enabled = false)
                        .clickable(
                            interactionSource = interactionSource, indication = null
                        ) {
                            // This repeats the icon's handler, so a tap on either text sends the
                            // same request. Change both together.
                            coreViewModel.onShowClick(
                                device.value.mode,
                                (if (device.value.mode == 1) "" else "1.") + CoreViewModel.vortexStrings.command_test.value,
                                "\u0622\u06cc\u0627 \u062f\u0633\u062a\u0648\u0631 \u062a\u0633\u062a \u0627\u0631\u0633\u0627\u0644 \u06af\u0631\u062f\u062f\u061f",
                                device.value.phone
                            )
                        },
                    color = if (isClickedMaintenance.value)
                        MaterialTheme.colorScheme.primary
                    else
                        MaterialTheme.colorScheme.secondary,
                    fontSize = if (isClickedMaintenance.value) {
                        // The label shrinks from 13sp to 11sp in step with the icon.
                        11.sp
                    } else {
                        13.sp
                    },
                    fontFamily = sans,
                    textAlign = TextAlign.Center
                )

            }
    }

}
