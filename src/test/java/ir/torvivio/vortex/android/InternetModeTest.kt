/*
 * Runs a real mosquitto process per test plus an MQTT client logged in as device. SMS replies
 * injected with deliverSms fill in the server and the credentials, the mode button switches the
 * app to MQTT, and the tests check toasts, stored rows and open broker connections. Broker.clients
 * counts established client sockets to the broker port listed in /proc/net. The app's MQTT work is
 * scheduled on the main looper, so advanceUntil moves Robolectric's clock while the broker and
 * DeviceStandIn run on real threads.
 */
package ir.torvivio.vortex.android

import android.os.Looper
import android.telephony.SmsManager
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import io.github.davidepianca98.MQTTClient
import io.github.davidepianca98.mqtt.MQTTVersion
import io.github.davidepianca98.mqtt.Subscription
import io.github.davidepianca98.mqtt.packets.Qos
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.net.ServerSocket
import java.net.Socket
import java.nio.file.Files
import java.time.Duration
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.LinkedBlockingQueue
import kotlin.concurrent.thread

/** Internet setup by SMS, then internet mode against a mosquitto on 127.0.0.1. */
class InternetModeTest : AppTestBase() {
    /**
     * Started before and stopped after every test, so each test gets an empty broker on a new
     * port.
     */
    @get:Rule
    val broker = Broker()

    @Test
    fun settingsFetchServerAndInternetCredentials() {
        setUpInternet(PASSWORD)
        val device = storedDevices().single()
        // The server reply used dashes, which come back as the dotted domain.
        assertEquals(listOf("127.0.0.1", "${broker.port}", USER, PASSWORD, SERIAL),
            listOf(device.ServerDomain, device.ServerPort, device.MqttUsername, device.MqttPassword, device.Serial))
    }

    @Test
    fun modeButtonRunsTheDeviceOverMqtt() {
        setUpInternet(PASSWORD)
        val device = DeviceStandIn(broker.port)
        tapModeButton()
        advanceUntil { lastToast() == "اتصال اینترنت برقرار شد!" }
        assertEquals(1L, storedDevices().single().Mode)
        waitForText("Internet")
        // Two connections are open: the app's and DeviceStandIn's.
        assertEquals(2, broker.clients())

        tapCreditTile()
        tap("بلی")
        // Busy is set as soon as the request is confirmed, before any answer arrives.
        assertEquals(13L, storedDevices().single().Busy)
        // peek reads the oldest received command, so this waits for the first command the device
        // saw to be cred.
        advanceUntil { device.commands.peek() == "cred" }
        device.publish("$SERIAL/cred", "60000".toByteArray())
        advanceUntil { lastToast() == " میزان اعتبار سیم کارت  60000 ریال است. " }
        // The answer stores the credit and clears Busy back to 0.
        assertEquals("60000" to 0L, storedDevices().single().let { it.SimCredit to it.Busy })
        device.publish("$SERIAL/alarm", byteArrayOf(8))
        advanceUntil { lastToast() == "هشدار! خطر سرقت" }

        tapCreditTile()
        tap("بلی")
        // With no reply on the topic, the app reports that no answer arrived.
        advanceUntil { lastToast() == "پاسخی از سرور دریافت نشد!" }

        tapModeButton()
        assertEquals(0L, storedDevices().single().Mode)
        waitForText("SMS")
        // Leaving internet mode drops the app's connection; DeviceStandIn's connection remains.
        assertEquals(1, broker.clients())
        device.close()
    }

    @Test
    fun leavingTheDevicePageBeforeTheAnswerKeepsTheAppRunning() {
        setUpInternet(PASSWORD)
        tapModeButton()
        advanceUntil { lastToast() == "اتصال اینترنت برقرار شد!" }
        tapCreditTile()
        tap("بلی")
        rule.onNodeWithContentDescription("Vortex Logo").performClick()
        // Sixteen seconds of looper time run whatever the page left scheduled after it is gone,
        // and the list must still appear.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16))
        waitForText(PLUS)
    }

    @Test
    fun wrongPasswordShowsTheNotAuthorizedToast() {
        // The broker accepts only PASSWORD for the app's account, so this password is refused.
        setUpInternet("wrong")
        tapModeButton()
        advanceUntil { lastToast() == "اطلاعات اینترنتی معتبر نمی باشد!" }
    }

    /** An active device fetches its server, then its MQTT credentials, by SMS. */
    private fun setUpInternet(password: String) {
        addDevice()
        tap(PENCIL)
        rule.onAllNodes(hasSetTextAction())[1].performTextReplacement(PHONE)
        tap("ذخیره")
        rule.waitUntil(5000) { storedDevices().single().Phone == PHONE }
        tap(SELECT)
        // The reply arrives from +PHONE while PHONE is stored; the wait checks that it still marks
        // the device active.
        deliverSms("+$PHONE", "dev.4 gc.00000 g.1403/10/05 v.1-9-1-12")
        rule.waitUntil(5000) { storedDevices().single().Active == 1L }
        tap("تنظیمات")
        tap("اطلاعات سرور")
        tap("بلی")
        assertEquals("1.SERVER", lastSms())
        deliverSms("+$PHONE", "server.127-0-0-1.${broker.port}")
        rule.waitUntil(5000) { storedDevices().single().ServerPort == "${broker.port}" }
        tap("تنظیمات")
        tap("اینترنت")
        tap("بلی")
        assertEquals("1.pass", lastSms())
        // The reply packs the user, password and serial, separated by dots.
        deliverSms("+$PHONE", "pass.$USER.$password.$SERIAL")
        rule.waitUntil(5000) { storedDevices().single().MqttPassword == password }
    }

