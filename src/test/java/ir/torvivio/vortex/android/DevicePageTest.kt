/*
 * Drives the device page and its bottom bar. Each test seeds a single device through the list
 * page, forces its phone, version and flags through DevicesViewModel and the raw query, and
 * selects it. It then checks the visible text, the SMS recorded by the SmsManager shadow, the
 * stored reports or the started activity intent.
 */
package ir.torvivio.vortex.android

import android.content.Intent
import android.telephony.SmsManager
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasProgressBarRangeInfo
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasParent
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.click
import androidx.compose.ui.test.percentOffset
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import ir.torvivio.vortex.core.presentation.CoreViewModel
import ir.torvivio.vortex.devices.presentation.DevicesViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.core.context.GlobalContext
import org.robolectric.Shadows.shadowOf

class DevicePageTest : AppTestBase() {
    private val phone = "989121234567"

    /**
     * Null until the app sends a text; seedDevice clears it so that earlier sends cannot satisfy a
     * later check.
     */
    private fun sentSms() = shadowOf(SmsManager.getDefault()).lastSentTextMessageParams

    /** A stored device in the given state, listed on the devices page. */
    private fun seedDevice(active: Boolean = true, admin: Boolean = true, version: String = "1.9.1.12", criticalSimCredit: Boolean = false, busy: Int = 0) {
        shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams()
        addDevice()
        val devicesViewModel = GlobalContext.get().get<DevicesViewModel>()
        val device = devicesViewModel.devices.value.single()
        // updateDevice does not write the active and admin flags, so they are set with the raw
        // query next and the view model is then reloaded.
        devicesViewModel.updateDevice(device.copy(phone = phone, version = version, criticalSimCredit = criticalSimCredit, busy = busy))
        queries.activeDevice(if (active) 1 else 0, if (admin) 1 else 0, device.id.toLong())
        devicesViewModel.getDevices()
        // The list reloads asynchronously; waiting on the active flag keeps the later SELECT tap
        // from acting on stale state.
        rule.waitUntil(5000) { devicesViewModel.devices.value.singleOrNull()?.active == active }
        rule.waitForIdle()
    }

    /** Taps the tile's icon: the clickable beside its title, or right above it where a row holds several. */
    private fun tapTile(title: String) {
        val icons = rule.onAllNodes(hasClickAction() and hasParent(hasAnySibling(hasText(title))), true)
        // Clickables beside a node carrying the title are the candidates. When there are several,
        // the node whose text is exactly the title picks the candidate centred within its width
        // and above its centre, taking the one with the lowest bottom. Example: for a label
        // spanning x 100..200 with its centre at y 500, icons in that width with bottoms at 460
        // and 340 pick the one at 460. firstNotNullOf throws when no label has such an icon.
        val index = if (icons.fetchSemanticsNodes().size == 1) 0 else
            rule.onAllNodes(hasText(title) and !hasClickAction(), true).fetchSemanticsNodes()
                .filter { it.config.getOrNull(SemanticsProperties.Text)?.joinToString() == title }
                .firstNotNullOf { label ->
                    icons.fetchSemanticsNodes().withIndex().filter { (_, icon) ->
                        icon.boundsInRoot.center.x in label.boundsInRoot.left..label.boundsInRoot.right &&
                            icon.boundsInRoot.center.y < label.boundsInRoot.center.y
                    }.maxByOrNull { (_, icon) -> icon.boundsInRoot.bottom }?.index
                }
        // Tiles may sit below the visible area, hence the scroll before clicking.
        icons[index].performScrollTo().performClick()
        rule.waitForIdle()
    }

    @Test
    fun selectingAnActiveDeviceOpensTheDevicePage() {
        seedDevice()
        tap(SELECT)
        waitForText("وضعیت آژیر")
        waitForText(phone)
    }

    @Test
    fun selectingAnInactiveDeviceOpensTheSettingsPage() {
        // The same SELECT tap lands on the settings page when the active flag is 0.
        seedDevice(active = false)
        tap(SELECT)
        waitForText("فعال سازی")
    }

