/*
 * Reads and writes device users through VortexDatabase's queries, converting between UserRaw's Int
 * fields and the Long, nullable columns those queries use. Reads turn each row into a UserRaw
 * through mapToUser, while writes pass fields by position to the insert, update, delete and clear
 * queries.
 */
package ir.torvivio.vortex.users.data

import ir.torvivio.vortex.db.VortexDatabase
import ir.torvivio.vortex.users.application.UserRaw

class UsersDataSource(
    private val database: VortexDatabase
){
    fun getDeviceUsers(id: Long): List<UserRaw>{
        // executeAsList runs the query immediately and returns every matching row.
        return database.vortexDatabaseQueries.selectDeviceUsers(id).executeAsList().map {
            mapToUser(
                it.Id,it.DeviceId,it.Name,it.Phone,it.UserIndex,it.Password
            )
        }
    }

    fun addUser(userRaw: UserRaw) {
        return database.vortexDatabaseQueries.insertUser(
            userRaw.name,
            userRaw.phone,
            userRaw.deviceId.toLong(),
            userRaw.userIndex.toLong(),
            ""
        )
    }

    fun updateUser(userRaw: UserRaw) {
        // Only the name and password are written, matched by id, so the phone, device and index
        // keep their stored values.
        return database.vortexDatabaseQueries.updateUser(userRaw.name, userRaw.password, userRaw.id.toLong())
    }

    fun removeUser(id: Int) {
        return database.vortexDatabaseQueries.deleteUser(id.toLong())
    }

    fun clearDeviceUsers(id: Long) {
        return database.vortexDatabaseQueries.clearDeviceUsers(id)
    }

    private fun mapToUser(
        id: Long,
        deviceId: Long?,
        name: String?,
        phone: String?,
        userIndex: Long?,
        password: String?
    ): UserRaw {
        // Each !! throws NullPointerException on a null column, and toInt keeps only the low 32
        // bits of a Long.
        return UserRaw(
            id = id.toInt(),
            deviceId = deviceId!!.toInt(),
            name = name!!,
            phone = phone!!,
            userIndex = userIndex!!.toInt(),
            password = password!!
        )
    }
}
