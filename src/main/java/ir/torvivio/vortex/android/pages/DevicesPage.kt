/*
 * Renders the device list screen in Jetpack Compose. DevicesPage mirrors the view model's device
 * stream into local state and draws three things: a faint rotated logo, a LazyColumn of
 * DeviceListItem cards keyed by device id, and a bottom-centered add button that launches
 * AddDeviceAction on the view model's scope. Each card forwards select, edit and delete taps to
 * callbacks supplied by the page's caller. Both composables scale their sizes by the system font
 * scale, clamped to [1, 1.3]. Cards use pressClickEffect, a composed modifier that keeps its own
 * remembered size and offset state for each element and animates that element's offset.
 */
package ir.torvivio.vortex.android.pages

import androidx.compose.animation.animateContentSize
import androidx.compose.animation.core.VectorConverter
import androidx.compose.animation.core.animateValueAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.IconButton
import androidx.compose.material3.IconButtonColors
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
import androidx.compose.ui.composed
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.zIndex

import com.torvivio.vortex.ui.theme.awesome
import com.torvivio.vortex.ui.theme.sans

import ir.torvivio.vortex.android.R
import ir.torvivio.vortex.devices.application.Device
import ir.torvivio.vortex.devices.presentation.DevicesViewModel

import kotlinx.coroutines.launch

/**
 * Uses composed so every element that applies it gets its own remembered buttonSize and
 * offsetState instead of sharing one across the tree. The factory picks a fraction of the width
 * based on the height and turns it into a diagonal offset target. It animates toward that target
 * with tween's defaults, then offsets the element and raises its zIndex to 3 among its siblings.
 */
fun Modifier.pressClickEffect() = composed(
    factory =  {
        var buttonSize by remember { mutableStateOf(IntSize.Zero) }
        val percent =
            when {
                // Taller elements get a smaller fraction: a height of 90 gives 0.18, 120 gives 0.1
                // and 200 gives 0.06. The comparisons are on IntSize, so heights are whole
                // numbers.
                buttonSize.height < 100 -> 0.18f
                buttonSize.height < 150 -> 0.1f
                else -> 0.06f
            }
        val scalePercentDp = with(LocalDensity.current) {
            // Width times the fraction becomes the offset on both axes; for example, a width of
            // 400 with fraction 0.1 gives Dp(40f), that is 40.dp.
            Dp(buttonSize.width.toFloat() * percent)
        }
        var offsetState by remember {
            // Starts with no offset; remember keeps the current target across recompositions of
            // this element.
            mutableStateOf(DpOffset(0.dp, 0.dp))
        }
        offsetState = if (offsetState.x > 0.dp || offsetState.y > 0.dp) {
            DpOffset(0.dp, 0.dp)
        } else {
            DpOffset(scalePercentDp, scalePercentDp)
        }
        val offset: DpOffset by animateValueAsState(
            targetValue = offsetState,
            typeConverter = DpOffset.VectorConverter,
            animationSpec = tween()
        )
        Modifier.then(
            Modifier
                .offset(offset.x, offset.y)
                .zIndex(3f)
        )
    }
)

/**
 * Hosts the list and the add button. The three callbacks are not invoked here but handed to each
 * DeviceListItem, bound to that item's device. Its children are emitted without a wrapping
 * container, so the layout that calls this composable decides how the logo, list and add button
 * stack.
 */
