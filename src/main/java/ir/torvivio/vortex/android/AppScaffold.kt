/*
 * Builds the app's main Compose screen: a scaffold with a title bar, a bottom navigation bar and a
 * navigation host whose routes come from Pages. AppScaffold gives the activity context to the view
 * models and keeps the SMS helper registered while the screen is shown. It also runs effects that
 * turn CoreViewModel flows into dialog state, toasts and navigation. Whenever a device becomes
 * current, incoming SMS are routed to CoreViewModel.processMessage and past messages from that
 * device are replayed. getAllReportsFromMessages then reads newer messages straight from the SMS
 * content provider. Dialog buttons send the pending command by SMS or by MQTT, depending on the
 * view model's mode.
 */
package ir.torvivio.vortex.android

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.ContextCompat
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import com.torvivio.vortex.Navbar
import com.torvivio.vortex.TakinSMS
import com.torvivio.vortex.components.AwesomeButton
import com.torvivio.vortex.components.VortexAlertDialog
import com.torvivio.vortex.ui.theme.awesome
import com.torvivio.vortex.ui.theme.sans
import ir.torvivio.vortex.android.R
import ir.torvivio.vortex.android.pages.Pages
import ir.torvivio.vortex.android.pages.RightToLeftLayout
import ir.torvivio.vortex.android.ui.theme.Accent
import ir.torvivio.vortex.android.ui.theme.Background
import ir.torvivio.vortex.core.presentation.CoreViewModel
import ir.torvivio.vortex.devices.presentation.DevicesViewModel
import ir.torvivio.vortex.reports.presentation.ReportViewModel
import ir.torvivio.vortex.users.presentation.UsersViewModel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import org.koin.androidx.compose.getViewModel
import org.koin.compose.koinInject
import kotlin.system.exitProcess

