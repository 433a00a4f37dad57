/*
 * Starts Koin once for the process with the shared modules plus a database singleton, then shows
 * AppScaffold inside the Koin context and VortexTheme.
 */
package ir.torvivio.vortex.android

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import ir.torvivio.vortex.android.ui.theme.VortexTheme
import ir.torvivio.vortex.db.DatabaseDriverFactory
import ir.torvivio.vortex.db.VortexDatabase
import ir.torvivio.vortex.di.sharedKoinModules
import org.koin.android.ext.koin.androidContext
import org.koin.compose.KoinContext
import org.koin.core.context.GlobalContext
import org.koin.core.context.startKoin
import org.koin.dsl.module

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // onCreate runs again whenever the activity is recreated, and startKoin fails when Koin is
        // already running. The tests call stopKoin after each case, so the next launch starts Koin
        // afresh.
        if (GlobalContext.getOrNull() == null) {
            startKoin {
                androidContext(applicationContext)
                modules(sharedKoinModules + module {
                    single { VortexDatabase(DatabaseDriverFactory(applicationContext).createDriver()) }
                })
            }
        }
        setContent { KoinContext { VortexTheme { AppScaffold(this) } } }
    }
}
