package ir.torvivio.vortex.devices.application

import ir.torvivio.vortex.devices.data.DevicesRepository

class DevicesUseCase(private val repository: DevicesRepository) {
    fun getDevices(): List<Device> {
        return repository.getDevices()
    }

    fun activeDevice(id: Long, isActive: Boolean, isAdmin: Boolean) {
        repository.activeDevice(id, isActive, isAdmin)
    }

    fun addDevice(title: String, phone: String, version: String) {
        repository.addDevice(title, phone, version)
    }

    fun deleteDevice(id: Int) {
        repository.deleteDevice(id)
    }

    fun getLastReportDate(id: Int): String {
        return repository.getLastReportDate(id)
    }

    /**
     * Clears the active and admin flags, serial and MQTT credentials on the caller's object itself,
     * then saves them (the flags through activeDevice, which updateDevice leaves out), so the
     * passed instance reflects the change.
     */
    fun deActivateDevice(device: Device) {
        device.active = false
        device.isAdmin = false
        device.serial = ""
        device.mqttUsername = ""
        device.mqttPassword = ""

        repository.updateDevice(device = device)
        repository.activeDevice(device.id.toLong(), isActive = false, isAdmin = false)
    }

    fun updateDeviceProperties(device: Device) {
        repository.updateDevice(device)
    }
}
