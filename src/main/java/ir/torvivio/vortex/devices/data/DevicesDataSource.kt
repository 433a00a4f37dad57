/*
 * Moves Device objects in and out of the devices table through the generated queries, and each
 * call runs one statement synchronously on the caller's thread. Booleans are stored as 0/1 Longs
 * and ids as Longs, so reads compare with 1L and writes go through toLong.
 */
package ir.torvivio.vortex.devices.data

import ir.torvivio.vortex.db.VortexDatabase
import ir.torvivio.vortex.devices.application.Device

class DevicesDataSource(private val db: VortexDatabase) {
    fun getAllDevices(): List<Device> {
        // Absent columns read as the schema's defaults; 0/1 columns become Booleans.
        return db.vortexDatabaseQueries.selectAllDevices().executeAsList().map {
            // Any flag value other than 1, null included, reads as false, so a stored 2 is false.
            // Missing text becomes an empty string, except SimCredit and BatteryValue, which
            // become "0"; a missing Mode or Busy becomes 0.
            Device(
                id = it.Id.toInt(),
                title = it.Title ?: "",
                phone = it.Phone ?: "",
                serial = it.Serial ?: "",
                maintenanceMode = it.MaintenanceMode == 1L,
                alarm = it.Alarm == 1L,
                alarmStatus = it.AlarmStatus == 1L,
                guarantee = it.Guarantee ?: "",
                active = it.Active == 1L,
                isAdmin = it.IsAdmin == 1L,
                relay1Status = it.Relay1Status == 1L,
                relay2Status = it.Relay2Status == 1L,
                lowSimCredit = it.LowSimCredit == 1L,
                simCredit = it.SimCredit ?: "0",
                batteryValue = it.BatteryValue ?: "0",
                lowBattery = it.LowBattery == 1L,
                powerStatus = it.PowerStatus == 1L,
                temperature = it.Temperature ?: "",
                furnaceStatus = it.FurnaceStatus == 1L,
                fluidStatus = it.FluidStatus == 1L,
                theftStatus = it.TheftStatus == 1L,
                pumpStatus = it.PumpStatus == 1L,
                networkStatus = it.NetworkStatus == 1L,
                doorStatus = it.Doorstatus == 1L,
                zone1Status = it.Zone1Status == 1L,
                zone2Status = it.Zone2Status == 1L,
                simCreditDate = it.SimCreditDate ?: 0,
                batteryValueDate = it.BatteryValueDate ?: 0,
                zone1StatusDate = it.Zone1StatusDate ?: 0,
                zone2StatusDate = it.Zone2StatusDate ?: 0,
                furnaceStatusDate = it.FurnaceStatusDate ?: 0,
                fluidStatusDate = it.FluidStatusDate ?: 0,
                pumpStatusDate = it.PumpStatusDate ?: 0,
                doorStatusDate = it.DoorStatusDate ?: 0,
                mqttUsername = it.MqttUsername ?: "",
                mqttPassword = it.MqttPassword ?: "",
                mode = (it.Mode ?: 0).toInt(),
                remote1 = it.Remote1 == 1L,
                remote2 = it.Remote2 == 1L,
                busy = (it.Busy ?: 0).toInt(),
                mqttLastDate = it.MqttLastDate ?: 0,
                criticalSimCredit = it.CriticalSimCredit == 1L,
                serverDomain = it.ServerDomain ?: "",
                serverPort = it.ServerPort ?: "",
                version = it.Version ?: "",
                needUpgrade = it.NeedUpgrade == 1L,
                temperatureDate = it.TemperatureDate ?: 0,
            )
        }
    }

    /**
     * Only title, phone and version are passed; every other column is left to the insert
     * statement.
     */
    fun addDevice(title: String, phone: String, version: String) {
        db.vortexDatabaseQueries.insertDevice(title, phone, version)
    }

    fun deleteDevice(id: Int) {
        db.vortexDatabaseQueries.deleteDevice(id.toLong())
    }

    /**
     * executeAsOne expects exactly one row; a null MAX column comes back as an empty string rather
     * than null.
     */
    fun getLastReportDate(id: Int): String {
        return db.vortexDatabaseQueries.getLastReportDate(id.toLong()).executeAsOne().MAX ?: ""
    }

    fun updateDevice(device: Device) {
        with(device) {
            // Arguments are positional and must follow the query's parameter order, with id last.
            // active and isAdmin are not passed, so saving a Device never changes them; only
            // activeDevice does.
            db.vortexDatabaseQueries.updateDevice(
                title, phone, serial, maintenanceMode.toLong(), alarm.toLong(), alarmStatus.toLong(), guarantee,
                relay1Status.toLong(), relay2Status.toLong(), lowSimCredit.toLong(), simCredit, batteryValue,
                lowBattery.toLong(), powerStatus.toLong(), temperature, furnaceStatus.toLong(), fluidStatus.toLong(),
                theftStatus.toLong(), pumpStatus.toLong(), networkStatus.toLong(), doorStatus.toLong(),
                zone1Status.toLong(), zone2Status.toLong(), simCreditDate, batteryValueDate, zone1StatusDate,
                zone2StatusDate, furnaceStatusDate, fluidStatusDate, pumpStatusDate, doorStatusDate, mqttUsername,
                mqttPassword, mode.toLong(), remote1.toLong(), remote2.toLong(), busy.toLong(), mqttLastDate,
                criticalSimCredit.toLong(), serverDomain, serverPort, version, needUpgrade.toLong(), temperatureDate,
                id.toLong()
            )
        }
    }

    /**
     * The order is the active flag, the admin flag, then the id; the tests call the generated
     * query directly with the same order.
     */
    fun activeDevice(id: Long, isActive: Boolean, isAdmin: Boolean) {
        db.vortexDatabaseQueries.activeDevice(isActive.toLong(), isAdmin.toLong(), id)
    }

    /**
     * true becomes 1 and false becomes 0, the inverse of the == 1L reads in getAllDevices.
     */
    private fun Boolean.toLong(): Long = if (this) 1 else 0
}
