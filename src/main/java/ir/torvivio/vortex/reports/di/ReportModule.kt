/*
 * Registers the report layers with Koin as singletons, each built on first request from the layer
 * below, so every injector shares one ReportViewModel instance.
 */
package ir.torvivio.vortex.reports.di

import ir.torvivio.vortex.db.VortexDatabase
import ir.torvivio.vortex.reports.application.ReportUseCase
import ir.torvivio.vortex.reports.data.ReportDataSource
import ir.torvivio.vortex.reports.data.ReportRepository
import ir.torvivio.vortex.reports.presentation.ReportViewModel
import org.koin.dsl.module

val reportModule = module {
    single { ReportDataSource(get<VortexDatabase>()) }
    single { ReportRepository(get<ReportDataSource>()) }
    single { ReportUseCase(get<ReportRepository>()) }
    single { ReportViewModel(get<ReportUseCase>()) }
}
