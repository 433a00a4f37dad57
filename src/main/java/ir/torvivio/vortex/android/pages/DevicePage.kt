/*
 * Draws the screen for the view model's current device as a vertically scrolling stack of cards: a
 * header, siren controls, activation content, and a status row with alarm, "more" and credit
 * tiles, above an expandable extra section. DevicePage copies three view-model flows into local
 * states and passes those states to the helper composables, so they all read the same device. User
 * actions leave as command strings through onSendMessage or as calls such as changeShowAll and
 * onShowClick on the view model. Most content is drawn right to left, and many heights and widths
 * grow with a clamped font scale.
 */
package ir.torvivio.vortex.android.pages

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.border
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.torvivio.vortex.components.DeviceItemComponent
import com.torvivio.vortex.ui.theme.sans
import ir.torvivio.vortex.core.presentation.CoreViewModel
import ir.torvivio.vortex.devices.application.Device

/**
 * Overrides LocalLayoutDirection to Rtl for content only, so inside it Start means the right edge
 * and Row children are placed from right to left.
 */
@Composable
fun RightToLeftLayout(content: @Composable () -> Unit) {
    CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Rtl) {
        content()
    }
}
/**
 * Renders nothing until the view model has a current device. onSendMessage receives every command
 * string built here and in sirenButton.
 */
