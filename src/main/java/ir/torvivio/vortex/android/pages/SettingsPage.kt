/*
 * Renders an editing card for the view model's current device and passes the edited device to
 * callbacks supplied by the caller, which do the actual saving, activation and server work. A
 * Device held in remembered state is changed in place by the text fields. The phone field's
 * validity flag gates Save and the activation/reset button. The device's active flag decides
 * whether the serial and guarantee fields and the server/internet row appear, and mqttPassword and
 * serverDomain choose which internet button shows. A collector copies the view model's deviceMode
 * flow into local state, and a one-time effect focuses the title field for inactive devices.
 */
package ir.torvivio.vortex.android.pages

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.torvivio.vortex.components.AwesomeButton
import com.torvivio.vortex.components.CustomTextField
import com.torvivio.vortex.ui.theme.sans
import ir.torvivio.vortex.core.presentation.CoreViewModel
import ir.torvivio.vortex.devices.application.Device

@Composable
fun SettingsPage(
    coreViewModel: CoreViewModel,
    onCancel: () -> Unit,
    onSave: (String, Device) -> Unit,
    onActivationChange: (Device) -> Unit,
    onActivationInternet: (Device) -> Unit,
    onNewInternetPassword: (Device) -> Unit,
    onFetchServer: (Device) -> Unit,
) {
    // Holds the device that currentDevice had at first composition, and remember keeps it across
    // recompositions, so later changes to currentDevice do not replace it. The fields below assign
    // to this object's properties directly rather than setting a new value.
    val editDevice = remember {
        mutableStateOf(coreViewModel.currentDevice.value)
    }
    var isValid by remember {
        mutableStateOf(false)
    }
    // Captures the phone before any edit so onSave can receive both old and new numbers. The !!
    // means currentDevice must be non-null at first composition, or this throws.
    val oldPhone = remember {
        mutableStateOf(coreViewModel.currentDevice.value!!.phone)
    }
    // Written only by the deviceMode collector below.
    val deviceMode = remember {
        mutableStateOf(false)
    }
    // Read once at first composition; remember keeps that first value even if
    // coreViewModel.modeText changes later.
    val modeText by remember {
        mutableStateOf(coreViewModel.modeText.value)
    }

    // Attached to the title field and used only by the focus effect below.
    val focusRequester = remember { FocusRequester() }
    val focusManager = LocalFocusManager.current

    // Font scale buckets; the results are not used on this page
    when {
        LocalDensity.current.fontScale < 1.0f -> {}
        LocalDensity.current.fontScale > 1.3 -> {}
        else -> LocalDensity.current.fontScale
    }

    // Keyed on coreViewModel, so collection restarts if a different view model instance is passed.
    // It is cancelled when the page leaves composition, and collect suspends here for as long as
    // the flow emits.
    LaunchedEffect(coreViewModel) {
        coreViewModel.deviceMode.collect { mode ->
            deviceMode.value = mode
        }
    }
    // Keyed on Unit, so it runs once each time the page enters composition. The effect runs after
    // composition, so the focusRequester is already attached to the title field. Only inactive
    // devices get focus on the title.
    LaunchedEffect(Unit) {
        if (!editDevice.value!!.active)
            focusRequester.requestFocus()
    }
    // Only the card body is skipped when currentDevice is null. The remembered values above are
    // still read at the top of the function.
    if (coreViewModel.currentDevice.value != null) {
        Card(
            shape = RoundedCornerShape(10.dp),
            modifier = Modifier
                .fillMaxSize()
                .height(80.dp)
                .padding(5.dp)
                .border(1.dp, Color.White, RoundedCornerShape(10.dp))
                .shadow(
                    10.dp,
                    shape = RoundedCornerShape(2),
                    clip = false,
                    ambientColor = MaterialTheme.colorScheme.secondary,
                    spotColor = Color.Black
                )
                .background(Color.Transparent),
            colors = CardDefaults.cardColors(
                containerColor = MaterialTheme.colorScheme.background
            )
        ) {
            // Forces right-to-left layout inside the card, so Alignment.Start and the order of
            // buttons in each Row run from the right.
            CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Rtl) {
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(10.dp),
                    verticalArrangement = Arrangement.SpaceEvenly,
                    horizontalAlignment = Alignment.Start
                ) {
                    // The title is mandatory. Each keystroke is written straight into editDevice's
                    // title.
                    CustomTextField(
                        text = editDevice.value!!.title,
                        mandatory = true,
                        title = "عنوان",
                        modifier = Modifier
                            .fillMaxWidth()
                            .focusRequester(focusRequester),
                        icon = "\uE1BF",
                        onValueChange = {
                            editDevice.value!!.title = it
                        }
                    )

                    // A phone of "-" is shown as the prefix "989", so the user types only the
                    // remaining nine digits. Any other value is shown unchanged. The held device
                    // keeps "-" until the field reports an edit, and edits are trimmed before they
                    // are stored, so " 989123456789 " is saved as "989123456789".
                    val phoneNumber = if (editDevice.value!!.phone == "-") "989" else editDevice.value!!.phone

                    // The pattern accepts "989" followed by exactly nine digits, 12 characters in
                    // all. onValidChange feeds isValid, which gates the Save and
                    // activation/reset buttons. isValid starts false, so those stay disabled until
                    // the field reports a match.
                    CustomTextField(
                        text = phoneNumber,
                        placeholder = "موبایل را وارد کنید. مثال : *********989",
                        mandatory = true,
                        title = "شماره موبایل",
                        regex = "^989[0-9]{9}\$",
                        modifier = Modifier
                            .fillMaxWidth(),
                        icon = "\uF3CF", // phone
                        numberKeyboard = true,
                        onValueChange = {
                            editDevice.value!!.phone = it.trim()
                        },
                        onValidChange = {
                            isValid = it
                        }
                    )
                    // Picks one hint. An empty phone shows the "enter a number" text. A non-empty
                    // phone that is not valid shows the "wrong number" text. A valid phone shows
                    // no hint.
                    if (editDevice.value!!.phone.isEmpty()) {
                        Text(
                            text = "شماره موبایل را وارد کنید -  مثال : *********989",
                            color = MaterialTheme.colorScheme.primary,
                            fontSize = 14.sp,
                            fontFamily = sans,
                        )
                    } else {
                        if (editDevice.value!!.phone.isNotEmpty()) {
                            // isValid starts false, so the wrong-number hint is also shown for a
                            // stored "-" until the field reports a match.
                            if (!isValid)
                                Text(
                                    text = "شماره موبایل اشتباه است -  مثال : *********989",
                                    color = MaterialTheme.colorScheme.primary,
                                    fontSize = 14.sp,
                                    fontFamily = sans,
                                )
                        }
                    }
                    // Serial and guarantee appear only for active devices. They are read-only and
                    // have no change handler, so they never write back to editDevice.
                    if (editDevice.value!!.active) {
                        CustomTextField(
                            text = editDevice.value!!.serial,
                            mandatory = false,
                            title = "سریال",
                            readOnly = true,
                            modifier = Modifier
                                .fillMaxWidth(),
                            icon = "\uF02A", // barcode
                        )
                        CustomTextField(
                            text = editDevice.value!!.guarantee,
                            mandatory = false,
                            title = " تاریخ اتمام گارانتی",
                            readOnly = true,
                            modifier = Modifier
                                .fillMaxWidth(),
                            icon = "\uF274",
                        )
                    }
                    // First button row: the activation/reset button when its condition allows,
                    // then Save and Cancel.
                    Row(
                        modifier = Modifier
                            .height(45.dp)
                            .fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceEvenly,
                        verticalAlignment = Alignment.Top,
                    ) {
                        // An inactive device gets the activation label, icon and scrim color. An
                        // active admin device gets the reset label, icon and error color. An
                        // active non-admin device gets no button. Either way the click passes the
                        // edited device to onActivationChange, and the button is enabled only
                        // while isValid is true.
                        if (editDevice.value!!.isAdmin || !editDevice.value!!.active) {
                            AwesomeButton(
                                title = if (!editDevice.value!!.active) "فعال سازی" else "ریست",
                                icon = if (!editDevice.value!!.active) "\uF2F7" else "\uE24C", //key : reSync
                                onClicked = {
                                    onActivationChange(editDevice.value!!)
                                },
                                color = if (!editDevice.value!!.active) MaterialTheme.colorScheme.scrim else MaterialTheme.colorScheme.error,
                                enabled = isValid,
                            )
                        }
                        // Sends the phone captured at first composition together with the edited
                        // device. For example, oldPhone "989111111111" with an edited phone of
                        // "989222222222" lets the caller see that the number changed.
                        AwesomeButton(
                            title = "ذخیره",
                            icon = "\uF31C", // Save
                            onClicked = {
                                onSave(oldPhone.value, editDevice.value!!)
                            },
                            color = MaterialTheme.colorScheme.scrim,
                            enabled = isValid
                        )
                        // Always enabled regardless of isValid, and passes nothing back to the
                        // caller.
                        AwesomeButton(
                            title = "لغو",
                            icon = "\uF05E",
                            onClicked = {
                                onCancel()
                            },
                            color = MaterialTheme.colorScheme.primary,
                        )

                    }

                    // The second row exists only for active devices.
                    if (editDevice.value!!.active) {
                        Row(
                            modifier = Modifier
                                .height(45.dp)
                                .fillMaxWidth(),
                            horizontalArrangement = Arrangement.SpaceEvenly,
                            verticalAlignment = Alignment.Top,
                        ) {
                            // Shown for every active device and not gated on isValid.
                            AwesomeButton(
                                title = "اطلاعات سرور",
                                icon = "\uF1EB", // wifi
                                onClicked = {
                                    onFetchServer(editDevice.value!!)
                                },
                                color = Color.Magenta,
                                rotation = 120f,
                            )

                            // Shown when the device has no mqttPassword yet but has a
                            // serverDomain. If both are empty, neither internet button appears.
                            if (editDevice.value!!.active && editDevice.value!!.mqttPassword == "" && editDevice.value!!.serverDomain != "")

                                AwesomeButton(
                                    title = "اینترنت",
                                    icon = "\uF1EB", // wifi
                                    onClicked = {
                                        onActivationInternet(editDevice.value!!)
                                    },
                                    color = Color.Blue,
                                    rotation = 120f,
                                )
                            // Shown once an mqttPassword exists. This condition and the one above
                            // cannot both hold, so at most one of the two blue buttons appears.
                            if (editDevice.value!!.active && editDevice.value!!.mqttPassword != "")
                                AwesomeButton(
                                    title = "رمز جدید",
                                    icon = "\uF1EB", // wifi
                                    onClicked = {
                                        onNewInternetPassword(editDevice.value!!)
                                    },
                                    color = Color.Blue,
                                    rotation = 120f,
                                )
                        }
                    }
                    if (editDevice.value!!.active && coreViewModel.currentDevice.value!!.mqttPassword != "") {
                        Row(
                            modifier = Modifier
                                .padding(5.dp)
                                .align(
                                    alignment = Alignment.CenterHorizontally
                                ),
                            horizontalArrangement = Arrangement.Start,
                            verticalAlignment = Alignment.Top,
                        ) {
                        }
                    }
                }
            }

        }
    }

}
