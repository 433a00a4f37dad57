package ir.torvivio.vortex.android.pages

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.torvivio.vortex.components.DeviceItemComponent

import ir.torvivio.vortex.core.presentation.CoreViewModel
import ir.torvivio.vortex.devices.application.Device

/**
 * Every tile reads device.value with !!, so the caller must not compose this while device.value is
 * null, or composition throws. The credit callbacks read coreViewModel.currentDevice instead, so
 * that must be non-null when they fire.
 */
@Composable
internal fun AnimatedVisibilityScope.DevicePageAnimatedContent(
    device: MutableState<Device?>,
    onSendMessage: (String) -> Unit,
    coreViewModel: CoreViewModel
) {
        val currentDevice : MutableState<Device?>

        // The remembered click lambdas capture this MutableState and read .value only when
        // clicked, so they act on the latest Device. They are keyed on the callbacks and never on
        // device, so if a different MutableState is passed later they keep reading the one from
        // the first composition.
        currentDevice = device
        Column(
            modifier = Modifier,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        )
        {
            // Absolute.SpaceEvenly keeps the left-to-right tile order even in a right-to-left
            // layout, so the row is not mirrored for Persian text.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 5.dp),
                horizontalArrangement = Arrangement.Absolute.SpaceEvenly,
                verticalAlignment = Alignment.Top
            ) {
                // Each tile shows its busy state only while busy equals that tile's own code: 3
                // for the siren, 14 battery, 21 temperature, 12 maintenance, 24 and 25 relays, 11
                // both remotes, 30 update. onDeviceIBusyFinish resets busy to 0 for whichever tile
                // finishes.
                DeviceItemComponent(
                    credit = !currentDevice.value!!.criticalSimCredit,
                    theft = !currentDevice.value!!.maintenanceMode,
                    name = "آژیر",
                    value = if (currentDevice.value!!.alarm) "فعال" else "غیر فعال",
                    alarmCode = "\uf011",
                    colorBorder = if (currentDevice.value!!.alarm) MaterialTheme.colorScheme.scrim else Color.DarkGray,
                    backgroundColor = if (currentDevice.value!!.alarm) MaterialTheme.colorScheme.scrim else Color.DarkGray,
                    onDeviceIClick = remember(onSendMessage){{
                        // Only admins can toggle the siren. The command flips the current state:
                        // with alarm on it sends command_siren + "." + command_inactive, otherwise
                        // command_siren + "." + command_active.
                        if (currentDevice.value!!.isAdmin) {
                            onSendMessage((if (currentDevice.value!!.alarm) CoreViewModel.vortexStrings.command_siren.value + '.' + CoreViewModel.vortexStrings.command_inactive.value else CoreViewModel.vortexStrings.command_siren.value + '.' + CoreViewModel.vortexStrings.command_active.value))
                        }
                    }},
                    onDeviceICreditClick = remember(coreViewModel){ { coreViewModel.onShowClick(coreViewModel.currentDevice.value!!.mode,(if (coreViewModel.currentDevice.value!!.mode == 1) "" else "1.") + CoreViewModel.vortexStrings.command_credit.value,"نرم افزار به علت کمبود اعتبار سیم کارت دستگاه غیر فعال است.\nدر صورتی که اعتبار را افزایش داده اید گزینه استعلام را لمس کنید\nدر غیر اینصورت اعتبار سیم کارت را افزایش دهید",coreViewModel.currentDevice.value!!.phone,true,true)    }},
                    onDeviceIBusyFinish = remember { { currentDevice.value!!.busy = 0    }},
                    isBusy = currentDevice.value!!.busy == 3
                )
                // The battery and temperature tiles pass isTime once their reading is more than
                // 300000 ms (5 minutes) old.
                DeviceItemComponent(
                credit = !currentDevice.value!!.criticalSimCredit,
                theft = !currentDevice.value!!.maintenanceMode,
                    name = "شارژ باتری",
                    value = currentDevice.value!!.batteryValue+"%",
                    backgroundColor = when {
                        // The battery colour bands are 70 and above scrim, 40 to 69 primary, below
                        // 40 error. For example, 55 gives primary and 39 gives error.
                        currentDevice.value!!.batteryValue.toInt() >= 70 ->{
                            MaterialTheme.colorScheme.scrim
                        }
                        currentDevice.value!!.batteryValue.toInt() >= 40 ->{
                            MaterialTheme.colorScheme.primary
                        }
                        else -> {
                            MaterialTheme.colorScheme.error
                        }
                    },
                    onDeviceIClick = remember(onSendMessage){{
                                              onSendMessage(CoreViewModel.vortexStrings.command_battery.value)
                    }},
                    onDeviceICreditClick = remember(coreViewModel){ { coreViewModel.onShowClick(coreViewModel.currentDevice.value!!.mode,(if (coreViewModel.currentDevice.value!!.mode == 1) "" else "1.") + CoreViewModel.vortexStrings.command_credit.value,"نرم افزار به علت کمبود اعتبار سیم کارت دستگاه غیر فعال است.\nدر صورتی که اعتبار را افزایش داده اید گزینه استعلام را لمس کنید\nدر غیر اینصورت اعتبار سیم کارت را افزایش دهید",coreViewModel.currentDevice.value!!.phone,true,true)    }},
                    onDeviceIBusyFinish = remember { { currentDevice.value!!.busy = 0    }},
                    isTime = (System.currentTimeMillis() - currentDevice.value!!.batteryValueDate) > 300000,
                    showAlarm = true,
                    isBusy = currentDevice.value!!.busy == 14
                )
                // The temperature tile exists only for admins, so non-admins see two tiles in this
                // row.
                if (currentDevice.value!!.isAdmin){
                    DeviceItemComponent(
                        credit = !currentDevice.value!!.criticalSimCredit,
                        theft = !currentDevice.value!!.maintenanceMode,
                        name = "دمای کوره",
                        value = currentDevice.value!!.temperature+"°C",
                        onDeviceIClick = remember(onSendMessage,coreViewModel){{
                                // The temperature query is sent only while maintenance mode is off
                                // and SIM credit is not critical.
                                if(!currentDevice.value!!.maintenanceMode && !currentDevice.value!!.criticalSimCredit)
                                    onSendMessage(CoreViewModel.vortexStrings.command_Temperature.value)
                            else if(!currentDevice.value!!.criticalSimCredit) coreViewModel.onShowClick(coreViewModel.currentDevice.value!!.mode,(if (coreViewModel.currentDevice.value!!.mode == 1) "" else "1.") + CoreViewModel.vortexStrings.command_credit.value,"نرم افزار به علت کمبود اعتبار سیم کارت دستگاه غیر فعال است.\nدر صورتی که اعتبار را افزایش داده اید گزینه استعلام را لمس کنید\nدر غیر اینصورت اعتبار سیم کارت را افزایش دهید",coreViewModel.currentDevice.value!!.phone,true,true)
                        }},
                        onDeviceICreditClick = remember(coreViewModel){ { coreViewModel.onShowClick(coreViewModel.currentDevice.value!!.mode,(if (coreViewModel.currentDevice.value!!.mode == 1) "" else "1.") + CoreViewModel.vortexStrings.command_credit.value,"نرم افزار به علت کمبود اعتبار سیم کارت دستگاه غیر فعال است.\nدر صورتی که اعتبار را افزایش داده اید گزینه استعلام را لمس کنید\nدر غیر اینصورت اعتبار سیم کارت را افزایش دهید",coreViewModel.currentDevice.value!!.phone,true,true)    }},
                        onDeviceIBusyFinish = remember { { currentDevice.value!!.busy = 0    }},
                        isTime = (System.currentTimeMillis() - currentDevice.value!!.temperatureDate) > 300000,
                        showAlarm = true,
                        isBusy = currentDevice.value!!.busy == 21
                    )
                }
            }
            // For non-admins the maintenance tile is skipped, and this row holds only the two
            // relay tiles.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 5.dp),
                horizontalArrangement = Arrangement.Absolute.SpaceEvenly,
                verticalAlignment = Alignment.Top
            ) {
                if (currentDevice.value!!.isAdmin){
                    // Unlike the other tiles, theft is fixed to true here instead of
                    // !maintenanceMode. This tile's own state therefore does not feed back into
                    // that flag.
                    DeviceItemComponent(
                    credit = !currentDevice.value!!.criticalSimCredit,
                    theft = true,
                    name = "مد تعمیرات",
                    value = if (currentDevice.value!!.maintenanceMode) "فعال" else "غیر فعال",
                    alarmCode = "\uf011",
                    colorBorder = if(currentDevice.value!!.maintenanceMode) MaterialTheme.colorScheme.primary else Color.DarkGray,
                    backgroundColor = if(currentDevice.value!!.maintenanceMode) MaterialTheme.colorScheme.primary else Color.DarkGray,
                    onDeviceIClick = remember(onSendMessage){{
                        // When maintenance mode is off, a click requests it. When it is on, a
                        // click sends command_active or command_inactive, chosen by theftStatus.
                        if (!currentDevice.value!!.maintenanceMode)
                            onSendMessage(CoreViewModel.vortexStrings.command_maintenance.value)
                        else {
                            onSendMessage(if (currentDevice.value!!.theftStatus) CoreViewModel.vortexStrings.command_active.value else CoreViewModel.vortexStrings.command_inactive.value)
                        }
                    }},
                    onDeviceICreditClick = remember(coreViewModel){ { coreViewModel.onShowClick(coreViewModel.currentDevice.value!!.mode,(if (coreViewModel.currentDevice.value!!.mode == 1) "" else "1.") + CoreViewModel.vortexStrings.command_credit.value,"نرم افزار به علت کمبود اعتبار سیم کارت دستگاه غیر فعال است.\nدر صورتی که اعتبار را افزایش داده اید گزینه استعلام را لمس کنید\nدر غیر اینصورت اعتبار سیم کارت را افزایش دهید",coreViewModel.currentDevice.value!!.phone,true,true)    }},
                    onDeviceIBusyFinish = remember { { currentDevice.value!!.busy = 0    }},
                    isBusy = currentDevice.value!!.busy == 12
                )
            }
                // The relay tiles carry no status value, and their colours are fixed to DarkGray
                // whatever the relay state.
                DeviceItemComponent(
                credit = !currentDevice.value!!.criticalSimCredit,
                theft = !currentDevice.value!!.maintenanceMode,
                    name = "رله 1",
                    value = "",
                    alarmCode = "\uf011",
                    colorBorder =  Color.DarkGray,
                    backgroundColor = Color.DarkGray,
                    onDeviceIClick = remember(onSendMessage){{
                                              onSendMessage(CoreViewModel.vortexStrings.command_relay1.value)
                    }},
                    onDeviceICreditClick = remember(coreViewModel){ { coreViewModel.onShowClick(coreViewModel.currentDevice.value!!.mode,(if (coreViewModel.currentDevice.value!!.mode == 1) "" else "1.") + CoreViewModel.vortexStrings.command_credit.value,"نرم افزار به علت کمبود اعتبار سیم کارت دستگاه غیر فعال است.\nدر صورتی که اعتبار را افزایش داده اید گزینه استعلام را لمس کنید\nدر غیر اینصورت اعتبار سیم کارت را افزایش دهید",coreViewModel.currentDevice.value!!.phone,true,true)    }},
                    onDeviceIBusyFinish = remember { { currentDevice.value!!.busy = 0    }},
                    isBusy = currentDevice.value!!.busy==24
                )
                // This tile matches relay 1 but sends command_relay2 and uses busy code 25.
                DeviceItemComponent(
                credit = !currentDevice.value!!.criticalSimCredit,
                theft = !currentDevice.value!!.maintenanceMode,
                    name = "رله 2",
                    value = "",
                    alarmCode = "\uf011",
                    colorBorder =  Color.DarkGray,
                    backgroundColor = Color.DarkGray,
                    onDeviceIClick = remember(onSendMessage){{
                                              onSendMessage(CoreViewModel.vortexStrings.command_relay2.value)
                    }},
                    onDeviceICreditClick = remember(coreViewModel){ { coreViewModel.onShowClick(coreViewModel.currentDevice.value!!.mode,(if (coreViewModel.currentDevice.value!!.mode == 1) "" else "1.") + CoreViewModel.vortexStrings.command_credit.value,"نرم افزار به علت کمبود اعتبار سیم کارت دستگاه غیر فعال است.\nدر صورتی که اعتبار را افزایش داده اید گزینه استعلام را لمس کنید\nدر غیر اینصورت اعتبار سیم کارت را افزایش دهید",coreViewModel.currentDevice.value!!.phone,true,true)    }},
                    onDeviceIBusyFinish = remember { { currentDevice.value!!.busy = 0    }},
                    isBusy = currentDevice.value!!.busy==25
                )
            }

            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 5.dp),
                horizontalArrangement = Arrangement.Absolute.SpaceEvenly,
                verticalAlignment = Alignment.Top
            ) {
                // Remote commands append the remote number to command_remote, for example
                // command_remote + ".1". Both remotes share busy code 11, so a pending command on
                // either one marks both as busy.
                DeviceItemComponent(
                credit = !currentDevice.value!!.criticalSimCredit,
                theft = !currentDevice.value!!.maintenanceMode,
                    name = "ریموت 1",
                    value = if (currentDevice.value!!.remote1) "فعال" else "غیر فعال",
                    alarmCode = "\uf11b ",
                    backgroundColor = if (currentDevice.value!!.remote1) MaterialTheme.colorScheme.scrim else Color.DarkGray,
                    onDeviceIClick = remember(onSendMessage){{
                                              // Non-admin clicks on a remote tile do nothing.
                                              if (currentDevice.value!!.isAdmin)
                        onSendMessage((CoreViewModel.vortexStrings.command_remote.value + ".1"))
                    }},
                    onDeviceICreditClick = remember(coreViewModel){ { coreViewModel.onShowClick(coreViewModel.currentDevice.value!!.mode,(if (coreViewModel.currentDevice.value!!.mode == 1) "" else "1.") + CoreViewModel.vortexStrings.command_credit.value,"نرم افزار به علت کمبود اعتبار سیم کارت دستگاه غیر فعال است.\nدر صورتی که اعتبار را افزایش داده اید گزینه استعلام را لمس کنید\nدر غیر اینصورت اعتبار سیم کارت را افزایش دهید",coreViewModel.currentDevice.value!!.phone,true,true)    }},
                    onDeviceIBusyFinish = remember { { currentDevice.value!!.busy = 0    }},
                    isBusy = currentDevice.value!!.busy == 11
                )
                // The update tile is offered only when mode is 1. The same mode == 1 test drops
                // the "1." prefix from the credit command.
                if (currentDevice.value!!.mode == 1){
                    // Shown when the last MQTT update is missing or older than a minute
                    if (!(System.currentTimeMillis() - currentDevice.value!!.mqttLastDate<=60000 && currentDevice.value!!.mqttLastDate.toInt()!=0))
                        // credit and theft are fixed to true, so this tile is not gated on SIM
                        // credit or maintenance mode like the others.
                        DeviceItemComponent(
                            credit = true,
                            theft = true,
                            name = "به روز رسانی",
                            value = "",
                            alarmCode = "\uf059",
                            onDeviceIClick = remember(onSendMessage){{
                                                      // Admins send command_publish_user and everyone else
                                                      // sends command_publish_manager.
                                                      if (currentDevice.value!!.isAdmin)
                                                          onSendMessage(CoreViewModel.vortexStrings.command_publish_user.value)
                                                      else
                                                          onSendMessage(CoreViewModel.vortexStrings.command_publish_manager.value)
                            }},
                            onDeviceICreditClick = remember(coreViewModel){ { coreViewModel.onShowClick(coreViewModel.currentDevice.value!!.mode,(if (coreViewModel.currentDevice.value!!.mode == 1) "" else "1.") + CoreViewModel.vortexStrings.command_credit.value,"نرم افزار به علت کمبود اعتبار سیم کارت دستگاه غیر فعال است.\nدر صورتی که اعتبار را افزایش داده اید گزینه استعلام را لمس کنید\nدر غیر اینصورت اعتبار سیم کارت را افزایش دهید",coreViewModel.currentDevice.value!!.phone,true,true)    }},
                            onDeviceIBusyFinish = remember { { currentDevice.value!!.busy = 0    }},
                            isTime = (System.currentTimeMillis() - currentDevice.value!!.mqttLastDate)>60000,
                            showAlarm = true,
                            isBusy = currentDevice.value!!.busy == 30
                        )
                }
                // Remote 2 mirrors remote 1 with suffix ".2" and reads remote2 for its value and
                // colour.
                DeviceItemComponent(
                credit = !currentDevice.value!!.criticalSimCredit,
                theft = !currentDevice.value!!.maintenanceMode,
                    name = "ریموت 2",
                    value = if (currentDevice.value!!.remote2) "فعال" else "غیر فعال",
                    alarmCode = "\uf11b ",
                    backgroundColor = if (currentDevice.value!!.remote2) MaterialTheme.colorScheme.scrim else Color.DarkGray,
                    onDeviceIClick = remember(onSendMessage){{
                        if (currentDevice.value!!.isAdmin)
                            onSendMessage((CoreViewModel.vortexStrings.command_remote.value + ".2"))
                    }},
                    onDeviceICreditClick = remember(coreViewModel){ { coreViewModel.onShowClick(coreViewModel.currentDevice.value!!.mode,(if (coreViewModel.currentDevice.value!!.mode == 1) "" else "1.") + CoreViewModel.vortexStrings.command_credit.value,"نرم افزار به علت کمبود اعتبار سیم کارت دستگاه غیر فعال است.\nدر صورتی که اعتبار را افزایش داده اید گزینه استعلام را لمس کنید\nدر غیر اینصورت اعتبار سیم کارت را افزایش دهید",coreViewModel.currentDevice.value!!.phone,true,true)    }},
                    onDeviceIBusyFinish = remember { { currentDevice.value!!.busy = 0    }},
                    isBusy = currentDevice.value!!.busy == 11
                )
            }
        }
}
