/*
 * Reads and writes device reports through the VortexDatabase queries and turns each query row into
 * a ReportRaw via mapToReport. Writes store the date string as given, while reads replace it with
 * the calendar's text after updateDate.
 */
package ir.torvivio.vortex.reports.data

import ir.torvivio.vortex.db.VortexDatabase
import ir.torvivio.vortex.helpers.JalaliCalendar
import ir.torvivio.vortex.reports.application.ReportRaw

class ReportDataSource(private val database: VortexDatabase) {
    /**
     * Shared by every read; each mapToReport call overwrites its state before formatting.
     */
    val calendar = JalaliCalendar("")

    fun addReport(reportRaw: ReportRaw) {
        database.vortexDatabaseQueries.insertReport(
            reportRaw.deviceId.toLong(),
            reportRaw.message,
            reportRaw.date,
            reportRaw.type.toLong()
        )
    }

    fun getAllDeviceReports(deviceId: Long): List<ReportRaw> {
        // The !! assertions throw NullPointerException if a row has a null date, message, type or
        // device id.
        return database.vortexDatabaseQueries.selectAllDeviceReports(deviceId).executeAsList().map {
            mapToReport(
                it.Id,
                it.Date!!,
                it.Message!!,
                it.Type!!,
                it.DeviceId!!
            )
        }
    }

    fun getLastDeviceReport(deviceId: Long): ReportRaw? {
        // Yields null when the query returns no rows; with several rows only the first is kept.
        return database.vortexDatabaseQueries.getLastDeviceReport(deviceId).executeAsList()
            .map {
                mapToReport(
                    it.Id,
                    it.Date!!,
                    it.Message!!,
                    it.Type!!,
                    it.DeviceId!!
                )
            }.firstOrNull()
    }

    fun clearAllDeviceReports(deviceId: Long) {
        database.vortexDatabaseQueries.clearDeviceReports(deviceId)
    }

    private fun mapToReport(
        id: Long,
        date: String,
        message: String,
        type: Long,
        deviceId: Long
    ): ReportRaw {
        // The stored date is converted to its Jalali form for display
        calendar.updateDate(date)
        // toInt and toShort keep only the low bits, so a stored type of 70000 reads back as 4464.
        return ReportRaw(
            id.toInt(),
            deviceId.toInt(),
            calendar.toString(),
            message,
            type.toShort()
        )
    }
}
