/*
 * Registers the devices feature with Koin as singletons, building DevicesDataSource from a
 * VortexDatabase, then the repository, use case and view model, each resolving its dependency by
 * type through get(), so their declaration order does not matter.
 */
package ir.torvivio.vortex.devices.di

import ir.torvivio.vortex.db.VortexDatabase
import ir.torvivio.vortex.devices.application.DevicesUseCase
import ir.torvivio.vortex.devices.data.DevicesDataSource
import ir.torvivio.vortex.devices.data.DevicesRepository
import ir.torvivio.vortex.devices.presentation.DevicesViewModel
import org.koin.dsl.module

val devicesModule = module {
    single<DevicesUseCase> {
        DevicesUseCase(repository = get())
    }

    single<DevicesViewModel> {
        DevicesViewModel(useCase = get())
    }

    single<DevicesDataSource> {
        DevicesDataSource(db = get<VortexDatabase>())
    }

    single<DevicesRepository> {
        DevicesRepository(dataSource = get())
    }
}