/**
 * Root composable for MainActivity; the view models default to Koin lookups, so callers normally
 * pass only the activity.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AppScaffold(
    activity: MainActivity,
    devicesViewModel: DevicesViewModel = getViewModel(),
    usersViewModel: UsersViewModel = getViewModel(),
    reportViewModel: ReportViewModel = getViewModel(),
    coreViewModel: CoreViewModel = koinInject()
) {
    // The view models get the activity as their context on every recomposition. This must come
    // before the effects below, because getAllReportsFromMessages takes its content resolver from
    // coreViewModel.context.
    val context: Context = activity
    coreViewModel.context = context
    usersViewModel.context = context
    devicesViewModel.context = context
    // Toasts use the application context, which stays valid after the activity goes away.
    val toastContext = LocalContext.current.applicationContext
    val navController = rememberNavController()
    val navBackStackEntry by navController.currentBackStackEntryAsState()
    // remember keeps one TakinSMS for the composition, so the DisposableEffect keyed on it
    // registers the receiver once rather than on each recomposition.
    val takinSMS = remember { TakinSMS(context, coreViewModel) }
    // Registered once while the scaffold is shown, and unregistered when it leaves (the activity
    // is destroyed).
    DisposableEffect(takinSMS) {
        takinSMS.registerReceiver()
        onDispose { takinSMS.unRegisterReceiver() }
    }

    var showDialog by remember { mutableStateOf(false) }
    var showVersionCheckDialog by remember { mutableStateOf(false) }

    // Copies the view model's dialog flag into local state; the inequality check skips writes that
    // would not change anything.
    LaunchedEffect(coreViewModel) {
        coreViewModel.isDialogShown.collect { isDialogShown ->
            if (isDialogShown != showDialog)
                showDialog = isDialogShown
        }
    }

    // The same copying for the new-version flag, which drives the second dialog below.
    LaunchedEffect(coreViewModel) {
        coreViewModel.isRequireNewVersion.collect { newVersion ->
            if (newVersion != showVersionCheckDialog)
                showVersionCheckDialog = newVersion
        }
    }

    LaunchedEffect(coreViewModel) {
        // Every MQTT message emitted by the view model goes to a ToastCollector built on the
        // application context.
        coreViewModel.mqttMessage.collect(ToastCollector(toastContext))
    }

    LaunchedEffect(coreViewModel) {
        // A recreated activity may already have a device: wait for the NavHost's graph first.
        navController.currentBackStackEntryFlow.first()
        // Each non-null device emission navigates again: an active device opens DEVICE and an
        // inactive one opens SETTINGS, while null leaves the current page alone.
        coreViewModel.currentDevice.collect { device ->
            if (device != null) {
                navController.navigate(if (device.active) Pages.DEVICE.route else Pages.SETTINGS.route)
            }
        }
    }

    LaunchedEffect(coreViewModel) {
        // A separate collector on the same device flow, sharing the view model and the SMS helper.
        coreViewModel.currentDevice.collect(SimChangeCollector(coreViewModel, takinSMS))
    }

    LaunchedEffect(coreViewModel) {
        coreViewModel.currentDevice.collect { device ->
            println(
                "${device}===============================\n" +
                        "================================\n" +
                        "["
            )
            // For every non-null device, the live SMS callback is replaced and then the backlog is
            // replayed. First come the device's messages through TakinSMS, then provider rows
            // newer than the last report date.
            if (device != null) {
                // A message found in disposedSMS is dropped and removed from the set, so a later
                // identical text is processed; any other message goes to processMessage.
                coreViewModel.smsReceiver = { sender, message ->
                    if (coreViewModel.disposedSMS.contains(message)) {
                        coreViewModel.disposedSMS.remove(message)
                    } else {
                        coreViewModel.processMessage(
                            message,
                            sender
                        )
                    }
                }

                takinSMS.getAllSms(sender = device.phone, onSuccess = { messages ->
                    for (sms in messages) {
                        // The !! operators throw if TakinSMS returns an SMS with a null message,
                        // sender or date.
                        coreViewModel.processMessage(
                            message = sms.message!!,
                            sender = sms.sender!!,
                            date = sms.date!!,
                            type = sms.type
                        )
                    }
                }, onPermissionRequired = {})
                getAllReportsFromMessages(coreViewModel)
            }

        }
    }

    Scaffold(
        modifier = Modifier.background(Background),
        topBar = {
            TopAppBar(
                title = {
                    AppTitleContent(
                        coreViewModel,
                        devicesViewModel,
                        navController,
                        navController.currentBackStackEntryAsState()
                    )()
                }
            )
        },
        bottomBar = {
            if (navBackStackEntry?.destination?.route != Pages.DEVICES.route) {
                // The bottom bar appears only off the DEVICES page and only while a device is
                // selected. Its tabs depend on whether that device is active and whether the user
                // is an admin.
                if (coreViewModel.currentDevice.value != null) Navbar(
                    navController = navController,
                    showAll = coreViewModel.currentDevice.value!!.active,
                    isAdmin = coreViewModel.currentDevice.value!!.isAdmin
                ) { route -> navController.navigate(route) }
            }
        }

    ) { innerPadding ->
        AppNavHost(
            coreViewModel,
            devicesViewModel,
            usersViewModel,
            reportViewModel,
            navController,
            Modifier
                .fillMaxSize()
                .padding(innerPadding)
        )
        // Command confirmation dialog: mode 0 sends over SMS to coreViewModel.phone, any other
        // mode sends over MQTT, and every button path ends by dismissing.
        if (showDialog) {
            VortexAlertDialog(
                coreViewModel.message,
                coreViewModel.status, coreViewModel.justStatus,
                { coreViewModel.onDismissClick() },
                {
                    if (coreViewModel.mode == 0) {
                        takinSMS.sendMessage(
                            coreViewModel.phone,
                            coreViewModel.command
                        )
                    } else {
                        coreViewModel.sendCommandMqtt(coreViewModel.command)
                    }
                    coreViewModel.onDismissClick()
                },
                {
                    // The third button sends a shortened command. For the command "a.b.c", SMS
                    // gets "a.b" and MQTT gets "a"; a command without a dot makes split('.')[1]
                    // throw in the SMS branch.
                    if (coreViewModel.mode == 0) {
                        takinSMS.sendMessage(
                            coreViewModel.phone,
                            coreViewModel.command.split('.')[0] + "." + coreViewModel.command.split('.')[1]
                        )
                    } else {
                        coreViewModel.sendCommandMqtt(coreViewModel.command.split('.')[0])
                    }
                    coreViewModel.onDismissClick()
                }
            )
        }
        // Update dialog: confirming treats coreViewModel.command as a URI and opens it with
        // ACTION_VIEW from the activity; the third button does nothing.
        if (showVersionCheckDialog) {
            VortexAlertDialog(
                coreViewModel.message,
                false, false,
                { coreViewModel.onDismissVersionDialogClick() },
                {
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.data = Uri.parse(coreViewModel.command)
                    ContextCompat.startActivity(
                        activity,
                        intent,
                        null
                    )
                    coreViewModel.onDismissVersionDialogClick()
                },
                {},
            )
        }
    }
}

@Composable
fun AppNavHost(
    coreViewModel: CoreViewModel,
    devicesViewModel: DevicesViewModel,
    usersViewModel: UsersViewModel,
    reportViewModel: ReportViewModel,
    navController: NavHostController,
    modifier: Modifier = Modifier,
) {
    // Navigation starts on the device list. Each route builds its destination wrapper anew
    // whenever that entry composes and passes it the back stack entry.
    NavHost(
        navController = navController,
        startDestination = Pages.DEVICES.route,
        modifier = modifier
    ) {
        //Devices
        composable(Pages.DEVICES.route) {
            DevicesDestination(devicesViewModel, coreViewModel, navController).Content(this, it)
        }
        //Settings
        composable(Pages.SETTINGS.route) {
            with(SettingsDestination(
                coreViewModel,
                navController,
                devicesViewModel
            )) { invoke(it) }
        }
        //Users
        composable(Pages.USERS.route) {
            with(UsersDestination(coreViewModel, usersViewModel)) { invoke(it) }
        }
        //Device
        composable(Pages.DEVICE.route) {
            DeviceRouteContent(coreViewModel)(this, it)
        }
        //Report
        composable(Pages.REPORTS.route) {
            ReportRouteContent(reportViewModel)(this, it)
        }
        //Info
        composable(Pages.INFO.route) {
            InfoRouteContent(coreViewModel)(this, it)
        }

    }
}

/**
 * Feeds processMessage the messages from the current device that Android's SMS provider holds and
 * that are newer than the last stored report date. It needs a current device, since the !! throws
 * otherwise. It returns early for an inactive device or an empty last report date, and it expects
 * that date as epoch-millisecond text.
 */
