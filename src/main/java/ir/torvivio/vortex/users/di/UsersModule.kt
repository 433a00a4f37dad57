/*
 * Registers the users stack in Koin as singletons, with get() supplying each constructor
 * dependency in turn: database to data source, repository, use case and view model.
 */
package ir.torvivio.vortex.users.di

import ir.torvivio.vortex.users.application.UsersUseCase
import ir.torvivio.vortex.users.data.UsersDataSource
import ir.torvivio.vortex.users.data.UsersRepository
import ir.torvivio.vortex.users.presentation.UsersViewModel
import org.koin.dsl.module

val usersModule = module {
    single { UsersDataSource(get()) }
    single { UsersRepository(get()) }
    single { UsersUseCase(get()) }
    single { UsersViewModel(get()) }
}
