/*
 * Builds the Android SQLite driver for the Vortex.db file, passing the schema so that a new
 * database file gets its tables.
 */
package ir.torvivio.vortex.db

import android.content.Context
import app.cash.sqldelight.db.SqlDriver
import app.cash.sqldelight.driver.android.AndroidSqliteDriver

class DatabaseDriverFactory(private val context: Context) {
    fun createDriver(): SqlDriver {
        return AndroidSqliteDriver(VortexDatabase.Schema, context, "Vortex.db")
    }
}
