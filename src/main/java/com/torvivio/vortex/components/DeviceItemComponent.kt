/*
 * Draws one device tile: a round card holding an icon, a subtitle or a cancellable spinner, with a
 * bold title below it. The outer column's size grows with the system font scale, clamped between 1
 * and 1.3. The card's own size comes from the raw width alone. One shared interaction source
 * reports whether the icon or subtitle is pressed, and that flag shrinks the card, icon and text
 * slightly. The Modifier extension at the end animates a vertical press offset from its own
 * pointer loop, separate from the content's click handlers.
 */
package com.torvivio.vortex.components

import android.widget.Toast
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.waitForUpOrCancellation
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.draw.blur
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.torvivio.vortex.ui.theme.awesome
import com.torvivio.vortex.ui.theme.sans
import ir.torvivio.vortex.android.ui.theme.Accent

@Composable
fun DeviceItemComponent(
    simCondition: Boolean,
    condition: Boolean,
    title: String,
    subTitle: String,
    icon: String = "\uf021",
    color: Color = Color.DarkGray,
    containerColor: Color = Color.DarkGray,
    onClicked: () -> Unit,
    onCriticalSim: () -> Unit,
    onCancel: () -> Unit,
    outDated: Boolean = false,
    showSub: Boolean = false,
    width: Double = 95.0,
    height: Double = 85.0,
    loading: Boolean = false
) {
    // Application context is only used to show the Toast raised by the red blocked-icon tap.
    var context = LocalContext.current.applicationContext
    // Clamps the font scale to the range 1 to 1.3: 0.85 becomes 1, 1.5 becomes 1.3, and 1.15
    // stays. With the default 95 by 85 size and scale 1.5, the column becomes 123.5 by 110.5 dp.
    var fontScaleCount = 1f
    if (LocalDensity.current.fontScale < 1) {
        fontScaleCount = 1f
    } else if (LocalDensity.current.fontScale > 1.3) {
        fontScaleCount = 1.3f
    } else {
        fontScaleCount = LocalDensity.current.fontScale
    }
    Column(
        modifier = Modifier
            .height((height * fontScaleCount).toFloat().dp)
            .width((width * fontScaleCount).toFloat().dp), verticalArrangement = Arrangement.Center
    ) {
        // Shared by the icon and subtitle clickables, so isPressed is true while either is held
        // down. It drives the card shrink, icon padding, font sizes and spacer height.
        var interactionSource = remember { MutableInteractionSource() }

        val isPressed = interactionSource.collectIsPressedAsState()

        // Used only by the spinner clickables, so pressing the spinner does not trigger the
        // pressed sizing.
        var iconInteractionSource = remember { MutableInteractionSource() }

        val isPressedIcon = iconInteractionSource.collectIsPressedAsState()

        // Tapping the spinner cancels: onCancel clears the device's busy field, which is not
        // observed, so the spinner hides here until loading changes.
        var cancelled by remember(loading) { mutableStateOf(false) }

        // The card side is 50% of width, or 48% while pressed with a non-empty icon. For width 95
        // that is 47.5 dp, dropping to 45.6 dp. The press offset effect is enabled only when the
        // icon is non-empty.
        Card(
            modifier = Modifier
                .padding(5.dp)
                .width((if (isPressed.value && icon != "") (width * 0.48) else (width * 0.50)).toFloat().dp)
                .height(((if (isPressed.value && icon != "") (0.48) else (0.50)) * width).toFloat().dp)
                .align(Alignment.CenterHorizontally)
                .background(Color.Transparent)
                .pressClickEffect(icon != ""),
            shape = RoundedCornerShape(width.toFloat().dp),
            colors = CardDefaults.cardColors(
                containerColor = containerColor
            )
        ) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(2f.dp)
                    .fillMaxHeight(), verticalArrangement = Arrangement.Center
            ) {
                // With showSub false and an empty icon, neither branch below runs, so the card
                // stays empty.
                if (showSub == false) {
                    if (icon != "") {
                        // The normal icon or spinner appears only when both flags are true. Any
                        // false flag routes to the red icon below instead.
                        if (condition == true && simCondition == true) {
                            // A tap on the spinner sets cancelled, which brings the icon back even
                            // though loading is still true.
                            if (loading == false || cancelled) {
                                Text(
                                    modifier = Modifier
                                        .align(Alignment.CenterHorizontally)
                                        .width(((width * 0.40).toFloat()).dp)
                                        .height(((width * 0.40).toFloat()).dp)
                                        .padding(((if (isPressed.value && icon != "") 0.05 else 0.04) * width).toFloat().dp)
                                        .focusable(false)
                                        .clickable(interactionSource = interactionSource, indication = null, onClick = {
                                            onClicked()
                                        }),
                                    text = icon,
                                    fontSize = ((if (isPressed.value && icon != "") 0.28 else 0.30) * width).sp,
                                    textAlign = TextAlign.Center,
                                    fontFamily = awesome,
                                    color = if (isPressed.value) Color.LightGray else Color.White
                                )
                            } else {
                                // Stroke width is shared by the indicator and the Accent ring
                                // drawn behind it. Keeping the two the same lets the ring sit
                                // exactly under the spinning arc.
                                var stroke = 5.dp
                                Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                                    CircularProgressIndicator(modifier = Modifier
                                        .drawBehind {
                                            // The radius is half the width minus half the stroke,
                                            // so the stroke's outer edge touches the bounds
                                            // instead of being clipped.
                                            drawCircle(
                                                Accent,
                                                radius = size.width / 2 - stroke.toPx() / 2,
                                                style = Stroke(width = stroke.toPx())
                                            )
                                        }
                                        .clickable(
                                            interactionSource = iconInteractionSource,
                                            indication = null
                                        ) { onCancel(); cancelled = true },
                                        color = Color.LightGray,
                                        strokeWidth = stroke)
                                }
                            }
                        }
                        // This is the exact complement of the check above, so each tile shows
                        // either the normal content or this red icon, never both.
                        if (condition != true || simCondition != true) {
                            Text(
                                modifier = Modifier
                                    .shadow(0.dp)
                                    .align(Alignment.CenterHorizontally)
                                    .width((width * 0.40).toFloat().dp)
                                    .height((width * 0.40).toFloat().dp)
                                    .padding(top = ((height * 0.07).toFloat()).dp)
                                    .focusable(false)
                                    .clickable {
                                        // Maintenance state (condition false) takes priority. A
                                        // Toast with a fixed message is shown and onCriticalSim is
                                        // not called. Only condition true with simCondition false
                                        // reaches onCriticalSim.
                                        if (condition != true) {
                                            Toast.makeText(
                                                context,
                                                "مد تعمیرات فعال است",
                                                Toast.LENGTH_SHORT
                                            ).show()
                                        } else {
                                            onCriticalSim()
                                        }
                                    },
                                text = "\uf05e",
                                fontSize = (if (isPressed.value && icon != "") 20 else 30).sp,
                                textAlign = TextAlign.Center,
                                fontFamily = awesome,
                                color = Color.Red
                            )
                        }
                    }
                }
                // In subtitle mode the icon and both condition flags are ignored. Only loading and
                // cancelled choose between the text and the spinner.
                if (showSub == true) {
                    if (loading == false || cancelled) {
                        var fontWeightState: FontWeight
                        var fontSizeCount: Int
                        var fontFamilyState: FontFamily
                        var modifier: Modifier
                        // Blur applies only to outdated narrow tiles, meaning width below 80. Wide
                        // outdated tiles show "?" instead. At exactly 80, neither applies and the
                        // real subtitle is shown in sans.
                        modifier = Modifier.blur(if (outDated && width < 80) 2.dp else 0.dp)
                        // Narrow tiles render the subtitle in the awesome font at 22 sp, and wider
                        // tiles use sans at 18 sp. Both cases are bold.
                        if (width < 80.0) {
                            fontWeightState = FontWeight.Bold
                            fontFamilyState = awesome
                            fontSizeCount = 22
                        } else {
                            fontWeightState = FontWeight.Bold
                            fontFamilyState = sans
                            fontSizeCount = 18
                        }
                        Text(
                            modifier = modifier
                                .align(Alignment.CenterHorizontally)
                                .clickable(
                                    interactionSource = interactionSource,
                                    indication = null,
                                    onClick = {
                                        onClicked()
                                    }),
                            text = if (outDated && (width > 80)) "?" else subTitle,
                            color = Color.White,
                            fontSize = fontSizeCount.sp,
                            fontWeight = fontWeightState,
                            fontFamily = fontFamilyState
                        )
                    } else {
                        // This spinner behaves the same as the icon-mode spinner. Tapping it calls
                        // onCancel and hides it until loading changes.
                        var stroke = 5.dp
                        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                            CircularProgressIndicator(modifier = Modifier
                                .drawBehind {
                                    drawCircle(
                                        Accent,
                                        radius = size.width / 2 - stroke.toPx() / 2,
                                        style = Stroke(width = stroke.toPx())
                                    )
                                }
                                .clickable(
                                    interactionSource = iconInteractionSource,
                                    indication = null
                                ) { onCancel(); cancelled = true },
                                color = Color.LightGray,
                                strokeWidth = stroke)
                        }
                    }
                }
            }
        }
        // The gap under the card opens only while pressed with a non-empty icon, and the font
        // scale is applied twice. For width 95 and scale 1.3: 95 × 1.3 × 0.02 = 2.47, then × 1.3 ≈
        // 3.21 dp. Otherwise the gap is 0.
        Spacer(
            modifier = Modifier
                .fillMaxWidth()
                .height(((if (isPressed.value && icon != "") (width * fontScaleCount * 0.02) else (0.0)).toFloat().dp) * fontScaleCount)
        )
        // The title sits below the card at a fixed 13 sp, unaffected by the press state.
        Text(title, fontSize = 13.sp, modifier = Modifier.align(Alignment.CenterHorizontally), fontWeight = FontWeight.Bold, fontFamily = sans)
    }
}

