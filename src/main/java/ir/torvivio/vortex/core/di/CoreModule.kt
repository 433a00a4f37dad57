package ir.torvivio.vortex.core.di

import ir.torvivio.vortex.core.presentation.CoreViewModel
import org.koin.dsl.module

val coreModule = module {
    // One shared CoreViewModel, with all three constructor arguments resolved by Koin.
    single { CoreViewModel(get(), get(), get()) }
}
