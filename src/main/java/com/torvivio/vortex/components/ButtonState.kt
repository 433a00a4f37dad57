/*
 * Two-value state for a button, either pressed or idle.
 */
package com.torvivio.vortex.components

enum class ButtonState { Pressed, Idle }