fun getAllReportsFromMessages(coreViewModel: CoreViewModel) {

    if (!coreViewModel.currentDevice.value!!.active) {
        return
    }

    if (coreViewModel.getLastReportDate(coreViewModel.currentDevice.value!!.id) == "") {
        return
    }

    // toLong throws NumberFormatException if the stored date is not a whole number.
    val lastReportDateMillis = coreViewModel.getLastReportDate(
        coreViewModel.currentDevice.value!!.id
    )
        .toLong()
    val contentResolver = coreViewModel.context.contentResolver
    // A leading 0 is replaced by the 98 prefix, so "09121234567" becomes "989121234567"; a number
    // without a leading 0 is used unchanged.
    val number = if (coreViewModel.currentDevice.value!!.phone.startsWith("0")) {
        "98" + coreViewModel.currentDevice.value!!.phone.removeRange(0, 1)
    } else {
        coreViewModel.currentDevice.value!!.phone
    }
    print(number)
    // With the number "989121234567", the three address arguments are "+989121234567",
    // "989121234567" and "09121234567". substring(2, 12) needs at least 12 characters, so a
    // shorter number throws.
    val uriSms = Uri.parse("content://sms")
    // The sender is matched as +98..., 98... and 0... forms of the device number
    val cursor = contentResolver.query(
        uriSms,
        arrayOf("", "thread_id", "address", "person", "date", "body", "type"),
        "(address=? or address=? or address=?)  and date > $lastReportDateMillis",
        arrayOf(
            "+$number",
            number,
            "0${
                number.substring(
                    2,
                    12
                )
            }"
        ),
        null,
        null
    )
    if (cursor != null) {
        while (cursor.moveToNext()) {
            val smsDate = cursor.getString(cursor.getColumnIndex("date"))
            val body = cursor.getString(
                cursor.getColumnIndex("body")
            )
            val messageType = cursor.getInt(
                cursor.getColumnIndex(
                    "type"
                )
            )
            // Telephony type 1 (inbox) is passed on as 2, and every other type as 1.
            val type = if (messageType == 1) 2 else 1

            // The sender passed on is the stored phone as it is, not the address form that
            // matched.
            coreViewModel.processMessage(
                message = body,
                sender = coreViewModel.currentDevice.value!!.phone,
                date = smsDate,
                type = type.toShort()
            )

        }
        cursor.close()

    }
}

