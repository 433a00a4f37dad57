/*
 * Two-value enum naming a button state as either pressed or idle.
 */
package ir.torvivio.vortex.android.pages

enum class ButtonState{
    Pressed,
    Idle
}