/**
 * Being composed, every modified element gets its own remembered press state and animation.
 */
fun Modifier.pressClickEffect(enabled: Boolean) = composed {

    // The offset is in pixels. When disabled it is 0, so both animation targets are 0 and the
    // element never moves.
    val offsetY = if (enabled) 10f else 0f

    val buttonState = remember { mutableStateOf(ButtonState.Idle) }

    // The idle target is -10 px and the pressed target is +10 px. An enabled card therefore rests
    // 10 px above its slot and travels 20 px when pressed.
    val moveAnimation =
        animateFloatAsState(targetValue = if (buttonState.value == ButtonState.Pressed) offsetY else -offsetY)

    val offset = this.graphicsLayer {
        translationY = moveAnimation.value
    }

    // The clickable attached below uses this source with no indication and an empty onClick. It
    // draws no ripple and runs no action on its own.
    val indication = remember { MutableInteractionSource() }

    // Keying pointerInput on the state value restarts the block after every change. Each run waits
    // for exactly one event, and the state alternates between waiting for a down and waiting for
    // an up or cancel.
    offset.clickable(interactionSource = indication, indication = null, onClick = {})
        .pointerInput(buttonState.value) {
            // Switches to pressed on pointer down and back to idle on release
            awaitPointerEventScope {
                buttonState.value = if (buttonState.value == ButtonState.Pressed) {
                    waitForUpOrCancellation()
                    ButtonState.Idle
                } else {
                    // Passing false lets the down register even when an inner clickable has
                    // already consumed it, so tapping the icon still moves the card.
                    awaitFirstDown(false)
                    ButtonState.Pressed
                }
            }
        }
}
