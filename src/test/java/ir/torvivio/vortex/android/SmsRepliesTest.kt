/*
 * Drives the app's Compose screens as a user would, while the test plays the device. Commands the
 * app sends are read back from Robolectric's shadow SmsManager, and the device's answers are fed
 * in with deliverSms. Each test begins with activate, then checks the stored device row, its
 * reports and users, the last toast or the screen. smsHistory instead fills the fake SMS inbox of
 * SmsProvider and reopens the device, so the app reads old messages rather than a live delivery.
 */
package ir.torvivio.vortex.android

import android.Manifest
import android.content.ContentValues
import android.net.Uri
import android.telephony.SmsManager
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import ir.torvivio.vortex.db.Device
import ir.torvivio.vortex.stubs.SmsProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** The device answers by SMS, delivered as the phone delivers it. */
class SmsRepliesTest : AppTestBase() {
    /**
     * Stored form of the device number. receive adds a plus to it, and one test sends it in the
     * 0-prefixed national form.
     */
    private val phone = "989121234567"
    /**
     * A status reply; as the first test shows, it turns the device Active and IsAdmin.
     */
    private val status = "dev.4 gc.00000 g.1403/10/05 v.1-9-1-12"

    private fun fields() = rule.onAllNodes(hasSetTextAction())
    private fun lastSms() = shadowOf(SmsManager.getDefault()).lastSentTextMessageParams?.text
    /**
     * single() fails unless exactly one device is stored, which every test keeps by activating
     * once.
     */
    private fun device() = storedDevices().single()
    private fun reports() = queries.selectAllDeviceReports(device().Id).executeAsList()
    private fun users() = queries.selectDeviceUsers(device().Id).executeAsList()
    /**
     * The second argument searches the unmerged tree, so text inside merged rows is found too.
     */
    private fun shown(text: String) = rule.onAllNodes(hasText(text, substring = true), true).fetchSemanticsNodes()

    private fun receive(text: String, from: String = "+$phone") = deliverSms(from, text)

    private fun activate(reply: Boolean = true) {
        addDevice()
        tap(SELECT)
        waitForText("فعال سازی")
        // Field 1 is taken to be the phone field, so reordering the activation form breaks this.
        fields()[1].performTextReplacement(phone)
        tap("فعال سازی")
        tap("بلی")
        // Passing reply = false lets a test check the start command before the device answers.
        if (reply) receive(status)
    }

    private fun smsHistory(vararg rows: Pair<Long, String>) {
        shadowOf(rule.activity.application).grantPermissions(Manifest.permission.READ_SMS)
        Robolectric.setupContentProvider(SmsProvider::class.java, "sms")
        // Type 1 marks an inbox message in Android's SMS columns, and date is in epoch
        // milliseconds.
        for ((date, body) in rows) rule.activity.contentResolver.insert(Uri.parse("content://sms"), ContentValues().apply {
            put("address", "+$phone"); put("date", date); put("body", body); put("type", 1)
        })
        // Leaving through the logo and selecting the device again makes the app read the rows just
        // inserted.
        rule.onNodeWithContentDescription("Vortex Logo").performClick()
        tap(SELECT)
    }

    @Test
    fun activationSendsStartAndTheStatusReplyMakesTheDeviceActiveAndAdmin() {
        activate(reply = false)
        assertEquals(phone, shadowOf(SmsManager.getDefault()).lastSentTextMessageParams.destinationAddress)
        assertEquals("1.start.3040", lastSms())
        receive(status)
        assertEquals(1L to 1L, device().Active to device().IsAdmin)
        assertTrue(lastToast()!!.contains("وضعیت دستگاه به روز شد!"))
        assertTrue(reports().any { it.Message == "دستگاه فعال شد!" })
        waitForText("کاربران")
    }

