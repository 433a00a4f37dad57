/*
 * One User table row; every column except the Id key is nullable.
 */
package ir.torvivio.vortex.db

data class User(
  val Id: Long,
  val Name: String?,
  val Phone: String?,
  val DeviceId: Long?,
  val Password: String?,
  val UserIndex: Long?
)
