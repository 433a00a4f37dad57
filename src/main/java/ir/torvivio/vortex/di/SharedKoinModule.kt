/*
 * Gathers the feature modules and the core module into one list so they can be loaded together.
 */
package ir.torvivio.vortex.di

import ir.torvivio.vortex.core.di.coreModule
import ir.torvivio.vortex.devices.di.devicesModule
import ir.torvivio.vortex.reports.di.reportModule
import ir.torvivio.vortex.users.di.usersModule

val sharedKoinModules = listOf(
    devicesModule,
    usersModule,
    reportModule,
    coreModule
)
