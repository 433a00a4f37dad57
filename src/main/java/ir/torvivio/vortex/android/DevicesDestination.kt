/*
 * Binds the devices page to navigation and device selection, passing it three device callbacks.
 * The first two launch on coreViewModel.scope, select the device, reload reports and then
 * navigate, so these steps run in order. The third runs directly and opens a confirmation dialog
 * with the command "1.delete" and the device id as text.
 */
package ir.torvivio.vortex.android

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import ir.torvivio.vortex.android.pages.DevicesPage
import ir.torvivio.vortex.android.pages.Pages
import ir.torvivio.vortex.core.presentation.CoreViewModel
import ir.torvivio.vortex.devices.presentation.DevicesViewModel
import kotlinx.coroutines.launch

/**
 * Holds no state of its own; every action goes through the injected view models and navController.
 */
class DevicesDestination(
    private val devicesViewModel: DevicesViewModel,
    private val coreViewModel: CoreViewModel,
    private val navController: NavHostController
) {

    @Composable
    fun Content(scope: AnimatedContentScope, navBackStackEntry: NavBackStackEntry) {
        DevicesPage(
            devicesViewModel,
            { selectedDevice ->
                coreViewModel.scope.launch {
                    // Selection must finish before reports are loaded and the page changes, so
                    // both act on the new device; this path ignores the returned support flag.
                    coreViewModel.selectDevice(selectedDevice)
                    getAllReportsFromMessages(coreViewModel)
                    navController.navigate(Pages.SETTINGS.route)
                }
            },
            { selectedDevice ->
                coreViewModel.scope.launch {
                    // false means the installed app version does not match the device
                    val isSupported =
                        coreViewModel.selectDevice(selectedDevice)

                    // An unsupported device gets no reports and no navigation, only the version
                    // dialog.
                    if (isSupported) {
                        getAllReportsFromMessages(coreViewModel)
                        // Active devices open the device page; inactive ones fall back to
                        // settings.
                        if (selectedDevice.active) {
                            navController.navigate(Pages.DEVICE.route)

                            // The credit dialog opens after navigation. Its command gets the
                            // prefix "1." unless mode is 1, so mode 0 sends "1." plus
                            // command_credit. It assumes currentDevice was set by selectDevice.
                            if (selectedDevice.criticalSimCredit) {
                                coreViewModel.onShowClick(
                                    coreViewModel.currentDevice.value!!.mode,
                                    (if (coreViewModel.currentDevice.value!!.mode == 1) "" else "1.") + CoreViewModel.vortexStrings.command_credit.value,
                                    "نرم افزار به علت کمبود اعتبار سیم کارت دستگاه غیر فعال است.\n" +
                                            "در صورتی که اعتبار را افزایش داده اید گزینه استعلام را لمس کنید\n" +
                                            "در غیر اینصورت اعتبار سیم کارت را افزایش دهید",
                                    coreViewModel.currentDevice.value!!.phone,
                                    true,
                                    true
                                )
                            }

                        } else {
                            navController.navigate(Pages.SETTINGS.route)
                        }
                    } else {
                        // The download address is built from the selected device's version.
                        coreViewModel.onShowVersionDialogClick(
                            "https://www.app-vendor.example/vortex_${selectedDevice.version}.apk",
                            ".نسخه فعلی نرم افزار با دستگاه سازگار نیست\n آیا نسخه جدید بارگیری شود؟"
                        )
                    }
                }
            }
        ) { selectedDevice ->
            coreViewModel.onShowClick(
                0,
                "1.delete",
                "آیا دستگاه حذف شود؟", selectedDevice.id.toString()
            )
        }
    }
}
