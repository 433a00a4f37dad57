/*
 * A pointer-input handler that handles one gesture step per call: the current buttonState decides
 * whether it waits for a press or for a release, so repeated calls alternate between the two.
 */
package ir.torvivio.vortex.android.pages

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.waitForUpOrCancellation
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputScope

// Toggles the button state: pressed on the first down, idle again on up or cancel.
class PressClickAction(
    private val buttonState: MutableState<ButtonState>
) : suspend (PointerInputScope) -> Unit {
    override suspend operator fun invoke(scope: PointerInputScope) {
        scope.awaitPointerEventScope {
            if (buttonState.value != ButtonState.Pressed) {
                // With requireUnconsumed = false, a down already consumed by another handler still
                // counts as a press.
                awaitFirstDown(requireUnconsumed = false)
                buttonState.value = ButtonState.Pressed
            } else {
                // This returns null on cancellation, but the state goes back to Idle either way.
                waitForUpOrCancellation()
                buttonState.value = ButtonState.Idle
            }
        }
    }
}
