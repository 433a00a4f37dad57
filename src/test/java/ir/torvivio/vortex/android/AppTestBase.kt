/*
 * Every test runs the real MainActivity under Robolectric. Stopping Koin after each test makes the
 * next activity start Koin again with a new database singleton. The helpers read rows through that
 * same singleton, find UI elements by the text they show, and poll with timeouts for results that
 * appear after a tap or broadcast returns.
 */
package ir.torvivio.vortex.android

import android.content.Intent
import android.os.Looper
import android.provider.Telephony
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import ir.torvivio.vortex.db.Device
import ir.torvivio.vortex.db.VortexDatabase
import org.junit.After
import org.junit.Rule
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Launches the real MainActivity; each test starts with a new Koin and a new Vortex.db. */
@RunWith(AndroidJUnit4::class)
abstract class AppTestBase {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @After
    fun stopApp() {
        stopKoin()
    }

    /**
     * A getter, so each access resolves against the Koin instance running for the current test.
     */
    val queries get() = GlobalContext.get().get<VortexDatabase>().vortexDatabaseQueries

    fun storedDevices(): List<Device> = queries.selectAllDevices().executeAsList()

    /**
     * The unmerged tree is searched so that text inside a merged clickable still matches; only the
     * first match is clicked.
     */
    fun tap(text: String): SemanticsNodeInteraction =
        rule.onAllNodesWithText(text, useUnmergedTree = true).onFirst().performClick()
            .also { rule.waitForIdle() }

    fun addDevice() {
        tap(PLUS)
        rule.waitUntil(5000) { storedDevices().isNotEmpty() }
        rule.waitForIdle()
    }

    fun waitForText(text: String) =
        rule.waitUntil(5000) { rule.onAllNodes(hasText(text, substring = true), true).fetchSemanticsNodes().isNotEmpty() }

    fun lastToast(): String? = ShadowToast.getTextOfLatestToast()

    /** The device's SMS as the phone delivers it: SMS_RECEIVED with one 3GPP SMS-DELIVER PDU (UCS-2 text). */
    fun deliverSms(from: String, text: String) {
        val digits = from.removePrefix("+")
        // Digits are swapped in pairs, with an F pad when the count is odd: 12345 becomes 12345F
        // and then the bytes 0x21, 0x43 and 0xF5.
        val address = digits.padEnd(digits.length + digits.length % 2, 'F').chunked(2).map { "${it[1]}${it[0]}".toInt(16).toByte() }
        // Each character takes two bytes, so the length byte written below counts bytes, not
        // characters.
        val body = text.toByteArray(Charsets.UTF_16BE)
        val pdu = byteArrayOf(0, 4, digits.length.toByte(), if (from.startsWith("+")) 0x91.toByte() else 0x81.toByte()) +
            address + byteArrayOf(0, 8, 0x42, 0x21, 0x52, 0x21, 0, 0, 0, body.size.toByte()) + body
        rule.activity.sendBroadcast(
            Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION).putExtra("pdus", arrayOf<Any>(pdu)).putExtra("format", "3gpp")
        )
        // Robolectric queues the broadcast on the main looper; idling the looper runs the
        // receivers before Compose is awaited.
        shadowOf(Looper.getMainLooper()).idle()
        rule.waitForIdle()
    }

    companion object {
        const val PLUS = "\uf055"
        const val SELECT = "\uf111"
        const val PENCIL = "\uf304"
        const val BIN = "\uf1f8"
    }
}
