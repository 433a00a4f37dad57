/*
 * One Report table row; every column except the Id key is nullable.
 */
package ir.torvivio.vortex.db

data class Report(
  val Id: Long,
  val Date: String?,
  val Message: String?,
  val Type: Long?,
  val DeviceId: Long?
)
