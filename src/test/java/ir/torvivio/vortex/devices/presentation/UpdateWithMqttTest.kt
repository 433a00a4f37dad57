/*
 * Exercises updateWithMqtt directly against a fresh in-memory database. The test adds one device
 * through DevicesUseCase, then passes that Device object with a topic, a payload and the time
 * "1000". It checks both the mutated object and the row read back with stored(). The returned
 * string is the text the app would show, and it is empty when there is nothing to show. The last
 * test does the same for a user-slot topic through UsersViewModel, which must load the device's
 * users before and after the message.
 */
package ir.torvivio.vortex.devices.presentation

import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import app.cash.sqldelight.driver.android.AndroidSqliteDriver
import ir.torvivio.vortex.core.presentation.CoreViewModel
import ir.torvivio.vortex.db.VortexDatabase
import ir.torvivio.vortex.devices.application.Device
import ir.torvivio.vortex.devices.application.DevicesUseCase
import ir.torvivio.vortex.devices.data.DevicesDataSource
import ir.torvivio.vortex.devices.data.DevicesRepository
import ir.torvivio.vortex.users.application.UserRaw
import ir.torvivio.vortex.users.application.UsersUseCase
import ir.torvivio.vortex.users.data.UsersDataSource
import ir.torvivio.vortex.users.data.UsersRepository
import ir.torvivio.vortex.users.presentation.UsersViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

/** DevicesViewModel.updateWithMqtt (and UsersViewModel's for user slots): what a message on <serial>/<topic> does. */
@RunWith(AndroidJUnit4::class)
class UpdateWithMqttTest {
    /**
     * A null database name gives an in-memory SQLite database, so every test starts empty.
     */
    private val database = VortexDatabase(AndroidSqliteDriver(VortexDatabase.Schema, ApplicationProvider.getApplicationContext(), null))
    private val useCase = DevicesUseCase(DevicesRepository(DevicesDataSource(database)))
    private val viewModel = DevicesViewModel(useCase)
    private val device: Device = useCase.run { addDevice("", "989123456789", "1.9.1.12"); getDevices().single() }

    private fun update(topic: String, payload: String) = viewModel.updateWithMqtt(device, topic, payload, "1000")
    private fun stored() = useCase.getDevices().single()

    @Test
    fun modeSetsTheftAndMaintenanceAndIsStored() {
        device.busy = 13
        // Mode 1 sets theft and clears maintenance and busy, and it sets mqttLastDate from the
        // time argument. Mode 3 flips the theft and maintenance pair.
        update("mode", "1")
        assertEquals(listOf(true, false, 0, 1000L), device.run { listOf(theftStatus, maintenanceMode, busy, mqttLastDate) })
        update("mode", "3")
        assertEquals(false to true, device.theftStatus to device.maintenanceMode)
        assertEquals(device, stored())
    }

    @Test
    fun creditClearsCriticalFrom3000AndLowFrom5000() {
        device.lowSimCredit = true
        device.criticalSimCredit = true
        // The thresholds are inclusive: 2999 keeps both flags, 3000 clears critical and 5000
        // clears low. A payload that is not a number returns an exception text.
        assertEquals(" میزان اعتبار سیم کارت  2999 ریال است. ", update("cred", "2999"))
        assertEquals(true to true, device.lowSimCredit to device.criticalSimCredit)
        update("cred", "3000")
        assertEquals(true to false, device.lowSimCredit to device.criticalSimCredit)
        update("cred", "5000")
        assertEquals(false to false, device.lowSimCredit to device.criticalSimCredit)
        assertEquals(device, stored())
        assertTrue(update("cred", "none").startsWith("Vortex Exception: "))
    }

    @Test
    fun alarmsSetTheirFlagAndReturnTheirText() {
        // Alarm 1 changes nothing and returns no text until the device is admin.
        assertEquals("", update("alarm", "1"))
        assertEquals(false, device.lowSimCredit)
        device.isAdmin = true
        assertEquals("هشدار اعتبار سیم کارت کمتر از 5000 تومان است!", update("alarm", "1"))
        assertEquals(true, device.lowSimCredit)
        assertEquals("هشدار! خطر سرقت", update("alarm", "8"))
        assertEquals(true, device.alarmStatus)
        assertEquals(true to true, stored().run { alarmStatus to lowSimCredit })
        // Alarm 22 clears the low-credit flag and returns no text.
        assertEquals("", update("alarm", "22"))
        assertEquals(false, device.lowSimCredit)
        // Active and admin are stored first, so the reset by alarm 19 has them to clear in the
        // row.
        useCase.activeDevice(device.id.toLong(), isActive = true, isAdmin = true)
        device.active = true
        device.serial = "VX100"
        assertEquals("دستگاه ریست شد", update("alarm", "19"))
        assertEquals(Triple(false, false, ""), stored().run { Triple(active, isAdmin, serial) })
    }

    @Test
    fun errorsClearBusyAndReturnTheirText() {
        device.busy = 13
        // busy is stored too, so its clearing by the error shows in the row read back.
        useCase.updateDeviceProperties(device)
        assertEquals("دستور ارسالی اشتباه است", update("error", "2"))
        assertEquals(0 to 1000L, stored().run { busy to mqttLastDate })
        // An unknown error code is returned as it is.
        assertEquals("99", update("error", "99"))
    }

    @Test
    fun aUserSlotPhoneReplacesTheStoredPhone() {
        val usersUseCase = UsersUseCase(UsersRepository(UsersDataSource(database)))
        val users = UsersViewModel(usersUseCase)
        usersUseCase.addUser(UserRaw(0, device.id, "Ali", "989121111111", 1))
        users.getDeviceUsers(device.id)
        users.updateWithMqtt(device, CoreViewModel.vortexStrings.mqtt_topic_user_1_phone.value, "989129999999", "1000")
        users.getDeviceUsers(device.id)
        assertEquals(listOf(Triple("Ali", "989129999999", 1)), users.users.value.map { Triple(it.name, it.phone, it.userIndex) })
    }
}
