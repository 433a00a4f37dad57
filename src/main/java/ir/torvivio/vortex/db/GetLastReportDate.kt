/*
 * Result row with one nullable text column named MAX.
 */
package ir.torvivio.vortex.db

data class GetLastReportDate(
  val MAX: String?
)