@Composable
fun DevicesPage(devicesViewModel: DevicesViewModel, onEdit: (Device) -> Unit, onSelect: (Device) -> Unit, onDelete: (Device) -> Unit) {
    // System font scale, clamped to the range [1, 1.3]
    val fontScale = LocalDensity.current.fontScale
    // For example, a fontScale of 0.85 becomes 1, 1.15 stays 1.15 and 1.5 becomes 1.3. Every size
    // below multiplies by this value, so the add button is at most 78dp square.
    val scale = when {
        fontScale < 1f -> 1f
        fontScale > 1.3f -> 1.3f
        else -> fontScale
    }

    // Seeded from devices.value so the first frame already shows the current list before
    // collection starts. remember keeps this single holder across recompositions, and the
    // LazyColumn reads from it.
    var devices = remember { mutableStateOf(devicesViewModel.devices.value) }

    // Keyed on the view model: collection starts when the page enters composition, is cancelled
    // when it leaves, and restarts if a different view model is passed. Each emitted list replaces
    // the whole state value, which recomposes the list.
    LaunchedEffect(devicesViewModel) {
        devicesViewModel.devices.collect { devices.value = it }
    }

    // Decorative background: the full-size logo is turned 45 degrees counterclockwise and drawn at
    // 8 percent opacity. Its zIndex of 2 orders it among its siblings in the caller's layout.
    Image(
        painter = painterResource(id = R.drawable.logo_color),
        contentDescription = "Vortex",
        modifier = Modifier
            .fillMaxSize()
            .rotate(-45f)
            .alpha(.08f)
            .zIndex(2f)
    )


    // animateContentSize animates the column's size when the number of devices changes; the empty
    // finishedListener does nothing after each animation.
    LazyColumn(
        modifier = Modifier
            .fillMaxWidth()
            .animateContentSize(finishedListener = { _, _ -> }),

    ) {
        // Ids must be unique within the list, because LazyColumn rejects duplicate keys. The key
        // also lets each item's remembered state, such as its interaction source and press offset,
        // follow the same device when the list reorders. The lambdas ignore the Device that
        // DeviceListItem passes back and call the page's callbacks with the captured item, which
        // is the same device.
        items(devices.value, key = { it.id }) { item ->
            DeviceListItem(item, onSelect = {onSelect(item)}, onEdit = {onEdit(item)}, onDelete = {onDelete(item)})
        }
    }

    // Full-width transparent container that pins the add button to its bottom center.
    Box(
        modifier = Modifier
            .background(Color.Transparent)
            .fillMaxWidth(),
        contentAlignment = Alignment.BottomCenter
    ) {
        // The outer padding divides by scale while the size multiplies by it: at scale 1.3 the
        // padding is about 3.85dp and the box is 78dp square.
        Box(
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .padding((5 / scale).dp)
                .width((60 * scale).dp)
                .height((60 * scale).dp),
            contentAlignment = Alignment.Center,
        ) {
            // The clickable text and collectIsPressedAsState share this interaction source, so
            // isPressed is true while a press is in progress and the font size below shrinks.
            val interactionSource = remember { MutableInteractionSource() }
            val isPressed by interactionSource.collectIsPressedAsState()

            // The add button is a single glyph in the awesome font, not an icon resource. Because
            // indication is null, the only press feedback is the drop from 52 to 48 sp, times
            // scale. The click launches a coroutine on the view model's scope, so the action is
            // not tied to this composition. It builds a new AddDeviceAction from the view model
            // and invokes it with the coroutine's own scope as the argument.
            Text(
                text = "\uf055",
                modifier = Modifier
                    .size((60 * scale).dp)
                    .align(Alignment.Center)
                    .clickable(
                        interactionSource = interactionSource,
                        indication = null,
                        onClick = { devicesViewModel.scope.launch { AddDeviceAction(devicesViewModel)(this) } },
                    ),
                color = MaterialTheme.colorScheme.primary,
                fontSize = ((if (isPressed) 48 else 52) * scale).sp,
                fontFamily = awesome,
                textAlign = TextAlign.Center,
            )
        }
    }
}

/**
 * Draws one device card, and each tap target passes the given device to its matching callback. The
 * CompositionLocalProvider inside switches the card's content to right-to-left, so the status
 * button sits on the right, the title and tags in the middle, and the edit, delete and state
 * column on the left.
 */
