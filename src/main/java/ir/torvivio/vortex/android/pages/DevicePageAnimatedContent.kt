/*
 * Builds the device control page in Compose: a grid of tiles that show a Device's state and turn
 * taps into command strings, sent either through onSendMessage or through a confirmation dialog
 * opened by CoreViewModel.onShowClick. DevicePageAnimatedContent reads the device from a
 * MutableState<Device?> with !! at every access, so it may only be composed, and its tiles only
 * tapped, while that state holds a Device. Which tiles appear depends on isAdmin and mode.
 * TestButtons is a separate holder that draws an admin-only test control inside an
 * AnimatedVisibilityScope and routes its taps to onShowClick. Command text comes from
 * CoreViewModel.vortexStrings, and Device.busy links each tile's loading state to the code the
 * tile compares it against.
 */
package ir.torvivio.vortex.android.pages

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.torvivio.vortex.components.DeviceItemComponent
import com.torvivio.vortex.ui.theme.awesome
import com.torvivio.vortex.ui.theme.sans
import ir.torvivio.vortex.core.presentation.CoreViewModel
import ir.torvivio.vortex.devices.application.Device

/**
 * Keeps everything the test control needs in constructor fields, so the composable body can be
 * called as an operator invoke on an AnimatedVisibilityScope, as in testButtons() inside that
 * scope. rowScope must be the RowScope of the Row that places the control, because
 * align(Alignment.CenterVertically) only exists in that scope. Both Texts share interactionSource,
 * so a press on either one drives the same interaction state. isClickedTest is only read here and
 * is set somewhere else.
 */