/**
 * Title bar content laid out right to left: a connection-mode toggle, then the app version, the
 * logo, and either a navigation glyph or an exit button.
 */
@Composable
fun AppTitle(
    coreViewModel: CoreViewModel,
    navBackStackEntry: NavBackStackEntry?,
    onClicked: () -> Unit
) {
    RightToLeftLayout {
        Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.CenterStart) {
            val currentDestination = navBackStackEntry?.destination
            val currentRoute = currentDestination?.route
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceAround,
                verticalAlignment = Alignment.Top
            ) {
                Box(modifier = Modifier.width(40.dp), contentAlignment = Alignment.TopStart) {
                    // The toggle shows only on a known route other than DEVICES, for an active
                    // device with a non-empty MQTT password. The && chain stops before the !!
                    // reads when the route is null or DEVICES, but on other routes a current
                    // device must exist. Pressing it passes true when the mode is not 1 and false
                    // when it is, and the button color marks the current mode.
                    if (currentRoute != null && currentRoute != Pages.DEVICES.route && coreViewModel.currentDevice.value!!.active && coreViewModel.currentDevice.value!!.mqttPassword != "") {
                        AwesomeButton(
                            "",
                            if (coreViewModel.currentDevice.value?.mode == 1) "" else "",
                            { coreViewModel.setConnectionMode(coreViewModel.currentDevice.value?.mode != 1) },
                            if (coreViewModel.currentDevice.value?.mode == 1) MaterialTheme.colorScheme.surfaceTint else MaterialTheme.colorScheme.surfaceDim,
                            width = 100.0,
                            height = 40.0,
                            rotation = 0.0f
                        )
                    }
                }

                Row(
                    modifier = Modifier,
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The version text comes from the view model's currentVersion state, so it
                    // updates when that value changes.
                    Text(
                        coreViewModel.currentVersion.value,
                        modifier = Modifier.padding(top = 10.dp),
                        color = Accent, fontSize = 12.sp, fontFamily = sans
                    )
                    Image(
                        painter = painterResource(R.drawable.logo_no_background),
                        contentDescription = "Vortex Logo",
                        modifier = Modifier
                            .height(35.dp)
                            .padding(2.dp)
                            .clickable {
                                // On DEVICES the logo does nothing; on other pages it fires the
                                // same callback as the glyph beside it.
                                if (currentRoute != Pages.DEVICES.route) onClicked()
                            },
                        contentScale = ContentScale.Fit
                    )

                    if (currentRoute != Pages.DEVICES.route) {
                        Text(
                            "",
                            modifier = Modifier
                                .padding(5.dp)
                                .clickable { onClicked() },
                            fontSize = 20.sp,
                            fontFamily = awesome
                        )
                    } else {
                        // On the DEVICES page this button closes the app. It finishes the activity
                        // when the context is one, then ends the process with status 0.
                        val context = LocalContext.current
                        val activity = context as? Activity
                        AwesomeButton(
                            "",
                            "",
                            onClicked = {
                                activity?.finish()
                                exitProcess(0)
                            },
                            MaterialTheme.colorScheme.error,
                            width = 35.0,
                            height = 35.0,
                            rotation = 180.0f
                        )

                    }
                }

            }
        }
    }
}