@Composable fun DevicePage(coreViewModel: CoreViewModel, onSendMessage : ( String) -> Unit) {
    // Seeded from the flow's current value so the first composition already has the device before
    // the collector below runs.
    val device = remember { mutableStateOf (coreViewModel.currentDevice.value) }
    // Font scale is clamped to the range [1, 1.3]
    var scale = 1f
    // Worked values: fontScale 0.85 gives scale 1, 1.15 gives 1.15, and 1.5 gives 1.3. Every
    // scaled size below is multiplied by this.
    if (LocalDensity.current.fontScale >= 1f) {
        if (LocalDensity.current.fontScale > 1.3) scale = 1.3f else scale =
        LocalDensity.current.fontScale
    }


    // The initial values avoid an empty first frame. After that, the collectors below are the only
    // writers of these states.
    val showAll = remember { mutableStateOf(coreViewModel.showAll.value)  }
    val remainTimeState = remember { mutableStateOf(coreViewModel.remainTime.value) }
    // These collectors copy each flow's latest value into the local states, so changes in the view
    // model recompose this page. They start once and stop when the page leaves composition.
    LaunchedEffect(coreViewModel) { coreViewModel.currentDevice.collect { device.value = it } }
    LaunchedEffect(coreViewModel) {  coreViewModel.showAll.collect { showAll.value = it } }
    LaunchedEffect(coreViewModel) { coreViewModel.remainTime.collect { remainTimeState.value = it } }
    // The application context is passed to DeviceCreditContent rather than the activity context.
    val context = LocalContext.current.applicationContext
    // During this composition the many device.value!! reads below depend on this check. Lambdas
    // created here read device.value again when they are invoked.
    if (device.value != null ) {

        // Scrolls when the cards are taller than the screen, which is more likely at larger scales
        // and when showAll expands the last card.
        Column(
            modifier = Modifier
                .fillMaxHeight()
                .verticalScroll(rememberScrollState())
                .padding(end = 5.dp)
                .padding(start = 5.dp)
            , verticalArrangement = Arrangement.Top
            , horizontalAlignment = Alignment.Start
        ) {
            // 5dp at scale 1, 6.5dp at scale 1.3.
            Spacer(Modifier.height((5 * scale).dp))

            val shape = RoundedCornerShape(10.dp)

            // Header card. It keeps its border shape in a local val, while the other cards build
            // an equal RoundedCornerShape(10.dp) inline.
            Card(
                modifier = Modifier
                    .fillMaxWidth()
                    .align(alignment = Alignment.CenterHorizontally)
                    .padding(bottom = 5.dp)
                    .border(1.dp, Color.LightGray, shape)
                    .shadow(
                        20.dp, RoundedCornerShape(2), false,
                        MaterialTheme.colorScheme.secondary,
                        Color.Black
                    )
                ,
                shape = shape,

                colors = CardDefaults.cardColors(
                    containerColor = MaterialTheme.colorScheme.background
                )
            ) {
                // Same effect as RightToLeftLayout, written inline.
                CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Rtl) {
                    deviceHeader(scale, showAll, device, coreViewModel)
                }
            }

            // Siren card. Its row is 98dp tall at scale 1 and about 127dp at scale 1.3.
            Card(
                modifier = Modifier
                    .fillMaxWidth()
                    .align(alignment = Alignment.CenterHorizontally)
                    .border(1.dp, Color.LightGray, RoundedCornerShape(10.dp))
                    .shadow(
                        20.dp, RoundedCornerShape(2), false,
                        MaterialTheme.colorScheme.secondary,
                        Color.Black
                    )
                ,
                shape = RoundedCornerShape(10.dp),

                colors = CardDefaults.cardColors(
                    containerColor = MaterialTheme.colorScheme.background
                )
            ) {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(10.dp)
                        .height(
                            98.dp * scale
                        ),
                    horizontalArrangement = Arrangement.Absolute.SpaceEvenly,
                    verticalAlignment = Alignment.Top
                ) {
                    Column(
                        modifier = Modifier.padding(1.dp),
                        verticalArrangement = Arrangement.Top
                        , horizontalAlignment = Alignment.Start
                    )
                    {

                        // Remembered so the same source survives recomposition. It and the pressed
                        // state derived from it are handed to sirenButton.
                        val interactionSource = remember { MutableInteractionSource() }
                        // Becomes true while a press is held on any component that reports to
                        // interactionSource.
                        val isPressedAlarm = interactionSource.collectIsPressedAsState()

                        RightToLeftLayout { sirenLabel(scale) }
                        RightToLeftLayout {
                            sirenButton(
                                scale    ,
                                device,
                                interactionSource,
                                onSendMessage,
                                coreViewModel,
                                isPressedAlarm
                            )
                        }
                    }
                }
            }

            Spacer(Modifier.height((5 * scale).dp))


            // Activation card. Its row is 90dp at scale 1 and 117dp at scale 1.3.
            Card(
                modifier = Modifier
                    .fillMaxWidth()
                    .align(alignment = Alignment.CenterHorizontally)
                    .border(1.dp, Color.LightGray, RoundedCornerShape(10.dp))
                    .shadow(
                        20.dp, RoundedCornerShape(2), false,
                        MaterialTheme.colorScheme.secondary,
                        Color.Black
                    )
                ,
                shape = RoundedCornerShape(10.dp),

                colors = CardDefaults.cardColors(
                    containerColor = MaterialTheme.colorScheme.background
                )
            ) {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()

                        .height(
                            90.dp * scale
                        ),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {
                    Column(
                        modifier = Modifier.padding(top = 5.dp),
                        verticalArrangement = Arrangement.Top
                        , horizontalAlignment = Alignment.Start
                    )
                    {
                        RightToLeftLayout {
                            // The cast only changes the static type. The non-null check above is
                            // what guards its content.
                            DeviceActivationContent(device as MutableState<Device>, onSendMessage, scale)
                        }
                    }
                }
            }

            Spacer(Modifier.height((5 * scale).dp))

            Card(
                modifier = Modifier
                    .fillMaxWidth()
                    .align(alignment = Alignment.CenterHorizontally)
                    .border(1.dp, Color.LightGray, RoundedCornerShape(10.dp))
                    .shadow(
                        20.dp, RoundedCornerShape(2), false,
                        MaterialTheme.colorScheme.secondary,
                        Color.Black
                    )
                ,
                shape = RoundedCornerShape(10.dp),

                colors = CardDefaults.cardColors(
                    containerColor = MaterialTheme.colorScheme.background
                )
            ) {
                // Status card. It holds a row of tiles and, under it, the section that showAll
                // expands.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 10.dp)
                    ,
                    horizontalArrangement = Arrangement.Absolute.SpaceEvenly,
                    verticalAlignment = Alignment.Top
                ) {

                    // Both flags are passed as the first two arguments of DeviceItemComponent
                    // (simCondition and condition at their call below). A critical SIM credit or
                    // maintenance mode turns them false.
                    val simEnabled =   !device.value!!.criticalSimCredit
                    val powered = !device.value!!.maintenanceMode
                    // The subtitle is the Persian word for on or off, following alarmStatus. The
                    // colours below follow the same flag.
                    val alarmText = if (device.value!!.alarmStatus) "روشن" else "خاموش"
                    val alarmIcon = "\uf021"
                    val alarmColor =
                        if (device.value!!.alarmStatus) MaterialTheme.colorScheme.primary else Color.DarkGray
                    val alarmContainerColor =
                        if (device.value!!.alarmStatus) MaterialTheme.colorScheme.primary else Color.DarkGray
                    // Sends the opposite of the current state. When alarmStatus is true the
                    // message is command_siren + "." + command_off, and otherwise command_siren +
                    // "." + command_on.
                    val onAlarmClick : () -> Unit = { onSendMessage (if (device.value!!.alarmStatus) CoreViewModel.vortexStrings.command_siren.value + "." +
                            CoreViewModel.vortexStrings.command_off.value
                        else CoreViewModel.vortexStrings.command_siren.value + "." + CoreViewModel.vortexStrings.command_on.value) }
                    // Builds a credit query and hands it to onShowClick together with the device's
                    // mode and phone and a Persian notice. The notice says the app is disabled for
                    // lack of SIM credit and asks the user to tap inquiry if credit was added, or
                    // to top it up otherwise. With mode 1 the command is command_credit alone, and
                    // with any other mode it is "1." + command_credit.
                    val onCriticalSim : () -> Unit = {
                        val mode = coreViewModel.currentDevice.value!!.mode
                        val command =
                            ((if (coreViewModel.currentDevice.value!!.mode == 1) ""
                             else "1.") + CoreViewModel.vortexStrings.command_credit.value)
                        val message = "نرم افزار به علت کمبود اعتبار سیم کارت دستگاه غیر فعال است.\n" +
                                "در صورتی که اعتبار را افزایش داده اید گزینه استعلام را لمس کنید\n" +
                                "در غیر اینصورت اعتبار سیم کارت را افزایش دهید"
                        coreViewModel.onShowClick(
                            mode,
                            command,
                            message,
                            coreViewModel.currentDevice.value!!.phone,
                            true, true
                        )
                    }
                    // Resetting busy to 0 makes the loading test below false.
                    val onCancel : () -> Unit = {
                        device.value!!.busy = 0
                    }
                    // The same busy == 15 test drives the status tile in sirenButton.
                    val loading : Boolean = device.value!!.busy == 15


                    DeviceItemComponent(
                        simEnabled,
                        powered,
                        "وضعیت آژیر",
                        alarmText,
                        alarmIcon,
                        alarmColor,
                        alarmContainerColor,
                        onAlarmClick,
                        onCriticalSim,
                        onCancel,
                        loading = loading,
                    )

                    // Toggles through the view model instead of writing showAll directly. The
                    // showAll collector then copies the new value back, which flips the icon below
                    // and the AnimatedVisibility.
                    val onMoreDataClick : () -> Unit = { coreViewModel.changeShowAll(!showAll.value ) }
                    // The "more" tile is always enabled and has an empty subtitle. Only its icon
                    // depends on showAll.
                    DeviceItemComponent(
                        true, true,
                        "سایر",
                        "",
                        if (showAll.value ) "\uf063"  else "\uf062",
                        onClicked = onMoreDataClick,
                        onCriticalSim = {},
                        onCancel = {},
                        loading = false,
                    )
                    // Only DeviceCreditContent in this row is wrapped in RTL. The two tiles before
                    // it use the surrounding layout direction.
                    RightToLeftLayout {
                        DeviceCreditContent(device as MutableState<Device>, context, onSendMessage)
                    }
                }

                // Animates the extra section in and out inside the same card whenever showAll
                // changes.
                AnimatedVisibility (visible = showAll.value ) {
                    DevicePageAnimatedContent(device, onSendMessage, coreViewModel)
                }
            }

        }
    }
}