    @Test
    fun stateRepliesAndAlarmsChangeTheDeviceWithAToastAndAReport() {
        activate()
        fun reply(sms: String, toast: String, report: String?, check: (Device) -> Boolean) {
            // New reports are those with an Id above the highest one before the reply. With report
            // null the expected list is empty, so the reply must add no report at all.
            val last = reports().maxOf { it.Id }
            receive(sms)
            assertTrue(sms, check(device()) && lastToast()!!.contains(toast))
            assertEquals(sms, listOfNotNull(report), reports().filter { it.Id > last && (report == null || it.Message == report) }.map { it.Message })
        }
        // 45000 sets the low-credit flag but not the critical one; the threshold test shows that
        // 60000 sets neither and 20000 sets both.
        reply("cred.45000 bat.12600 serial.ser2", "وضعیت دستگاه به روز شد!", " اعتبار سیم کارت به روز شد! 45000") {
            it.SimCredit == "45000" && it.LowSimCredit == 1L && it.CriticalSimCredit == 0L && it.Serial == "ser2" && it.Doorstatus == 1L
        }
        // An empty toast text matches any toast, since every string contains it.
        reply("siren.1", "", null) { it.AlarmStatus == 1L }
        reply("relay1.1", "رله 1 روشن شد!", null) { it.Relay1Status == 1L }
        reply("alarm.pwr.1", "برق دستگاه وصل شد!", "برق دستگاه وصل شد!") { it.PowerStatus == 1L }
        reply("alarm.pwr.0", "برق دستگاه قطع شد!", "برق دستگاه قطع شد!") { it.PowerStatus == 0L }
        reply("alarm.door.0", "درب باز شد", "هشدار! درب باز شد") { it.Doorstatus == 0L }
        // Dashes in the domain come back as dots, and the last part is the port.
        reply("server.127-0-0-1.1883", "سرور", "اطلاعات سرور اینترنت به روز شد!") { it.ServerDomain == "127.0.0.1" && it.ServerPort == "1883" }
        reply("pass.user1.pw1.SER1", "اینترنتی", "اطلاعات ارتباط اینترنتی به روز شد! \n user1 - pw1 - SER1 ") {
            it.MqttUsername == "user1" && it.MqttPassword == "pw1" && it.Serial == "SER1"
        }
        reply("wrongc", "دستور ارسالی اشتباه است", "دستور ارسالی اشتباه است") { true }
        reply("hello", "hello", "hello") { true }
        // A number given in 0-prefixed form is stored with 98 in place of the 0.
        reply("sim.09129999999", "سیم کارت دستگاه تغییر کرد!", " سیم کارت دستگاه تغییر کرد!=> 09129999999") { it.Phone == "989129999999" }
    }

    @Test
    fun reportsPageListsNewestFirstWithJalaliDates() {
        activate()
        // The two rows are exactly 86400000 ms, one day, apart, and the later door alarm must be
        // listed first.
        smsHistory(4102488000000 to "alarm.pwr.0", 4102574400000 to "alarm.door.0")
        tap("گزارش")
        waitForText("هشدار! درب باز شد")
        val dates = shown("/").sortedBy { it.boundsInRoot.top }.map { it.config[SemanticsProperties.Text][0].text.take(10) }
        assertEquals(listOf("1478/10/13", "1478/10/12"), dates.take(2))
        // The third row is the older activation report; fixed-width yyyy/mm/dd dates compare
        // correctly as strings.
        assertTrue(dates[2] < "1478")
    }

    @Test
    fun usersPageSendsUserCommandsAndRenamesWithoutSms() {
        activate()
        tap("کاربران")
        tap("لیست کاربران")
        tap("بلی")
        assertEquals("1.users", lastSms())
        // Slot 1 of this list is not kept as a user, so only 989122222222 remains before the add.
        receive("1-989121111111 2-989122222222")
        tap("کاربران")
        tap("جدید")
        fields()[0].performTextReplacement("989123333333")
        tap("ارسال")
        tap("بلی")
        assertEquals("1.add.989123333333", lastSms())
        receive("add.989123333333")
        assertEquals(listOf("989122222222", "989123333333"), users().map { it.Phone })
        tap("کاربران")
        waitForText("989123333333")
        // The first Delete, Admin and Edit buttons act on the first listed user, 989122222222.
        tap("حذف")
        tap("بلی")
        assertEquals("1.remove.989122222222", lastSms())
        tap("مدیر")
        tap("بلی")
        assertEquals("1.admin.989122222222", lastSms())
        tap("ویرایش")
        fields()[0].performTextReplacement("Ali")
        // Cancel must discard the typed name, so it is not shown afterwards.
        tap("لغو")
        tap("کاربران")
        assertTrue(shown("Ali").isEmpty())
        tap("ویرایش")
        fields()[0].performTextReplacement("Ali")
        tap("به روز رسانی")
        assertEquals("Ali", users().first().Name)
        waitForText("Ali")
        // The rename is stored locally only, so the last SMS is still the admin command.
        assertEquals("1.admin.989122222222", lastSms())
    }

