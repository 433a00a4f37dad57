/*
 * Builds the users screen's callbacks and passes them, with both view models, to UsersPage. Saving
 * a user with a positive id updates it through usersViewModel directly; every other action
 * requests a command through coreViewModel.onShowClick addressed to the current device's phone.
 * All command texts follow one pattern: an optional "1." prefix (omitted when the current device's
 * mode is 1), the command string, then the user's phone after a dot where a user is involved.
 */
package ir.torvivio.vortex.android

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import ir.torvivio.vortex.android.pages.UsersPage
import ir.torvivio.vortex.core.presentation.CoreViewModel
import ir.torvivio.vortex.users.application.UserRaw
import ir.torvivio.vortex.users.presentation.UsersViewModel

class UsersDestination(
    private val coreViewModel: CoreViewModel,
    private val usersViewModel: UsersViewModel
) {
    @Composable
    operator fun AnimatedContentScope.invoke(
        it: NavBackStackEntry
    ) {
        // A positive id is treated as an existing user and updated locally; an id of zero or below
        // means a new user, which is added on the device by command instead.
        val onUserSave = remember(usersViewModel, coreViewModel) {
            { user: UserRaw ->
                if (user.id > 0)
                    usersViewModel.updateUser(user)
                else
                    coreViewModel.onShowClick(
                        coreViewModel.currentDevice.value!!.mode,
                        "${if (coreViewModel.currentDevice.value!!.mode == 1) "" else "1."}${CoreViewModel.vortexStrings.command_add_user.value}.${user.phone}",
                        " آیا کاربر با شماره ${user.phone}  اضافه شود؟ ",
                        coreViewModel.currentDevice.value!!.phone
                    )
            }
        }
        // Removal and admin promotion both build "command.phone" for the given user, e.g. with
        // mode 0 the text is "1." followed by the command and ".phone".
        val onUserRemove = remember(coreViewModel) {
            { user: UserRaw ->
                coreViewModel.onShowClick(
                    coreViewModel.currentDevice.value!!.mode,
                    "${if (coreViewModel.currentDevice.value!!.mode == 1) "" else "1."}${CoreViewModel.vortexStrings.command_remove_user.value}.${user.phone}",
                    " آیا کاربر با شماره ${user.phone}  حذف شود؟ ",
                    coreViewModel.currentDevice.value!!.phone
                )
            }
        }
        val onUserAdmin = remember(coreViewModel) {
            { user: UserRaw ->
                coreViewModel.onShowClick(
                    coreViewModel.currentDevice.value!!.mode,
                    "${if (coreViewModel.currentDevice.value!!.mode == 1) "" else "1."}${CoreViewModel.vortexStrings.command_admin.value}.${user.phone}",
                    " آیا کاربر با شماره ${user.phone} مدیر شود؟ ",
                    coreViewModel.currentDevice.value!!.phone
                )
            }
        }
        // Takes no user, so the text is just the optional prefix and the list-users command.
        val onUsersClick =
            remember(coreViewModel) {
                {
                    coreViewModel.onShowClick(
                        coreViewModel.currentDevice.value!!.mode,
                        "${if (coreViewModel.currentDevice.value!!.mode == 1) "" else "1."}${CoreViewModel.vortexStrings.command_users.value}",
                        "آیا درخواست لیست کاربران ارسال شود؟ ",
                        coreViewModel.currentDevice.value!!.phone
                    )
                }
            }
        // The callbacks read currentDevice when invoked, so a current device must be selected
        // before UsersPage triggers any of them.
        UsersPage(
            coreViewModel,
            usersViewModel,
            onUserSave,
            onUserRemove,
            onUserAdmin,
            onUsersClick
        )
    }
}
