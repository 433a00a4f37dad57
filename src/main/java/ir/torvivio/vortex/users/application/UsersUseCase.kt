/*
 * Gives callers device-user operations and forwards each one to the repository. Int device ids are
 * widened to Long here, and removal passes on only the user's id.
 */
package ir.torvivio.vortex.users.application

import ir.torvivio.vortex.users.data.UsersRepository

class UsersUseCase(
    private val repository: UsersRepository
) {
    fun getDeviceUsers(id: Int): List<UserRaw> {
        return repository.getDeviceUsers(id.toLong())
    }

    fun addUser(userRaw: UserRaw) {
        repository.addUser(userRaw)
    }

    fun removeUser(userRaw: UserRaw) {
        repository.removeUser(userRaw.id)
    }

    fun updateUser(userRaw: UserRaw) {
        repository.updateUser(userRaw)
    }

    fun clearDeviceUsers(id: Int) {
        repository.clearDeviceUsers(id.toLong())
    }
}
