/*
 * Starts the real MainActivity through a Compose test rule and prints its semantics tree, unmerged
 * so that each text and button appears as its own node.
 */
package ir.torvivio.vortex.android

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.printToString
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

/**
 * The app's start on this machine: Robolectric runs only inside JUnit, so this launches the real
 * MainActivity and prints what its first screen shows. README: `mvn -B test -Dtest=LaunchApp`.
 */
@RunWith(AndroidJUnit4::class)
class LaunchApp {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun launch() {
        // Lets composition settle first, so the print shows the finished screen rather than one
        // still being built.
        rule.waitForIdle()
        println(rule.onRoot(useUnmergedTree = true).printToString())
    }
}
