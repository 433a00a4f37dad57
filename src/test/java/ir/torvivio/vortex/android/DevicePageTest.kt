package ir.torvivio.vortex.android

import android.content.Intent
import android.telephony.SmsManager
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasParent
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import ir.torvivio.vortex.devices.presentation.DevicesViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.koin.core.context.GlobalContext
import org.robolectric.Shadows.shadowOf

class DevicePageTest : AppTestBase() {
    private val phone = "989121234567"

    private fun sentSms() = shadowOf(SmsManager.getDefault()).lastSentTextMessageParams

    /** A stored device in the given state, listed on the devices page. */
    private fun seedDevice(active: Boolean = true, admin: Boolean = true, version: String = "1.9.1.12", criticalSimCredit: Boolean = false) {
        addDevice()
        val devicesViewModel = GlobalContext.get().get<DevicesViewModel>()
        val device = devicesViewModel.devices.value.single()
        devicesViewModel.updateDevice(device.copy(phone = phone, version = version, criticalSimCredit = criticalSimCredit))
        queries.activeDevice(if (active) 1 else 0, if (admin) 1 else 0, device.id.toLong())
        devicesViewModel.getDevices()
        rule.waitUntil(5000) { devicesViewModel.devices.value.singleOrNull()?.active == active }
        rule.waitForIdle()
    }

    private fun tapTile(title: String) {
        rule.onNode(hasClickAction() and hasParent(hasAnySibling(hasText(title))), useUnmergedTree = true).performClick()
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
        seedDevice(active = false)
        tap(SELECT)
        waitForText("فعال سازی")
    }

    @Test
    fun anUnsupportedVersionOffersTheDownload() {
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
        tap("خیر")
        assertNull(sentSms())
        tapTile("وضعیت")
        tap("بلی")
        assertEquals(phone, sentSms().destinationAddress)
        assertEquals("1.siren", sentSms().text)
        rule.waitUntil(5000) { queries.selectAllDeviceReports(1).executeAsList().any { it.Message == "1.siren" && it.Type == 1L } }
    }
}