/**
 * Shows the device's title and phone, with its connection mode ("Internet" or "SMS") in the
 * primary colour while the device is reached over the internet.
 */
@Composable
fun deviceHeader(
    scale: Float,
    showAll: MutableState<Boolean>,
    device: MutableState<Device?>,
    coreViewModel: CoreViewModel
) {
    // Collected as state so the header recomposes when the view model changes the mode label or
    // the mode flag.
    val modeText = coreViewModel.modeText.collectAsState()
    val deviceMode = coreViewModel.deviceMode.collectAsState()
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(10.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = device.value!!.title,
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold,
                fontFamily = sans
            )
            Text(
                text = device.value!!.phone,
                fontSize = 13.sp,
                fontFamily = sans
            )
        }
        // Fixed width of 70dp at scale 1 and 91dp at scale 1.3, so the centred label keeps its
        // slot next to the title column.
        Text(
            text = modeText.value,
            modifier = Modifier.width((70 * scale).dp),
            color = if (deviceMode.value) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.secondary,
            fontSize = 13.sp,
            fontWeight = FontWeight.Bold,
            fontFamily = sans,
            textAlign = TextAlign.Center
        )
    }
}

/**
 * Underlined bold title for the siren card. It is 60dp wide at scale 1 and 78dp at scale 1.3.
 */
