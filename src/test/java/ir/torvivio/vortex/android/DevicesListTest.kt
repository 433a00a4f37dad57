/*
 * Checks the device list against both the screen and the stored rows. The tests cover a new
 * database at launch, adding a device with its default phone and version, editing with phone
 * validation and a duplicate check, and deleting after confirmation.
 */
package ir.torvivio.vortex.android

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class DevicesListTest : AppTestBase() {

    /**
     * Editable fields in screen order; the tests use index 0 for the title and index 1 for the
     * phone.
     */
    private fun fields() = rule.onAllNodes(hasSetTextAction())

    @Test
    fun opensWithAnEmptyListAndCreatesTheDatabase() {
        assertTrue(rule.activity.getDatabasePath("Vortex.db").exists())
        assertTrue(storedDevices().isEmpty())
        assertTrue(rule.onAllNodesWithText(SELECT).fetchSemanticsNodes().isEmpty())
    }

    @Test
    fun plusAddsAStoredAndListedDevice() {
        addDevice()
        val device = storedDevices().single()
        assertEquals("989", device.Phone)
        assertEquals("1.9.1.12", device.Version)
        waitForText("1.9.1.12")
        assertEquals(1, rule.onAllNodesWithText(SELECT).fetchSemanticsNodes().size)
    }

    @Test
    fun editSavesTitleAndValidPhone() {
        addDevice()
        tap(PENCIL)
        waitForText("ذخیره")
        // Cancel returns to the list without saving, and the editor is then reopened.
        tap("لغو")
        waitForText(PLUS)
        tap(PENCIL)
        waitForText("ذخیره")
        fields()[0].performTextReplacement("Home")
        // An 11-digit phone is not saved, so the stored phone stays 989; the 12-digit phone below
        // is saved together with the title.
        fields()[1].performTextReplacement("98912345678")
        tap("ذخیره")
        assertEquals("989", storedDevices().single().Phone)

        fields()[1].performTextReplacement("989123456789")
        tap("ذخیره")
        rule.waitUntil(5000) { storedDevices().single().Phone == "989123456789" }
        assertEquals("Home", storedDevices().single().Title)
        waitForText("Home")
    }

    @Test
    fun editWithADuplicatePhoneShowsItsToast() {
        addDevice()
        tap(PENCIL)
        waitForText("ذخیره")
        fields()[1].performTextReplacement("989000000000")
        tap("ذخیره")
        rule.waitUntil(5000) { storedDevices().single().Phone == "989000000000" }
        tap(PLUS)
        // The second device shows a second pencil, at index 1 in list order.
        rule.waitUntil(5000) { rule.onAllNodesWithText(PENCIL).fetchSemanticsNodes().size == 2 }
        rule.onAllNodesWithText(PENCIL)[1].performClick()
        waitForText("ذخیره")
        fields()[1].performTextReplacement("989000000000")
        tap("ذخیره")
        rule.waitUntil(5000) { lastToast() == "شماره تلفن تکراری است!" }
        // Rows keep their insertion order, and the rejected edit leaves the second device's phone
        // at 989.
        assertEquals(listOf("989000000000", "989"), storedDevices().map { it.Phone })
    }

    @Test
    fun binAndYesDeletesTheDevice() {
        addDevice()
        tap(BIN)
        waitForText("آیا دستگاه حذف شود؟")
        tap("بلی")
        rule.waitUntil(5000) { storedDevices().isEmpty() }
        rule.waitUntil(5000) { rule.onAllNodesWithText(SELECT).fetchSemanticsNodes().isEmpty() }
        // contains is used, so the toast may carry more text around the message.
        assertTrue(lastToast()!!.contains("دستگاه حذف شد!"))
    }
}
