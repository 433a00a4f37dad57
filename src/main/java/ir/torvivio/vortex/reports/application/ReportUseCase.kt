/*
 * Exposes device report operations to callers by forwarding each call unchanged to
 * ReportRepository, which in turn delegates to ReportDataSource.
 */
package ir.torvivio.vortex.reports.application

import ir.torvivio.vortex.reports.data.ReportRepository

/**
 * Ids arrive here as Long while ReportRaw stores them as Int.
 */
class ReportUseCase(private val repository: ReportRepository){
    fun getAllDeviceReports(id: Long): List<ReportRaw> {
        return repository.getAllDeviceReports(id)
    }

    fun getLastDeviceReport(id: Long): ReportRaw? {
        return repository.getLastDeviceReport(id)
    }

    fun clearAllDeviceReports(id: Long) {
        repository.clearAllDeviceReports(id)
    }

    fun addReport(reportRaw: ReportRaw) {
        repository.addReport(reportRaw)
    }
}
