/*
 * Holds one device report; only date is reassignable after construction.
 */
package ir.torvivio.vortex.reports.application

data class ReportRaw(
    val id: Int,
    val deviceId: Int,
    var date: String,
    val message: String,
    val type: Short
)