    /**
     * Fails unless the text went to the device's phone.
     */
    private fun lastSms() = shadowOf(SmsManager.getDefault()).lastSentTextMessageParams
        .also { assertEquals(PHONE, it.destinationAddress) }.text

    /** The mode button, first in the title bar beside the logo: its caption and glyph are empty. */
    private fun tapModeButton() {
        rule.onAllNodes(hasClickAction() and hasText("") and hasAnySibling(hasContentDescription("Vortex Logo"))).onFirst().performClick()
        rule.waitForIdle()
    }

    /** The SIM credit tile's refresh glyph, the last one on the device page. */
    private fun tapCreditTile() {
        rule.onAllNodesWithText("\uf021").onLast().performClick()
        rule.waitForIdle()
    }

    /** Lets the app's MQTT loop (a step every 2 s of main-looper time) run until [done]. */
    private fun advanceUntil(done: () -> Boolean) {
        // There is a 20 s wall-clock limit. Each round sleeps 100 ms for the broker and client
        // threads and then advances 2 s of looper time, so a result that needs three steps costs
        // about 300 ms of real time and 6 s of looper time.
        val end = System.currentTimeMillis() + 20_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out; last toast: ${lastToast()}" }
            Thread.sleep(100)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        }
    }

    /** mosquitto on a free loopback port, with the app's user and the device's user. */
    class Broker : ExternalResource() {
        /**
         * Binding port 0 lets the OS pick a free port, which is then released for mosquitto.
         */
        val port = ServerSocket(0).use { it.localPort }
        private val dir = Files.createTempDirectory("mosquitto").toFile()
        private lateinit var process: Process

        override fun before() {
            val passwd = File(dir, "passwd")
            // -c creates the file only for the first user; the second call adds to it.
            exec("mosquitto_passwd", "-c", "-b", "$passwd", PHONE, PASSWORD)
            exec("mosquitto_passwd", "-b", "$passwd", "device", "device")
            val conf = File(dir, "mosquitto.conf")
            conf.writeText("per_listener_settings true\nlistener $port 127.0.0.1\nallow_anonymous false\npassword_file $passwd\n")
            // World-readable files and a traversable directory let the broker read them whichever
            // user it runs as.
            dir.walk().forEach { it.setReadable(true, false); it.setExecutable(it.isDirectory, false) }
            // /usr/sbin/mosquitto is preferred when present, otherwise PATH is searched; the
            // output is discarded.
            process = ProcessBuilder(File("/usr/sbin/mosquitto").takeIf { it.exists() }?.path ?: "mosquitto", "-c", "$conf")
                .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start()
            // Polls up to 100 times, 50 ms apart, until the port accepts. return leaves before()
            // on the first success, and if the port never accepts, setup continues anyway.
            for (i in 1..100) runCatching { Socket("127.0.0.1", port).close(); return }.also { Thread.sleep(50) }
        }

        override fun after() {
            // waitFor makes sure the process has ended before its directory is deleted.
            process.destroy()
            process.waitFor()
            dir.deleteRecursively()
        }

        /** Open client connections to the broker, as the kernel lists them. */
        fun clients() = listOf("tcp", "tcp6").flatMap { File("/proc/net/$it").readLines().drop(1) }
            .map { it.trim().split(Regex("\\s+")) }.count { it[2].endsWith(":%04X".format(port)) && it[3] == "01" }

        /**
         * Fails the setup when a command exits with a non-zero status.
         */
        private fun exec(vararg command: String) = check(ProcessBuilder(*command).start().waitFor() == 0)
    }

    /** The device: an MQTT client that sees <serial>/commands and publishes on its topics. */
    class DeviceStandIn(port: Int) : AutoCloseable {
        /**
         * Every payload published on the commands topic is appended here, and nothing ever removes
         * it.
         */
        val commands = LinkedBlockingQueue<String>()
        private val outbox = ConcurrentLinkedQueue<Pair<String, ByteArray>>()
        @Volatile private var subscribed = false
        @Volatile private var open = true
        private lateinit var client: MQTTClient
        /**
         * The client is created and used only on this thread, and publish hands messages over
         * through outbox. subscribed and open are declared above, so both are set before the
         * thread starts.
         */
        private val loop = thread(isDaemon = true) {
            // Payloads are decoded as UTF-8 text before being queued in commands.
            client = MQTTClient(MQTTVersion.MQTT5, "127.0.0.1", port, null, clientId = "device",
                userName = "device", password = "device".toByteArray().asUByteArray(),
                onConnected = { client.subscribe(listOf(Subscription("$SERIAL/commands"))) },
                onSubscribed = { subscribed = true },
                publishReceived = { commands.add(it.payload!!.asByteArray().decodeToString()) })
            while (open) {
                // At most one queued message goes out per step, at QoS 1.
                outbox.poll()?.let { (topic, payload) -> client.publish(false, Qos.AT_LEAST_ONCE, topic, payload.asUByteArray()) }
                client.step()
            }
        }

        init {
            val end = System.currentTimeMillis() + 5000
            // The constructor blocks until the subscription is acknowledged and fails after 5 s.
            while (!subscribed) check(System.currentTimeMillis() < end).also { Thread.sleep(20) }
        }

        fun publish(topic: String, payload: ByteArray) = outbox.add(topic to payload)

        override fun close() {
            // The loop exits after its current step, and join waits for it to finish.
            open = false
            loop.join()
        }
    }

    companion object {
        const val PHONE = "989123456789"
        const val USER = "vx7"
        const val PASSWORD = "Secret7"
        const val SERIAL = "VX100"
    }
}