@Composable
fun sirenLabel(scale: Float) {
    Text(
        text = "آژیر",
        modifier = Modifier
            .width((60 * scale).dp)
            .padding(5.dp),
        fontSize = 14.sp,
        fontWeight = FontWeight.Bold,
        fontFamily = sans,
        textDecoration = TextDecoration.Underline
    )
}

/**
 * The siren status request tile, followed by the theft scenario and test buttons of admin devices.
 * Busy code 15 marks a pending siren status request. The two buttons share interactionSource, so
 * isPressedAlarm follows a press on either.
 */
@Composable
fun sirenButton(
    scale: Float,
    device: MutableState<Device?>,
    interactionSource: MutableInteractionSource,
    onSendMessage: (String) -> Unit,
    coreViewModel: CoreViewModel,
    isPressedAlarm: State<Boolean>
) {
    // SpaceAround spreads the status tile and the two admin-only groups evenly. The admin groups
    // take no space while hidden.
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceAround,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Unlike onAlarmClick in DevicePage, a click sends command_siren without an ".on" or
        // ".off" suffix. The tile is coloured with scrim when device.alarm is true and DarkGray
        // otherwise.
        DeviceItemComponent(
            simCondition = true,
            condition = true,
            title = "وضعیت",
            subTitle = if (device.value!!.alarm) "فعال" else "غیر فعال",
            icon = "\uf021",
            color = if (device.value!!.alarm) MaterialTheme.colorScheme.scrim else Color.DarkGray,
            containerColor = if (device.value!!.alarm) MaterialTheme.colorScheme.scrim else Color.DarkGray,
            onClicked = {
                onSendMessage(CoreViewModel.vortexStrings.command_siren.value)
            },
            onCriticalSim = { },
            onCancel = {
                device.value!!.busy = 0
            },
            loading = device.value!!.busy == 15
        )
        // Receives the enclosing RowScope through this@Row, along with the shared
        // interactionSource and pressed state. It is shown only for admin devices.
        AnimatedVisibility(visible = device.value!!.isAdmin) {
            with(TheftButtons(device, this@Row, scale, interactionSource, coreViewModel, isPressedAlarm)) { Content() }
        }
        // Shown under the same isAdmin condition as the theft buttons, and given the same scope,
        // scale and shared press state.
        AnimatedVisibility(visible = device.value!!.isAdmin) {
            with(TestButtons(device as MutableState<Device>, this@Row, scale, interactionSource, coreViewModel, isPressedAlarm)) { invoke() }
        }
    }
}
