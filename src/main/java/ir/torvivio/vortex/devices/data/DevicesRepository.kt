/*
 * Passes every device operation straight through to DevicesDataSource with unchanged arguments and
 * results, giving DevicesUseCase one layer to call; it keeps no state of its own.
 */
package ir.torvivio.vortex.devices.data

import ir.torvivio.vortex.devices.application.Device

class DevicesRepository(private val dataSource: DevicesDataSource) {
    fun getDevices(): List<Device> {
        return dataSource.getAllDevices()
    }

    fun addDevice(title: String, phone: String, version: String) {
        dataSource.addDevice(title, phone, version)
    }

    fun deleteDevice(id: Int) {
        dataSource.deleteDevice(id)
    }

    fun getLastReportDate(id: Int): String {
        return dataSource.getLastReportDate(id)
    }

    fun updateDevice(device: Device) {
        dataSource.updateDevice(device)
    }

    /**
     * The id arrives as a Long here, while deleteDevice and getLastReportDate take an Int.
     */
    fun activeDevice(id: Long, isActive: Boolean, isAdmin: Boolean) {
        dataSource.activeDevice(id, isActive, isAdmin)
    }
}
