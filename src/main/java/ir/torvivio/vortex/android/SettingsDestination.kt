/*
 * Builds the settings screen's callbacks and hands them with coreViewModel to SettingsPage,
 * binding UI actions to navigation, device persistence and command requests. Each action that
 * sends a command calls coreViewModel.onShowClick with a mode, a dot-separated command text, a
 * confirmation prompt and a target phone. Every callback reads coreViewModel.currentDevice at the
 * moment it runs rather than at composition, and dereferences it with !!, so a current device must
 * be set before any of them fires.
 */
package ir.torvivio.vortex.android

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import ir.torvivio.vortex.android.pages.Pages
import ir.torvivio.vortex.android.pages.SettingsPage
import ir.torvivio.vortex.core.presentation.CoreViewModel
import ir.torvivio.vortex.devices.application.Device
import ir.torvivio.vortex.devices.presentation.DevicesViewModel

class SettingsDestination(
    private val coreViewModel: CoreViewModel,
    private val navController: NavHostController,
    private val devicesViewModel: DevicesViewModel
) {
    @Composable
    operator fun AnimatedContentScope.invoke(
        it: NavBackStackEntry
    ) {
        // Keyed on the injected view models and controller, so the lambda is rebuilt only when one
        // of those instances changes and SettingsPage gets a stable callback across
        // recompositions. An active device returns to the single-device page; otherwise the device
        // list is refreshed before navigating to it.
        val onCancel = remember(coreViewModel, navController, devicesViewModel) {
            {
                val currentDevice = coreViewModel.currentDevice.value!!
                if (currentDevice.active)
                    navController.navigate(Pages.DEVICE.route)
                else {
                    devicesViewModel.getDevices()
                    navController.navigate(Pages.DEVICES.route)
                }
            }
        }
        // Sends the phone-change command only when the old phone differs from the current device's
        // phone and that device is active; the request goes to the current (old) number, since the
        // device is not yet reachable on the new one.
        val onSave =
            remember(coreViewModel, devicesViewModel, navController) {
                { oldPhone: String, device: Device ->
                    if (oldPhone != coreViewModel.currentDevice.value!!.phone && coreViewModel.currentDevice.value!!.active)
                        // The command text gets a "1." prefix unless mode is 1, and the new phone
                        // loses its first two characters before ".0" is added, e.g. "989120000000"
                        // becomes ".09120000000".
                        coreViewModel.onShowClick(
                            coreViewModel.currentDevice.value!!.mode,
                            "${if (coreViewModel.currentDevice.value!!.mode == 1) "" else "1."}${CoreViewModel.vortexStrings.command_sim_change.value}.0${
                                device.phone.removeRange(
                                    0,
                                    2
                                )
                            }",
                            "آیا درخواست تغییر شماره دستگاه به${device.phone} ارسال شود؟ ",
                            coreViewModel.currentDevice.value!!.phone
                        )

                    // The device is saved whether or not a command was requested; a false result
                    // from updateDevice dismisses via onDismissClick instead of leaving the page.
                    if (!devicesViewModel.updateDevice(device))
                        coreViewModel.onDismissClick()
                    else
                        navController.navigate(Pages.DEVICES.route)

                    // Runs after either branch, so the device list is refreshed even when the
                    // update fails.
                    devicesViewModel.getDevices()
                }
            }
        // Always uses mode 0 with a "1." prefix and targets the passed device's phone; an inactive
        // current device gets the activate command with ".3040" appended, an active one the reset
        // command.
        val onActivateClick = remember(coreViewModel, devicesViewModel, navController) {
            { device: Device ->
                coreViewModel.onShowClick(
                    0,
                    "1.${if (!coreViewModel.currentDevice.value!!.active) "${CoreViewModel.vortexStrings.command_activate_device.value}.3040" else CoreViewModel.vortexStrings.command_reset.value}",
                    "آیا درخواست ${if (!coreViewModel.currentDevice.value!!.active) "فعال سازی" else "ریست"} ارسال شود؟ ",
                    device.phone
                )

                // Same outcome handling as onSave: a false update dismisses, a successful one goes
                // to the device list.
                if (!devicesViewModel.updateDevice(device))
                    coreViewModel.onDismissClick()
                else
                    navController.navigate(Pages.DEVICES.route)
            }
        }
        // This callback and the two below differ only in the command string and prompt: all use
        // mode 0 with a fixed "1." prefix and target the passed device's phone, with no save or
        // navigation.
        val onPasswordClick = remember(coreViewModel) {
            { device: Device ->
                coreViewModel.onShowClick(
                    0,
                    "1.${CoreViewModel.vortexStrings.command_user_password.value}",
                    "آیا درخواست فعال سازی اینترنت ارسال شود؟ ",
                    device.phone
                )
            }
        }
        val onNewPasswordClick = remember(coreViewModel) {
            { device: Device ->
                coreViewModel.onShowClick(
                    0,
                    "1.${CoreViewModel.vortexStrings.command_user_new_password.value}",
                    "آیا درخواست رمز جدید اینترنت ارسال شود؟ ",
                    device.phone
                )
            }
        }
        val onServerClick = remember(coreViewModel) {
            { device: Device ->
                coreViewModel.onShowClick(
                    0,
                    "1.${CoreViewModel.vortexStrings.command_server.value}",
                    "آیا درخواست دریافت اطلاعات سرور ارسال شود؟ ",
                    device.phone
                )
            }
        }
        SettingsPage(
            coreViewModel,
            onCancel,
            onSave,
            onActivateClick,
            onPasswordClick,
            onNewPasswordClick,
            onServerClick
        )
    }
}
