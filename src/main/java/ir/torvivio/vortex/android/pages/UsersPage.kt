/*
 * Renders a user-management screen with a button row, an optional edit form and a user list,
 * stacked top to bottom. Picking "new" or a listed user puts a user object into remembered state,
 * which makes the form appear. The form's fields write into that object, and the phone field
 * reports whether its text matches a pattern, which enables the save button. Save hands the object
 * to onSave and clears the state, closing the form. Cancel only clears it. Delete, admin change
 * and list refresh are passed straight to the caller's callbacks.
 */
package ir.torvivio.vortex.android.pages

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp

import com.torvivio.vortex.components.AwesomeButton
import com.torvivio.vortex.components.CustomTextField

import ir.torvivio.vortex.core.presentation.CoreViewModel
import ir.torvivio.vortex.users.application.UserRaw
import ir.torvivio.vortex.users.presentation.UsersViewModel

@Composable
fun UsersPage(
    coreViewModel: CoreViewModel,
    usersViewModel: UsersViewModel,
    onSave: (UserRaw) -> Unit,
    onDelete: (UserRaw) -> Unit,
    onChangeAdmin: (UserRaw) -> Unit,
    onRequestList: () -> Unit
) {
    // Plain local holding the user object about to be placed into currentUser. Being unremembered,
    // it is re-created as null on every recomposition, so only currentUser carries the edited user
    // between frames.
    var editUserRaw: UserRaw? = null
    // Null means the form is hidden. Any non-null value shows the form for that user, and its id
    // decides whether the form acts as create or update.
    val currentUser = remember { mutableStateOf<UserRaw?>(null) }
    // Font scale limited to the range 1.0 .. 1.3
    val scale = if (LocalDensity.current.fontScale < 1f) 1f
    else if (LocalDensity.current.fontScale > 1.3) 1.3f
    else LocalDensity.current.fontScale
    // Children appear in order: action buttons, then the form only while a user is selected, then
    // the list.
    Column(
        modifier = Modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // New user and user list buttons
        Row(
            modifier = Modifier
                .height((60 * scale).dp)
                .padding(10.dp)
                .fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top
        ) {
            // The new-user button is shown only while fewer than 4 users are listed; with 4 or
            // more it disappears.
            if (usersViewModel.users.value.size < 4)
                // Builds a blank user with id 0, which the form treats as new. The phone is
                // prefilled with the "989" prefix the phone pattern requires. It reads the current
                // device with !!, so a null device throws here.
                AwesomeButton(
                    "جدید",
                    "\uf234",
                    onClicked = {
                        editUserRaw = UserRaw(
                            id = 0,
                            deviceId = coreViewModel.currentDevice.value!!.id,
                            name = "",
                            phone = "989",
                            userIndex = -1
                        )
                        currentUser.value = editUserRaw
                    },
                    color = MaterialTheme.colorScheme.scrim
                )
            // Always shown; it invokes onRequestList and changes no local state.
            AwesomeButton(
                "لیست کاربران",
                "\uf021",
                onClicked = onRequestList,
                color = MaterialTheme.colorScheme.primary,
                width = 120.0
            )
        }
        // Set only by the phone field's onValidChange and read only as the save button's enabled
        // flag.
        val isValid = remember { mutableStateOf(false) }
        if (currentUser.value != null) {
            // Forces right-to-left layout for the form's contents only; the button row and list
            // keep the ambient direction.
            CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Rtl) {
                // Height scales with the clamped font scale, e.g. 150 × 1.3 = 195dp at the
                // maximum.
                Column(
                    modifier = Modifier.height((150 * scale).dp),
                    verticalArrangement = Arrangement.SpaceEvenly,
                    horizontalAlignment = Alignment.Start
                ) {
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height((70 * scale).dp),
                        horizontalArrangement = Arrangement.SpaceEvenly,
                        verticalAlignment = Alignment.Top
                    ) {
                        // The name field appears only for existing users (id > 0); a new user (id
                        // 0) is edited by phone alone.
                        if (currentUser.value?.id!! > 0)
                            // Each keystroke assigns straight to the name property of the object
                            // held in state, not by replacing the state value.
                            CustomTextField(
                                text = currentUser.value?.name!!,
                                title = "عنوان",
                                modifier = Modifier
                                    .fillMaxHeight()
                                    .width((130 * scale).dp),
                                icon = "\ue1bf",
                                onValueChange = { v: String -> currentUser.value?.name = v }
                            )
                        // The pattern needs "989" followed by exactly nine digits, 12 characters
                        // in all. For example, "989123456789" passes and "98912345" fails.
                        // Existing users' phones are read-only, so only new users enter one.
                        CustomTextField(
                            text = currentUser.value?.phone!!,
                            regex = "^989[0-9]{9}$",
                            title = "موبایل",
                            readOnly = currentUser.value?.id!! > 0,
                            modifier = Modifier
                                .fillMaxHeight()
                                .width((170 * scale).dp),
                            icon = "\uf3cf",
                            numberKeyboard = true,
                            onValueChange = { v: String -> currentUser.value?.phone = v },
                            onValidChange = { v: Boolean -> isValid.value = v }
                        )
                    }
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height((60 * scale).dp),
                        horizontalArrangement = Arrangement.SpaceEvenly,
                        verticalAlignment = Alignment.Top
                    ) {
                        // The id is read once and picks the save button's label, icon and width.
                        // For example, at scale 1.2 an update button is 110 × 1.2 = 132 wide, and
                        // a create button is 85 × 1.2 = 102.
                        val id = currentUser.value?.id!!
                        // Sends the edited object itself to onSave, then nulls the state so the
                        // form closes.
                        AwesomeButton(
                            title = if (id == 0) "ارسال" else "به روز رسانی",
                            icon = if (id == 0) "\ue20a" else "\uf31c",
                            onClicked = {
                                onSave(currentUser.value!!)
                                currentUser.value = null
                            },
                            color = MaterialTheme.colorScheme.scrim,
                            enabled = isValid.value,
                            width = (if (id == 0) 85.0 else 110.0) * scale
                        )
                        // Cancel only hides the form; the edited copy is dropped and the listed
                        // user keeps its values.
                        AwesomeButton(
                            "لغو",
                            "\uf00d",
                            onClicked = {
                                editUserRaw = null
                                currentUser.value = null
                            },
                            color = MaterialTheme.colorScheme.error
                        )
                    }
                }
            }
        }
        // The third argument runs when a user is chosen from the list. onDelete and onChangeAdmin
        // are forwarded unchanged.
        UserList(
            coreViewModel, usersViewModel, {
                // A copy of the chosen user is put in state, so the form's onValueChange
                // callbacks write into it and not into the listed user.
                editUserRaw = null
                currentUser.value = editUserRaw
                editUserRaw = it.copy()
                currentUser.value = editUserRaw
            }, onDelete, onChangeAdmin
        )
    }
}