@Composable
fun DeviceListItem(
    device: Device,
    onSelect: (Device) -> Unit,
    onEdit: (Device) -> Unit,
    onDelete: (Device) -> Unit
) {
    // System font scale, clamped to the range [1, 1.3]
    val density = LocalDensity.current
    val fontScale = density.fontScale
    // Same clamp as in DevicesPage, computed for each card: a fontScale of 1.2 gives a card of
    // 480dp by 156dp.
    val scale = when {
        fontScale < 1f -> 1f
        fontScale > 1.3f -> 1.3f
        else -> fontScale
    }

    // Shared base style for the title and the tag chips. Explicit fontSize arguments passed to
    // Text take precedence over the 15.sp here, so the text sizes follow the scale.
    val fontStyle = TextStyle(
        fontSize = 15.sp,
        fontWeight = FontWeight.Bold,
        fontFamily = sans,
    )


    // Passed to the status IconButton below, so that button reports its presses through this
    // source.
    val interactionSource = remember { MutableInteractionSource() }
    val isPressed by interactionSource.collectIsPressedAsState()

    // pressClickEffect comes first in the chain, so its offset moves the whole card, including the
    // border and shadow. The border has a 10dp corner while the card shape has 15dp. The shadow's
    // RoundedCornerShape(10) means 10 percent of the size, and clip = false keeps the shadow from
    // clipping the content.
    Card(
        colors = CardDefaults.cardColors(
            containerColor = MaterialTheme.colorScheme.background,
        ),
        shape = RoundedCornerShape(15.dp),
        modifier = Modifier
            .pressClickEffect()
            .width((400 * scale).dp)
            .height((130 * scale).dp)
            .border(width = 2.dp, color = Color.Gray, shape = RoundedCornerShape(10.dp))
            .shadow(
                elevation = 20.dp,
                shape = RoundedCornerShape(10),
                clip = false,
                spotColor = Color.Black,
                ambientColor = MaterialTheme.colorScheme.secondary
            )
    ) {
        // Inside this provider, start and end paddings and the order of the Row's children are
        // mirrored, so padding(start = 12.dp) on the first column adds space on its right side.
        CompositionLocalProvider(
            LocalLayoutDirection provides LayoutDirection.Rtl
        ) {
            // The gradient runs through the theme's secondary, primary and tertiary colors at
            // stops 0, 0.6 and 0.9, and holds tertiary from 0.9 to the end.
            Row(
                Modifier
                    .height(130.dp)
                    .background(
                        brush = Brush.horizontalGradient(
                            0f to MaterialTheme.colorScheme.secondary,
                            0.6f to MaterialTheme.colorScheme.primary,
                            0.9f to MaterialTheme.colorScheme.tertiary
                        )
                    )

            ) {
                // Fixed 80dp column holding the status button. As the Row's first child, it is
                // placed at the right edge under right-to-left.
                Column(
                    Modifier
                        .fillMaxHeight(1f)
                        .padding(start = 12.dp, end = 8.dp)
                        .width(80.dp)
                        .align(Alignment.CenterVertically)
                ) {
                    // IconButtonColors takes the container, content, disabled container and
                    // disabled content colors, in that order. The transparent background modifier
                    // does not replace the container color. Tapping calls onSelect with this
                    // card's device.
                    IconButton(
                        onClick = { onSelect(device) },
                        colors = IconButtonColors(
                            Color(0xff19275C),
                            Color(0xff0C1664),
                            MaterialTheme.colorScheme.onSurfaceVariant,
                            Color(0xff0C1664)
                        ),
                        modifier = Modifier
                            .background(Color.Transparent)
                            .width(60.dp)
                            .height(60.dp),
                        interactionSource = interactionSource
                    ) {
                        // Colored by device.active: one color when online, another when offline.
                        Text(
                            text = "\uf111",
                            modifier = Modifier.size(60.dp),
                            color = if (device.active) Color(0xFF5CE65C) else Color(0xFFA1B3B8),
                            fontSize = (60 * scale).sp,
                            fontFamily = awesome,
                            textAlign = TextAlign.Start
                        )
                    }
                }
                // Middle column, 200dp wide, holding the title and the tag row with 4dp between
                // them.
                Column(
                    Modifier
                        .fillMaxHeight(1f)
                        .padding(horizontal = 5.dp)
                        .width(200.dp)
                        .align(Alignment.Top),
                    verticalArrangement = Arrangement.spacedBy(4.dp)
                ) {
                    // At scale 1 the box is 24dp tall, and the 4dp padding inside it leaves 16dp
                    // for the text. Longer titles are cut to one line with an ellipsis. The end
                    // padding of 20dp times scale keeps the title away from the neighbouring
                    // column.
                    Text(
                        text = device.title,
                        fontSize = (15 * scale).sp,
                        style = fontStyle,
                        color = MaterialTheme.colorScheme.onSurface,
                        modifier = Modifier
                            .padding(end = (20 * scale).dp)
                            .height((24 * scale).dp)
                            .padding((4 * scale).dp),
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1
                    )

                    // The tags are the device's phone and version, in that order.
                    val tags = listOf(device.phone, device.version)
                    if (tags.isNotEmpty()) {
                        Row(
                            Modifier
                                .padding(
                                    start = (4 * scale).dp,
                                    top = (3 * scale).dp,
                                    end = (4 * scale).dp,
                                    bottom = (6 * scale).dp
                                )
                                .width((190 * scale).dp)
                                .background(Color.Transparent),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            // Tags at index 0 and 1 become chips whose width stays between 50 and
                            // 90 dp, times scale. Longer values are cut to one line with an
                            // ellipsis inside the chip.
                            tags.forEachIndexed { index, tag ->
                                if (index < 2) {
                                    Box(
                                        modifier = Modifier
                                            .padding(end = (5 * scale).dp)
                                            .widthIn(min = (50 * scale).dp, max = (90 * scale).dp)
                                            .height((16 * scale).dp)
                                    ) {
                                        Text(
                                            text = tag,
                                            color = Color(0xFFCFDBE1),
                                            fontSize = (10 * scale).sp,
                                            style = fontStyle.copy(
                                                fontWeight = FontWeight.Bold,
                                            ),
                                            modifier = Modifier
                                                .background(
                                                    brush = Brush.horizontalGradient(
                                                        0f to MaterialTheme.colorScheme.secondary,
                                                        0.6f to MaterialTheme.colorScheme.primary,
                                                        0.9f to MaterialTheme.colorScheme.tertiary
                                                    ),
                                                    shape = RoundedCornerShape(10)
                                                )
                                                .padding(
                                                    horizontal = (4 * scale).dp,
                                                    vertical = (1 * scale).dp
                                                ),
                                            textAlign = TextAlign.Center,
                                            overflow = TextOverflow.Ellipsis,
                                            maxLines = 1
                                        )
                                    }
                                } else {
                                    Text(
                                        text = "\uf104",
                                        modifier = Modifier
                                            .background(MaterialTheme.colorScheme.background)
                                            .size((16 * scale).dp),
                                        color = MaterialTheme.colorScheme.primary,
                                        fontSize = (12 * scale).sp,
                                        fontFamily = awesome,
                                        textAlign = TextAlign.Center,
                                    )
                                }
                            }
                        }
                    }
                }
                // Left-hand column under right-to-left: the edit and delete buttons on top, then
                // the active-state glyph and a small logo.
                Column(
                    Modifier
                        .fillMaxHeight(1f)
                        .padding(start = 3.dp, end = 16.dp)
                        .width(80.dp)
                        .align(Alignment.Top)
                ) {
                    // The edit and delete buttons sit 6dp apart, centered horizontally in the
                    // column.
                    Row(
                        Modifier
                            .height(20.dp)
                            .padding(top = 8.dp)
                            .align(Alignment.CenterHorizontally),
                        horizontalArrangement = Arrangement.spacedBy(6.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // Calls onEdit with this card's device and uses the same color set as the
                        // status button.
                        IconButton(
                            onClick = { onEdit(device) },
                            colors = IconButtonColors(
                                Color(0xff19275C),
                                Color(0xff0C1664),
                                MaterialTheme.colorScheme.onSurfaceVariant,
                                Color(0xff0C1664)
                            ),
                            modifier = Modifier
                                .background(Color.Transparent)
                                .width(20.dp)
                                .height(20.dp),
                        ) {
                            Text(
                                text = "\uf304",
                                modifier = Modifier.align(Alignment.CenterVertically),
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                                fontSize = (16 * scale).sp,
                                fontFamily = awesome,
                            )
                        }
                        // Calls onDelete with this card's device.
                        IconButton(
                            onClick = { onDelete(device) },
                            colors = IconButtonColors(
                                Color(0xff19275C),
                                Color(0xff0C1664),
                                MaterialTheme.colorScheme.onSurfaceVariant,
                                Color(0xff0C1664)
                            ),
                            modifier = Modifier
                                .background(Color.Transparent)
                                .width(20.dp)
                                .height(20.dp),
                        ) {
                            Text(
                                text = "\uf1f8",
                                modifier = Modifier.align(Alignment.CenterVertically),
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                                fontSize = (16 * scale).sp,
                                fontFamily = awesome,
                            )
                        }
                    }
                    // SpaceEvenly spreads the state glyph and the logo over a height of 55dp times
                    // scale, which is 71.5dp at scale 1.3.
                    Column(
                        Modifier
                            .height((55 * scale).dp)
                            .width(50.dp)
                            .align(Alignment.CenterHorizontally),
                        verticalArrangement = Arrangement.SpaceEvenly,
                        ) {
                        // An active device shows one glyph at 18sp and an inactive one shows a
                        // different glyph at 16sp, each in its own color. Both sizes are
                        // multiplied by scale and sit in a 24dp box, also times scale.
                        if (device.active) {
                            Text(
                                text = "\uf04b",
                                modifier = Modifier
                                    .size((24 * scale).dp)
                                    .align(Alignment.CenterHorizontally),
                                color = Color(0xFF5CB85C),
                                fontSize = (18 * scale).sp,
                                fontFamily = awesome,
                            )
                        } else {
                            Text(
                                text = "\uf04d",
                                modifier = Modifier
                                    .size((24 * scale).dp)
                                    .align(Alignment.CenterHorizontally),
                                color = Color(0xFFA1B3B8),
                                fontSize = (16 * scale).sp,
                                fontFamily = awesome,
                            )
                        }
                        // The same logo resource as the page background, drawn here at full
                        // opacity and 24dp times scale.
                        Image(
                            painter = painterResource(id = R.drawable.logo_color),
                            contentDescription = "Vortex",
                            modifier = Modifier
                                .size((24 * scale).dp)
                                .align(Alignment.CenterHorizontally)
                        )
                    }
                }
            }
        }
    }
}
