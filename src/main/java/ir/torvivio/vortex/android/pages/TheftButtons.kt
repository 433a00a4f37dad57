/*
 * Draws the theft scenario control for the current device as an icon glyph stacked above a "Start"
 * label, in a column aligned vertically inside the caller's row. Tapping either text calls
 * CoreViewModel.onShowClick with the same arguments: the device's mode, a mode-prefixed theft
 * command, a Persian prompt string and the device's phone. Both texts share one interaction
 * source. While isClickedTheft is true, both switch from the secondary to the primary color and
 * use a smaller font. Sizes scale with fontScale. The device state must hold a non-null device
 * whenever Content is composed, since every read uses !!.
 */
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

class TheftButtons(
    private val device: MutableState<Device?>,
    private val row: RowScope,
    private val fontScale: Float,
    private val theftInteractionSource: MutableInteractionSource,
    private val coreViewModel: CoreViewModel,
    private val isClickedTheft: State<Boolean>
) {
    @Composable
    fun AnimatedVisibilityScope.Content() {
        // The theft scenario command is only offered for admin devices
        if (device.value!!.isAdmin)
        // Vertical Modifier.align is a RowScope member, so the stored row scope is entered through
        // with(row) to apply it to this column.
        Column(
            modifier =with(row) { Modifier.align(Alignment.CenterVertically).pressClickEffect()},
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.Start
        ) {
            // Glyph drawn with the awesome font in a box of 35×30 dp times fontScale, for example
            // 52.5×45 dp at a scale of 1.5. Its font drops from 24 to 20 sp while clicked. The
            // indication is null, so no default ripple is drawn, and the color and size changes
            // are the only press feedback.
            Text(
                "\uf7e4",
                modifier = Modifier
                    .shadow(0.dp)
                    .width(35.dp * fontScale)
                    .height(30.dp * fontScale)
                    .align(Alignment.CenterHorizontally)
                    .focusable(false)
                    .clickable(
                        interactionSource = theftInteractionSource,
                        indication = null
                    ) {
                        // The command gets a "1." prefix unless mode is 1. For example, mode 2
                        // yields "1." followed by the command_theft_scenario value, while mode 1
                        // yields the bare value.
                        coreViewModel.onShowClick(
                            device.value!!.mode,
                            "${if (device.value!!.mode == 1) "" else "1."}${CoreViewModel.vortexStrings.command_theft_scenario.value}",
                            "آیا دستور سناریو سرقت ارسال گردد؟",
                            device.value!!.phone
                        )
                    },
                color = if (isClickedTheft.value) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.secondary,
                fontSize = (if (isClickedTheft.value) 20 else 24).sp,
                fontWeight = FontWeight.Bold,
                fontFamily = awesome,
                textAlign = TextAlign.Center
            )
            // Label below the glyph in a slightly larger 40×35 dp box (before scaling), shrinking
            // from 13 to 11 sp while isClickedTheft is true.
            Text(
                "Start",
                modifier = Modifier
                    .shadow(0.dp)
                    .width(40.dp * fontScale)
                    .height(35.dp * fontScale)
                    .align(Alignment.CenterHorizontally)
                    .focusable(false)
                    .clickable(
                        interactionSource = theftInteractionSource,
                        indication = null
                    ) {
                        // This call matches the glyph's handler, so a tap on the icon or on the
                        // label sends the same request.
                        coreViewModel.onShowClick(
                            device.value!!.mode,
                            "${if (device.value!!.mode == 1) "" else "1."}${CoreViewModel.vortexStrings.command_theft_scenario.value}",
                            "آیا دستور سناریو سرقت ارسال گردد؟",
                            device.value!!.phone
                        )
                    },
                color = if (isClickedTheft.value) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.secondary,
                fontSize = (if (isClickedTheft.value) 11 else 13).sp,
                fontFamily = sans,
                textAlign = TextAlign.Center
            )
        }
    }
}
