/*
 * Passes each report operation straight to ReportDataSource with no caching, validation or
 * transformation, so callers get exactly the data source's results and exceptions.
 */
package ir.torvivio.vortex.reports.data

import ir.torvivio.vortex.reports.application.ReportRaw

class ReportRepository(private val dataSource: ReportDataSource) {
    fun getAllDeviceReports(id: Long): List<ReportRaw> {
        return dataSource.getAllDeviceReports(id)
    }

    fun getLastDeviceReport(id: Long): ReportRaw? {
        return dataSource.getLastDeviceReport(id)
    }

    fun clearAllDeviceReports(id: Long) {
        dataSource.clearAllDeviceReports(id)
    }

    fun addReport(reportRaw: ReportRaw) {
        dataSource.addReport(reportRaw)
    }
}
