/*
 * Passes each user operation straight to UsersDataSource without adding any logic, so UsersUseCase
 * reaches the database only through this layer.
 */
package ir.torvivio.vortex.users.data

import ir.torvivio.vortex.users.application.UserRaw

class UsersRepository(
    private val dataSource: UsersDataSource
){
    fun getDeviceUsers(id: Long): List<UserRaw>{
        return dataSource.getDeviceUsers(id)
    }

    fun addUser(userRaw: UserRaw) {
        return dataSource.addUser(userRaw)
    }

    fun updateUser(userRaw: UserRaw) {
        return dataSource.updateUser(userRaw)
    }

    fun removeUser(id: Int) {
        return dataSource.removeUser(id)
    }

    fun clearDeviceUsers(id: Long) {
        return dataSource.clearDeviceUsers(id)
    }
}