    @Test
    fun anUnsupportedVersionOffersTheDownload() {
        // This version brings up the incompatibility dialog, and confirming it starts a view
        // intent whose link carries the version.
        seedDevice(version = "1.9.2.1")
        tap(SELECT)
        waitForText("نسخه فعلی نرم افزار با دستگاه سازگار نیست")
        tap("بلی")
        val intent = shadowOf(rule.activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("https://www.app-vendor.example/vortex_1.9.2.1.apk", intent.dataString)
    }

    @Test
    fun criticalSimCreditShowsTheCreditDialogOnTheDevicePage() {
        // Both texts are awaited, so the credit dialog shows over the device page rather than
        // replacing it.
        seedDevice(criticalSimCredit = true)
        tap(SELECT)
        waitForText("نرم افزار به علت کمبود اعتبار سیم کارت دستگاه غیر فعال است.")
        waitForText("وضعیت آژیر")
    }

    @Test
    fun aConfirmedTileCommandIsSentBySms() {
        seedDevice()
        tap(SELECT)
        waitForText("وضعیت آژیر")
        tapTile("وضعیت")
        waitForText("آیا دستور درخواست وضعیت آژیر ارسال شود؟")
        // Dismissing the dialog must send nothing; only the confirming button sends the command to
        // the seeded phone.
        tap("خیر")
        assertNull(sentSms())
        tapTile("وضعیت")
        tap("بلی")
        assertEquals(phone, sentSms().destinationAddress)
        assertEquals("1.siren", sentSms().text)
        // Polls because the report may be stored after the tap returns.
        rule.waitUntil(5000) { queries.selectAllDeviceReports(1).executeAsList().any { it.Message == "1.siren" && it.Type == 1L } }
    }

    @Test
    fun everyTileAndButtonAsksThenSendsItsCommand() {
        seedDevice()
        tap(SELECT)
        waitForText("وضعیت آژیر")
        // Opens the extra tiles; the wait is for one of them.
        tapTile("سایر")
        waitForText("رله 1")
        val commands = listOf(
            "وضعیت" to "1.siren", "وضعیت آژیر" to "1.siren.1", "فعال" to "1.act", "غیر فعال" to "1.dact",
            "اعتبار سیم" to "1.cred", "آژیر" to "1.siren.act", "شارژ باتری" to "1.batt", "دمای کوره" to "1.temp",
            "مد تعمیرات" to "1.srvice", "رله 1" to "1.relay1", "رله 2" to "1.relay2", "ریموت 1" to "1..1",
            "ریموت 2" to "1..2", "Start" to "1.", "\uf013" to "1.test"
        )
        for ((button, command) in commands) {
            // Two entries are plain buttons found by their text rather than tiles.
            if (button == "Start" || button == "\uf013") tap(button) else tapTile(button)
            tap("بلی")
            // The button text serves as the failure message, and each send replaces the last
            // recorded one, so only the newest command is compared.
            assertEquals(button, command, sentSms().text)
        }
    }

    @Test
    fun theStatusButtonSendsTheShortForm() {
        seedDevice()
        tap(SELECT)
        waitForText("وضعیت آژیر")
        tapTile("وضعیت آژیر")
        // This tile's dialog offers a third button that sends the short form 1.siren instead of
        // the 1.siren.1 its plain confirmation sends in the test above.
        waitForText(" آیا آژیر روشن شود؟")
        tap("استعلام")
        assertEquals("1.siren", sentSms().text)
    }

    @Test
    fun aBusyTileSpinsUntilTheSpinnerIsTapped() {
        // busy 13 is the value InternetModeTest finds stored after confirming the credit tile.
        // Exactly one indeterminate spinner must show, and tapping it removes the spinner.
        seedDevice(busy = 13)
        tap(SELECT)
        waitForText("اعتبار سیم")
        val spinner = rule.onAllNodes(hasProgressBarRangeInfo(ProgressBarRangeInfo.Indeterminate), true)
        assertEquals(1, spinner.fetchSemanticsNodes().size)
        spinner[0].performClick()
        rule.waitForIdle()
        assertEquals(0, spinner.fetchSemanticsNodes().size)
    }

    @Test
    fun infoShowsTheVersionAndOpensTheWebLink() {
        seedDevice()
        tap(SELECT)
        tap("درباره")
        waitForText("نسخه 1.9.1.12")
        // The right-to-left link starts at its right edge.
        rule.onNodeWithText("وب سایت").performTouchInput { click(percentOffset(0.9f, 0.5f)) }
        assertEquals("https://www.vendor.example", shadowOf(rule.activity).nextStartedActivity.dataString)
    }

    @Test
    fun theBottomBarOpensThePagesTheDeviceAllowsAndTheLogoReturnsToTheList() {
        seedDevice()
        tap(SELECT)
        waitForText("وضعیت آژیر")
        // Each bottom-bar page is checked by one text that it shows.
        for ((page, shows) in listOf("تنظیمات" to "ذخیره", "کاربران" to "لیست کاربران", "درباره" to "وب سایت", "دستگاه" to "وضعیت آژیر")) {
            tap(page)
            waitForText(shows)
        }
        // A command is sent first so that the report page has an entry to show.
        tapTile("وضعیت")
        tap("بلی")
        tap("گزارش")
        waitForText("1.siren")
        rule.onNodeWithContentDescription("Vortex Logo").performClick()
        waitForText(PLUS)
        val core = GlobalContext.get().get<CoreViewModel>()
        // Returning to the list clears the current device.
        assertNull(core.currentDevice.value)
        // The device and settings pages stop collecting once they are left.
        rule.waitUntil(5000) { listOf(core.remainTime, core.deviceMode).all { (it as MutableStateFlow).subscriptionCount.value == 0 } }
    }

    @Test
    fun theBottomBarHidesPagesByActiveAndAdminFlags() {
        seedDevice(admin = false)
        tap(SELECT)
        waitForText("درباره")
        assertTrue(rule.onAllNodesWithText("کاربران").fetchSemanticsNodes().isEmpty())
        rule.onNodeWithContentDescription("Vortex Logo").performClick()
        // Device 1 is the only row in the fresh database; both of its flags are cleared and the
        // list is reloaded before the device is selected again.
        queries.activeDevice(0, 0, 1)
        GlobalContext.get().get<DevicesViewModel>().getDevices()
        rule.waitUntil(5000) { !GlobalContext.get().get<DevicesViewModel>().devices.value.single().active }
        tap(SELECT)
        waitForText("تنظیمات")
        assertTrue(rule.onAllNodesWithText("درباره").fetchSemanticsNodes().isEmpty())
        assertTrue(rule.onAllNodesWithText("دستگاه").fetchSemanticsNodes().isEmpty())
    }
}
