/*
 * Declares the database entry point, which exposes the generated queries and transactions. Both
 * invoke and Schema delegate to internal extensions on this interface's KClass, and those
 * extensions return the private implementation.
 */
package ir.torvivio.vortex.db

import app.cash.sqldelight.Transacter
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlDriver
import app.cash.sqldelight.db.SqlSchema
import ir.torvivio.vortex.db.shared.newInstance
import ir.torvivio.vortex.db.shared.schema

public interface VortexDatabase : Transacter {
  public val vortexDatabaseQueries: VortexDatabaseQueries
  
  
  public companion object {
    public operator fun invoke(driver: SqlDriver): VortexDatabase = VortexDatabase::class.newInstance(driver)
    public val Schema: SqlSchema<QueryResult.Value<Unit>>
      get() = VortexDatabase::class.schema
  }
}