    @Test
    fun smsHistorySinceTheLastReportBecomesReports() {
        activate()
        val now = System.currentTimeMillis()
        // One row falls a minute before now and one a minute after. Only the later one becomes a
        // report, dated with its SMS time as a string.
        smsHistory(now - 60000 to "alarm.pwr.0", now + 60000 to "alarm.door.0")
        val read = reports().filter { it.Date!!.toLong() > now - 120000 && it.Type == 2L }.map { it.Date to it.Message }
        assertTrue(read.contains("${now + 60000}" to "هشدار! درب باز شد"))
        assertFalse(read.any { it.second == "برق دستگاه قطع شد!" })
    }

    @Test
    fun creditBelowThresholdsSetsLowAndCriticalFlags() {
        activate()
        receive("cred.60000 bat.12600 serial.s1")
        assertEquals(0L to 0L, device().LowSimCredit to device().CriticalSimCredit)
        receive("cred.20000 bat.12600 serial.s1")
        assertEquals(1L to 1L, device().LowSimCredit to device().CriticalSimCredit)
    }

    @Test
    fun temperatureLimitsDropNullPartsAndSendersMatchInEveryForm() {
        activate()
        // The sender uses the 0-prefixed national form, and the null part is left out of the
        // toast.
        receive("kmin.10 null kmax.80", from = "0" + phone.substring(2))
        assertTrue(lastToast()!!.contains("حداقل و حداکثر دما تغییر یافت. 10 - 80"))
        val count = reports().size
        // A reply from an unknown number adds no report.
        receive("wrongc", from = "+989120000000")
        assertEquals(count, reports().size)
    }

    @Test
    fun usersListSkipsIndexOneAndHidesNewUserAtFour() {
        activate()
        receive("1-989121111111 2-989122222222 3-989123333333 4-989124444444 5-989125555555")
        // Slot 1 is skipped and the rest get UserIndex 1 to 4. A later single-slot line is then
        // appended with index 5.
        assertEquals(listOf("989122222222", "989123333333", "989124444444", "989125555555"), users().map { it.Phone })
        assertEquals(listOf(1L, 2L, 3L, 4L), users().map { it.UserIndex })
        receive("5-989126666666")
        assertEquals("989126666666" to 5L, users().last().let { it.Phone to it.UserIndex })
        tap("کاربران")
        waitForText("989125555555")
        // With the list this full, the New button is not shown.
        assertTrue(shown("جدید").isEmpty())
    }

    @Test
    fun modeRepliesSetTheAdminFlagAndAWrongPasswordLeavesTheCredit() {
        activate()
        receive("dev.5.1 gc.00000 g.1403/10/05 v.1-9-1-12")
        // A dev.5.1 reply keeps the device active but drops its admin rights.
        assertEquals(1L to 0L, device().Active to device().IsAdmin)
        receive("dev.pass gc.00000 g.1403/10/05 v.1-9-1-12")
        // dev.pass reports a wrong password and leaves the credit flags as they were.
        assertEquals(0L, device().CriticalSimCredit)
        assertTrue(reports().any { it.Message == "رمز عبور اشتباه است!" })
    }

    @Test
    fun aReplyAfterTheActivityIsRecreatedIsHandledOnce() {
        activate()
        // After recreation one reply must add exactly one report, so it is not handled twice by
        // the old and new activity.
        rule.activityRule.scenario.recreate()
        val count = reports().size
        receive("alarm.pwr.1")
        assertEquals(count + 1, reports().size)
    }
}
