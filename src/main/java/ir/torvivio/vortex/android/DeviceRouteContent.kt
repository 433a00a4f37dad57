/*
 * Turns a device-page command into a confirmation dialog. The command is lowercased and split on
 * dots, and its first part picks a question that matches one of the CoreViewModel command strings.
 * The question goes to onShowClick together with the current device's mode and phone, and a flag
 * for whether a sub command exists.
 */
package ir.torvivio.vortex.android

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry

import ir.torvivio.vortex.android.pages.DevicePage
import ir.torvivio.vortex.core.presentation.CoreViewModel

import java.util.Locale

class DeviceRouteContent(private val coreViewModel: CoreViewModel) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        DevicePage(coreViewModel, { devCommand ->
            val command = devCommand.lowercase(Locale.getDefault())
            // For example, "X.Y" becomes ["x","y"], giving mainCmd "x" and subCommand "y". A
            // command with no dot leaves subCommand empty, and any parts after the second are
            // ignored here.
            val cmds: List<String> = command.split(".")
            val mainCmd = cmds[0]
            val subCommand = if (cmds.size > 1) cmds[1] else ""
            // If no main command matches, nothing is appended and dialogSbj stays an empty string.
            val dialogSbj = buildString {
                if (mainCmd == CoreViewModel.vortexStrings.command_status.value) {
                    append("آیا دستور درخواست وضعیت ارسال گردد")
                } else if (mainCmd == CoreViewModel.vortexStrings.command_siren.value) {
                    if (cmds.size > 1) {
                        // Any sub command other than active, inactive or on, including an unknown
                        // one, selects the last state word.
                        val state = if (subCommand == CoreViewModel.vortexStrings.command_active.value) "فعال"
                        else if (subCommand == CoreViewModel.vortexStrings.command_inactive.value) "غیر فعال"
                        else if (subCommand == CoreViewModel.vortexStrings.command_on.value) "روشن"
                        else "خاموش"

                        append(" آیا آژیر ")
                        append(state)
                        append(" شود؟")

                    } else {
                        append(" آیا دستور درخواست وضعیت آژیر ارسال شود؟")
                    }
                } else if (mainCmd == CoreViewModel.vortexStrings.command_maintenance.value) {
                    append("آیا مد تعمیرات فعال شود؟")
                } else if (mainCmd == CoreViewModel.vortexStrings.command_active.value) {
                    append("آیا دستگاه فعال شود؟")
                } else if (mainCmd == CoreViewModel.vortexStrings.command_inactive.value) {
                    append("آیا دستگاه غیر فعال شود؟")
                } else if (mainCmd == CoreViewModel.vortexStrings.command_relay1.value) {
                    append(" آیا رله 1 فعال شود؟")
                } else if (mainCmd == CoreViewModel.vortexStrings.command_relay2.value) {
                    append(" آیا رله 2 فعال شود؟")
                } else if (mainCmd == CoreViewModel.vortexStrings.command_remote.value) {
                    // The lowercased sub command is inserted between the two fixed parts exactly
                    // as given.
                    append(" آیا ریموت ")
                    append(subCommand)
                    append(" حذف شود؟ ")
                } else if (mainCmd == CoreViewModel.vortexStrings.command_credit.value) {
                    append("آیا درخواست استعلام شارژ سیم کارت ارسال شود؟")
                } else if (mainCmd == CoreViewModel.vortexStrings.command_battery.value) {
                    append("آیا درخواست استعلام شارژ باتری ارسال شود؟")
                } else if (mainCmd == CoreViewModel.vortexStrings.command_Temperature.value) {
                    append("آیا درخواست استعلام دمای کوره ارسال شود؟")
                } else if (mainCmd == CoreViewModel.vortexStrings.command_publish_manager.value || mainCmd == CoreViewModel.vortexStrings.command_publish_user.value) {
                    append("آیا درخواست به روز رسانی ارسال شود؟")
                }
            }
            // currentDevice must be non-null here, otherwise each !! throws.
            coreViewModel.onShowClick(
                coreViewModel.currentDevice.value!!.mode,
                if (coreViewModel.currentDevice.value!!.mode != 1) "1.$devCommand" else devCommand,
                dialogSbj,
                coreViewModel.currentDevice.value!!.phone,
                cmds.size > 1
            )
        })
    }
}
