/*
 * Mutable record of one device user; the password is optional when constructed.
 */
package ir.torvivio.vortex.users.application

data class UserRaw(
    var id: Int,
    var deviceId: Int,
    var name: String,
    var phone: String,
    var userIndex: Int,
    var password: String = ""
)