internal class TestButtons(
    private val device: MutableState<Device>,
    private val rowScope: RowScope,
    private val fontScale: Float,
    private val interactionSource: MutableInteractionSource,
    private val coreViewModel: CoreViewModel,
    private val isClickedTest: State<Boolean>,
) {

    // Test command button, shown only for admin devices
    @Composable
    operator fun AnimatedVisibilityScope.invoke() {
        // device.value is read during composition, so assigning a different Device to the state
        // recomposes this and can add or remove the whole Column; a non-admin device renders
        // nothing at all.
        if (device.value.isAdmin)
            Column(
                modifier = with(rowScope) {
                    // with(rowScope) brings the caller's RowScope into reach so align can centre
                    // the Column vertically in that Row; pressClickEffect is then chained onto the
                    // Modifier it returns.
                    Modifier.align(Alignment.CenterVertically)
                }.pressClickEffect(),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.Start
            ) {

                // The icon's box scales with fontScale: at 1.5 it is 60 by 45 dp, so the tap area
                // grows with the user's font setting. clickable with indication = null draws no
                // ripple, so the only visual change comes from the isClickedTest colour and size
                // switch.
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
                            // onShowClick gets the mode, the command text, a prompt string and the
                            // device phone. In mode 1 the command is command_test as is; in any
                            // other mode "1." is put in front, so a command of "T" in mode 2
                            // becomes "1.T".
                            coreViewModel.onShowClick(
                                device.value.mode,
                                (if (device.value.mode == 1) "" else "1.") + CoreViewModel.vortexStrings.command_test.value,
                                "\u0622\u06cc\u0627 \u062f\u0633\u062a\u0648\u0631 \u062a\u0633\u062a \u0627\u0631\u0633\u0627\u0644 \u06af\u0631\u062f\u062f\u061f",
                                device.value.phone
                            )
                        },
                    color = if (isClickedTest.value)
                        MaterialTheme.colorScheme.primary
                    else
                        MaterialTheme.colorScheme.secondary,
                    fontSize = if (isClickedTest.value) {
                        // While isClickedTest is true, the glyph drops from 24sp to 20sp
                        // and takes the primary color.
                        20.sp
                    } else {
                        24.sp
                    },
                    fontWeight = FontWeight.Bold,
                    fontFamily = awesome,
                    textAlign = TextAlign.Center
                )

                // The label repeats the icon's onShowClick call exactly, so tapping either part
                // opens the same confirmation; the two lambdas must be edited together to stay in
                // step. Its box is square, 35 × fontScale dp per side, which is 35 dp at scale 1.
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
                            coreViewModel.onShowClick(
                                device.value.mode,
                                (if (device.value.mode == 1) "" else "1.") + CoreViewModel.vortexStrings.command_test.value,
                                "\u0622\u06cc\u0627 \u062f\u0633\u062a\u0648\u0631 \u062a\u0633\u062a \u0627\u0631\u0633\u0627\u0644 \u06af\u0631\u062f\u062f\u061f",
                                device.value.phone
                            )
                        },
                    color = if (isClickedTest.value)
                        MaterialTheme.colorScheme.primary
                    else
                        MaterialTheme.colorScheme.secondary,
                    fontSize = if (isClickedTest.value) {
                        // While isClickedTest is true the label drops from 13sp to 11sp and takes
                        // the primary colour, matching the icon's switch so both parts change at
                        // the same moment.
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

/**
 * Lays out the device tiles in three top-aligned Rows inside a Column. Besides device.value, every
 * credit dialog reads mode and phone from coreViewModel.currentDevice with !!, so that value must
 * also be non-null whenever a tile's onCriticalSim fires. Because the dialog uses currentDevice
 * and not device, it reflects whichever Device the view model holds, which need not be the one
 * drawn here.
 */
@Composable
internal fun AnimatedVisibilityScope.DevicePageAnimatedContent(
    device: MutableState<Device?>,
    onSendMessage: (String) -> Unit,
    coreViewModel: CoreViewModel
) {
        // The remembered click lambdas capture the device MutableState and read .value only when
        // clicked, so they act on the latest Device. They are keyed on the callbacks and never on
        // device, so if a different MutableState is passed later they keep reading the one from
        // the first composition.
        Column(
            modifier = Modifier,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        )
        {
            // The first row holds the siren, the battery and, on admin devices, the temperature
            // tile. Absolute.SpaceEvenly spaces tiles left to right whatever the layout direction,
            // so two or three tiles spread evenly in right-to-left locales too. The 5 dp top
            // padding separates this row from the next.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 5.dp),
                horizontalArrangement = Arrangement.Absolute.SpaceEvenly,
                verticalAlignment = Alignment.Top
            ) {
                // Each tile shows its busy state only while busy equals that tile's own code: 3
                // for the siren, 14 battery, 21 temperature, 12 maintenance, 24 and 25 relays, 11
                // both remotes, 30 update. onCancel resets busy to 0 for whichever tile
                // finishes.
                DeviceItemComponent(
                    simCondition = !device.value!!.criticalSimCredit,
                    condition = !device.value!!.maintenanceMode,
                    title = "آژیر",
                    subTitle = if (device.value!!.alarm) "فعال" else "غیر فعال",
                    icon = "\uf011",
                    color = if (device.value!!.alarm) MaterialTheme.colorScheme.scrim else Color.DarkGray,
                    containerColor = if (device.value!!.alarm) MaterialTheme.colorScheme.scrim else Color.DarkGray,
                    onClicked = remember(onSendMessage){{
                        // Taps from non-admin devices are ignored. For admins the command sets the
                        // opposite of the current state: with alarm true it sends command_siren +
                        // '.' + command_inactive, with alarm false command_siren + '.' +
                        // command_active.
                        if (device.value!!.isAdmin) {
                            onSendMessage((if (device.value!!.alarm) CoreViewModel.vortexStrings.command_siren.value + '.' + CoreViewModel.vortexStrings.command_inactive.value else CoreViewModel.vortexStrings.command_siren.value + '.' + CoreViewModel.vortexStrings.command_active.value))
                        }
                    }},
                    onCriticalSim = remember(coreViewModel){ { coreViewModel.onShowClick(coreViewModel.currentDevice.value!!.mode,(if (coreViewModel.currentDevice.value!!.mode == 1) "" else "1.") + CoreViewModel.vortexStrings.command_credit.value,"نرم افزار به علت کمبود اعتبار سیم کارت دستگاه غیر فعال است.\nدر صورتی که اعتبار را افزایش داده اید گزینه استعلام را لمس کنید\nدر غیر اینصورت اعتبار سیم کارت را افزایش دهید",coreViewModel.currentDevice.value!!.phone,true,true)    }},
                    onCancel = remember { { device.value!!.busy = 0    }},
                    loading = device.value!!.busy == 3
                )
                // The battery and temperature tiles pass outDated once their reading is more than
                // 300000 ms (5 minutes) old.
                DeviceItemComponent(
                simCondition = !device.value!!.criticalSimCredit,
                condition = !device.value!!.maintenanceMode,
                    title = "شارژ باتری",
                    subTitle = device.value!!.batteryValue+"%",
                    containerColor = when {
                        // The battery colour is picked top-down: 85 gives scrim, 55 gives primary
                        // and 39 gives error. batteryValue is concatenated with "%" for the
                        // subtitle and parsed with toInt here, so a value that is not a plain
                        // integer, such as "85.5", makes toInt throw during composition.
                        device.value!!.batteryValue.toInt() >= 70 ->{
                            MaterialTheme.colorScheme.scrim
                        }
                        // Exactly 40 falls into this branch and exactly 70 into the one above,
                        // because both tests use >=.
                        device.value!!.batteryValue.toInt() >= 40 ->{
                            MaterialTheme.colorScheme.primary
                        }
                        else -> {
                            MaterialTheme.colorScheme.error
                        }
                    },
                    onClicked = remember(onSendMessage){{
                                              // The battery query is sent on every tap without an
                                              // isAdmin check, unlike the siren and remote tiles.
                                              onSendMessage(CoreViewModel.vortexStrings.command_battery.value)
                    }},
                    onCriticalSim = remember(coreViewModel){ { coreViewModel.onShowClick(coreViewModel.currentDevice.value!!.mode,(if (coreViewModel.currentDevice.value!!.mode == 1) "" else "1.") + CoreViewModel.vortexStrings.command_credit.value,"نرم افزار به علت کمبود اعتبار سیم کارت دستگاه غیر فعال است.\nدر صورتی که اعتبار را افزایش داده اید گزینه استعلام را لمس کنید\nدر غیر اینصورت اعتبار سیم کارت را افزایش دهید",coreViewModel.currentDevice.value!!.phone,true,true)    }},
                    onCancel = remember { { device.value!!.busy = 0    }},
                    outDated = (System.currentTimeMillis() - device.value!!.batteryValueDate) > 300000,
                    showSub = true,
                    loading = device.value!!.busy == 14
                )
                // The temperature tile exists only on admin devices, so a non-admin first row has
                // two tiles. Its remember calls sit inside this if, so their lambdas are forgotten
                // when isAdmin turns false and created again when it turns true.
                if (device.value!!.isAdmin){
                    DeviceItemComponent(
                        simCondition = !device.value!!.criticalSimCredit,
                        condition = !device.value!!.maintenanceMode,
                        title = "دمای کوره",
                        subTitle = device.value!!.temperature+"°C",
                        onClicked = remember(onSendMessage,coreViewModel){{
                                // The tap sends command_Temperature only while neither maintenance
                                // mode nor critical SIM credit is set. With maintenance on and
                                // credit not critical it opens the credit dialog instead, and with
                                // critical credit it does nothing. The lambda is keyed on both
                                // onSendMessage and coreViewModel because it uses both.
                                if(!device.value!!.maintenanceMode && !device.value!!.criticalSimCredit)
                                    onSendMessage(CoreViewModel.vortexStrings.command_Temperature.value)
                            else if(!device.value!!.criticalSimCredit) coreViewModel.onShowClick(coreViewModel.currentDevice.value!!.mode,(if (coreViewModel.currentDevice.value!!.mode == 1) "" else "1.") + CoreViewModel.vortexStrings.command_credit.value,"نرم افزار به علت کمبود اعتبار سیم کارت دستگاه غیر فعال است.\nدر صورتی که اعتبار را افزایش داده اید گزینه استعلام را لمس کنید\nدر غیر اینصورت اعتبار سیم کارت را افزایش دهید",coreViewModel.currentDevice.value!!.phone,true,true)
                        }},
                        onCriticalSim = remember(coreViewModel){ { coreViewModel.onShowClick(coreViewModel.currentDevice.value!!.mode,(if (coreViewModel.currentDevice.value!!.mode == 1) "" else "1.") + CoreViewModel.vortexStrings.command_credit.value,"نرم افزار به علت کمبود اعتبار سیم کارت دستگاه غیر فعال است.\nدر صورتی که اعتبار را افزایش داده اید گزینه استعلام را لمس کنید\nدر غیر اینصورت اعتبار سیم کارت را افزایش دهید",coreViewModel.currentDevice.value!!.phone,true,true)    }},
                        onCancel = remember { { device.value!!.busy = 0    }},
                        outDated = (System.currentTimeMillis() - device.value!!.temperatureDate) > 300000,
                        showSub = true,
                        loading = device.value!!.busy == 21
                    )
                }
            }
            // The second row holds the maintenance tile on admin devices, then the two relay
            // tiles.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 5.dp),
                horizontalArrangement = Arrangement.Absolute.SpaceEvenly,
                verticalAlignment = Alignment.Top
            ) {
                // As with temperature, the maintenance tile and its remembered lambdas exist only
                // while isAdmin is true, so non-admin devices see just the relays in this row.
                if (device.value!!.isAdmin){
                    // Unlike the other tiles, condition is fixed to true here instead of
                    // !maintenanceMode. This tile's own state therefore does not feed back into
                    // that flag.
                    DeviceItemComponent(
                    simCondition = !device.value!!.criticalSimCredit,
                    condition = true,
                    title = "مد تعمیرات",
                    subTitle = if (device.value!!.maintenanceMode) "فعال" else "غیر فعال",
                    icon = "\uf011",
                    color = if(device.value!!.maintenanceMode) MaterialTheme.colorScheme.primary else Color.DarkGray,
                    containerColor = if(device.value!!.maintenanceMode) MaterialTheme.colorScheme.primary else Color.DarkGray,
                    onClicked = remember(onSendMessage){{
                        // Outside maintenance mode a tap sends command_maintenance. Inside it, the
                        // command depends on theftStatus: true sends command_active, false sends
                        // command_inactive.
                        if (!device.value!!.maintenanceMode)
                            onSendMessage(CoreViewModel.vortexStrings.command_maintenance.value)
                        else {
                            onSendMessage(if (device.value!!.theftStatus) CoreViewModel.vortexStrings.command_active.value else CoreViewModel.vortexStrings.command_inactive.value)
                        }
                    }},
                    onCriticalSim = remember(coreViewModel){ { coreViewModel.onShowClick(coreViewModel.currentDevice.value!!.mode,(if (coreViewModel.currentDevice.value!!.mode == 1) "" else "1.") + CoreViewModel.vortexStrings.command_credit.value,"نرم افزار به علت کمبود اعتبار سیم کارت دستگاه غیر فعال است.\nدر صورتی که اعتبار را افزایش داده اید گزینه استعلام را لمس کنید\nدر غیر اینصورت اعتبار سیم کارت را افزایش دهید",coreViewModel.currentDevice.value!!.phone,true,true)    }},
                    onCancel = remember { { device.value!!.busy = 0    }},
                    loading = device.value!!.busy == 12
                )
            }
                // The relay tiles show no on or off state: the subtitle is empty and both colours
                // are DarkGray. Each tap sends its relay command unchanged, whatever the device
                // state, with no isAdmin check.
                DeviceItemComponent(
                simCondition = !device.value!!.criticalSimCredit,
                condition = !device.value!!.maintenanceMode,
                    title = "رله 1",
                    subTitle = "",
                    icon = "\uf011",
                    color =  Color.DarkGray,
                    containerColor = Color.DarkGray,
                    onClicked = remember(onSendMessage){{
                                              onSendMessage(CoreViewModel.vortexStrings.command_relay1.value)
                    }},
                    onCriticalSim = remember(coreViewModel){ { coreViewModel.onShowClick(coreViewModel.currentDevice.value!!.mode,(if (coreViewModel.currentDevice.value!!.mode == 1) "" else "1.") + CoreViewModel.vortexStrings.command_credit.value,"نرم افزار به علت کمبود اعتبار سیم کارت دستگاه غیر فعال است.\nدر صورتی که اعتبار را افزایش داده اید گزینه استعلام را لمس کنید\nدر غیر اینصورت اعتبار سیم کارت را افزایش دهید",coreViewModel.currentDevice.value!!.phone,true,true)    }},
                    onCancel = remember { { device.value!!.busy = 0    }},
                    loading = device.value!!.busy==24
                )
                // Same as relay 1 except for command_relay2 and busy code 25; changes to one relay
                // tile usually belong in the other too.
                DeviceItemComponent(
                simCondition = !device.value!!.criticalSimCredit,
                condition = !device.value!!.maintenanceMode,
                    title = "رله 2",
                    subTitle = "",
                    icon = "\uf011",
                    color =  Color.DarkGray,
                    containerColor = Color.DarkGray,
                    onClicked = remember(onSendMessage){{
                                              onSendMessage(CoreViewModel.vortexStrings.command_relay2.value)
                    }},
                    onCriticalSim = remember(coreViewModel){ { coreViewModel.onShowClick(coreViewModel.currentDevice.value!!.mode,(if (coreViewModel.currentDevice.value!!.mode == 1) "" else "1.") + CoreViewModel.vortexStrings.command_credit.value,"نرم افزار به علت کمبود اعتبار سیم کارت دستگاه غیر فعال است.\nدر صورتی که اعتبار را افزایش داده اید گزینه استعلام را لمس کنید\nدر غیر اینصورت اعتبار سیم کارت را افزایش دهید",coreViewModel.currentDevice.value!!.phone,true,true)    }},
                    onCancel = remember { { device.value!!.busy = 0    }},
                    loading = device.value!!.busy==25
                )
            }

            // The third row holds remote 1, then the update tile for mode 1, then remote 2, so
            // when the update tile appears it sits between the two remotes.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 5.dp),
                horizontalArrangement = Arrangement.Absolute.SpaceEvenly,
                verticalAlignment = Alignment.Top
            ) {
                DeviceItemComponent(
                simCondition = !device.value!!.criticalSimCredit,
                condition = !device.value!!.maintenanceMode,
                    title = "ریموت 1",
                    subTitle = if (device.value!!.remote1) "فعال" else "غیر فعال",
                    icon = "\uf11b ",
                    containerColor = if (device.value!!.remote1) MaterialTheme.colorScheme.scrim else Color.DarkGray,
                    onClicked = remember(onSendMessage){{
                                              // Colour and subtitle follow remote1. Taps from
                                              // non-admin devices do nothing, and admins send
                                              // command_remote followed by ".1".
                                              if (device.value!!.isAdmin)
                        onSendMessage((CoreViewModel.vortexStrings.command_remote.value + ".1"))
                    }},
                    onCriticalSim = remember(coreViewModel){ { coreViewModel.onShowClick(coreViewModel.currentDevice.value!!.mode,(if (coreViewModel.currentDevice.value!!.mode == 1) "" else "1.") + CoreViewModel.vortexStrings.command_credit.value,"نرم افزار به علت کمبود اعتبار سیم کارت دستگاه غیر فعال است.\nدر صورتی که اعتبار را افزایش داده اید گزینه استعلام را لمس کنید\nدر غیر اینصورت اعتبار سیم کارت را افزایش دهید",coreViewModel.currentDevice.value!!.phone,true,true)    }},
                    onCancel = remember { { device.value!!.busy = 0    }},
                    loading = device.value!!.busy == 11
                )
                // The update tile is considered only in mode 1. With mqttLastDate 0 it always
                // shows; a last update 30000 ms old hides it, and one 90000 ms old shows it. In
                // every case where it shows, outDated is also true, since the same 60000 ms limit
                // is used. System.currentTimeMillis is not observable state, so the passing of
                // time alone does not recompose; the tile appears only when something else
                // triggers recomposition. The same holds for the battery and temperature outDated
                // flags.
                if (device.value!!.mode == 1){
                    // Shown when the last MQTT update is missing or older than a minute
                    if (!(System.currentTimeMillis() - device.value!!.mqttLastDate<=60000 && device.value!!.mqttLastDate.toInt()!=0))
                        // simCondition and condition are fixed to true, so this tile is not gated on SIM
                        // credit or maintenance mode like the others.
                        DeviceItemComponent(
                            simCondition = true,
                            condition = true,
                            title = "به روز رسانی",
                            subTitle = "",
                            icon = "\uf059",
                            onClicked = remember(onSendMessage){{
                                                      // Admin devices send command_publish_user and all
                                                      // other devices send command_publish_manager. This
                                                      // is the only tile that still acts during
                                                      // maintenance mode or with critical credit.
                                                      if (device.value!!.isAdmin)
                                                          onSendMessage(CoreViewModel.vortexStrings.command_publish_user.value)
                                                      else
                                                          onSendMessage(CoreViewModel.vortexStrings.command_publish_manager.value)
                            }},
                            onCriticalSim = remember(coreViewModel){ { coreViewModel.onShowClick(coreViewModel.currentDevice.value!!.mode,(if (coreViewModel.currentDevice.value!!.mode == 1) "" else "1.") + CoreViewModel.vortexStrings.command_credit.value,"نرم افزار به علت کمبود اعتبار سیم کارت دستگاه غیر فعال است.\nدر صورتی که اعتبار را افزایش داده اید گزینه استعلام را لمس کنید\nدر غیر اینصورت اعتبار سیم کارت را افزایش دهید",coreViewModel.currentDevice.value!!.phone,true,true)    }},
                            onCancel = remember { { device.value!!.busy = 0    }},
                            outDated = (System.currentTimeMillis() - device.value!!.mqttLastDate)>60000,
                            showSub = true,
                            loading = device.value!!.busy == 30
                        )
                }
                // Remote 2 mirrors remote 1, using remote2 and ".2". Because both remote tiles
                // compare busy to 11, a pending remote command shows loading on both, and
                // cancelling either one clears it for both.
                DeviceItemComponent(
                simCondition = !device.value!!.criticalSimCredit,
                condition = !device.value!!.maintenanceMode,
                    title = "ریموت 2",
                    subTitle = if (device.value!!.remote2) "فعال" else "غیر فعال",
                    icon = "\uf11b ",
                    containerColor = if (device.value!!.remote2) MaterialTheme.colorScheme.scrim else Color.DarkGray,
                    onClicked = remember(onSendMessage){{
                        if (device.value!!.isAdmin)
                            onSendMessage((CoreViewModel.vortexStrings.command_remote.value + ".2"))
                    }},
                    onCriticalSim = remember(coreViewModel){ { coreViewModel.onShowClick(coreViewModel.currentDevice.value!!.mode,(if (coreViewModel.currentDevice.value!!.mode == 1) "" else "1.") + CoreViewModel.vortexStrings.command_credit.value,"نرم افزار به علت کمبود اعتبار سیم کارت دستگاه غیر فعال است.\nدر صورتی که اعتبار را افزایش داده اید گزینه استعلام را لمس کنید\nدر غیر اینصورت اعتبار سیم کارت را افزایش دهید",coreViewModel.currentDevice.value!!.phone,true,true)    }},
                    onCancel = remember { { device.value!!.busy = 0    }},
                    loading = device.value!!.busy == 11
                )
            }
        }
}
