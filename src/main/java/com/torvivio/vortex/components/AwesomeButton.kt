/*
 * Draws an outlined button that shows an icon glyph and an optional title, and provides a modifier
 * that moves its target down while pressed. pressClickEffect keeps a pressed or idle state that
 * drives an animated vertical offset, and its pointer handler flips that state on each down and
 * each up or cancel. AwesomeButton sizes itself by the font scale, limited to 1..1.3, and applies
 * that modifier. When disabled it draws the border and text in gray and ignores clicks.
 */
package com.torvivio.vortex.components

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.waitForUpOrCancellation
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsHoveredAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.torvivio.vortex.ui.theme.awesome
import com.torvivio.vortex.ui.theme.sans


fun Modifier.pressClickEffect() = composed {

    var buttonState by remember { mutableStateOf(ButtonState.Idle) }

    // translationY is in pixels, so a pressed button sits 10 px lower and an idle one 10 px
    // higher, with the change animated.
    val buttonOffset by animateFloatAsState(if (buttonState == ButtonState.Pressed) 10f else -10f)

    val interactionSource = remember { MutableInteractionSource() }

    this
        .graphicsLayer {
            translationY = buttonOffset
        }
        .clickable(
            interactionSource = interactionSource,
            indication = null
        ) { }
        .pointerInput(buttonState) {
            // pointerInput is keyed on buttonState, so each state change cancels this block and
            // starts it again. Each run waits for one event, a release or a press, and then flips
            // the state.
            awaitPointerEventScope {

                if (buttonState == ButtonState.Pressed) {
                    waitForUpOrCancellation()
                    buttonState = ButtonState.Idle
                } else {
                    // Passing false lets a down be seen even after another handler, such as the
                    // clickable above, has consumed it.
                    awaitFirstDown(false)
                    buttonState = ButtonState.Pressed
                }
            }
        }
}

@Composable
fun AwesomeButton(
    title: String,
    icon: String,
    onClicked: () -> Unit,
    color: Color = Color.Black,
    enabled: Boolean = true,
    width: Double = 85.0,
    height: Double = 40.0,
    rotation: Float = 0f
) {

    val textStyle = TextStyle(
        fontSize = 12.sp,
        fontWeight = FontWeight.Bold,
        fontFamily = sans
    )

    val interactionSource = remember {
        MutableInteractionSource()
    }
    val isHovered = interactionSource.collectIsHoveredAsState()

    // Button size follows the font scale, clamped to the range 1..1.3
    val scaleButton =
        if (LocalDensity.current.fontScale < 1) 1f
        else if (LocalDensity.current.fontScale > 1.3) 1.3f
        else LocalDensity.current.fontScale

    // Example: the default 85 by 40 at font scale 1.5 is held to 1.3, giving 110.5 by 52 dp.
    Row(
        modifier = Modifier
            .width((width * scaleButton).toFloat().dp)
            .height((scaleButton * height).toFloat().dp)
            .pressClickEffect()
            .border(2.dp, SolidColor(if (enabled) color else Color.Gray), RoundedCornerShape(15))
            .background(Color.Transparent)
            .clickable {
                // The handler stays attached while disabled, so this check is what turns a tap
                // into a no-op.
                if (enabled) onClicked.invoke()
            },
        horizontalArrangement = Arrangement.SpaceEvenly,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The icon string is drawn in the awesome font family and rotated by rotation degrees.
        Text(
            modifier = Modifier
                .align(Alignment.CenterVertically)
                .rotate(rotation),
            text = icon,
            color = if (enabled) color else Color.Gray,
            fontFamily = awesome,
            fontSize = 20.sp
        )

        // With an empty title only the icon is laid out, and SpaceEvenly centres it horizontally.
        if (title != "") {
            Text(
                modifier = Modifier.align(Alignment.CenterVertically),
                text = title,
                color = if (enabled) color else Color.Gray,
                style = textStyle
            )
        }
    }
}
