/*
 * Supplies the concrete database behind the VortexDatabase interface. Each new instance passes its
 * driver both to TransacterImpl and to its VortexDatabaseQueries, so queries and transactions use
 * the same driver. The shared schema object, at version 1, creates the Device, User and Report
 * tables; its migrate step runs no statements.
 */
package ir.torvivio.vortex.db.shared

import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.AfterVersion
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlDriver
import app.cash.sqldelight.db.SqlSchema
import ir.torvivio.vortex.db.VortexDatabase
import ir.torvivio.vortex.db.VortexDatabaseQueries
import kotlin.reflect.KClass

internal val KClass<VortexDatabase>.schema: SqlSchema<QueryResult.Value<Unit>>
  get() = VortexDatabaseImpl.Schema

/**
 * Each call wraps the given driver in a new implementation; nothing is cached.
 */
internal fun KClass<VortexDatabase>.newInstance(driver: SqlDriver): VortexDatabase = VortexDatabaseImpl(driver)

private class VortexDatabaseImpl(
  driver: SqlDriver
) : TransacterImpl(driver),
    VortexDatabase {
  public override val vortexDatabaseQueries: VortexDatabaseQueries = VortexDatabaseQueries(driver)
  
  // Singleton schema; the driver checks the stored version against this one to choose between
  // calling create and calling migrate.
  public object Schema : SqlSchema<QueryResult.Value<Unit>> {
    public override val version: Long
      get() = 1
    
    public override fun create(driver: SqlDriver): QueryResult.Value<Unit> {
      // The three tables are created in order with no bound parameters, and trimMargin strips each
      // leading bar. Every INTEGER column except Id defaults to 0. A plain insert that repeats a
      // non-null Device Phone fails.
      driver.execute(null, """
          |CREATE TABLE  Device (
          |Id Integer PRIMARY KEY AUTOINCREMENT,Title Text,Phone Text UNIQUE,Serial Text DEFAULT '',
          |MaintenanceMode INTEGER DEFAULT 0,Alarm INTEGER DEFAULT 0,AlarmStatus INTEGER DEFAULT 0,
          |Guarantee Text  DEFAULT '',Active INTEGER DEFAULT 0,IsAdmin INTEGER DEFAULT 0,Relay1Status INTEGER DEFAULT 0,
          |Relay2Status INTEGER DEFAULT 0,LowSimCredit INTEGER DEFAULT 0,SimCredit Text  DEFAULT '0',BatteryValue Text  DEFAULT '0',
          |LowBattery INTEGER DEFAULT 0,PowerStatus INTEGER DEFAULT 0,Temperature Text  DEFAULT '',
          |FurnaceStatus INTEGER DEFAULT 0,FluidStatus INTEGER DEFAULT 0,TheftStatus INTEGER DEFAULT 0,
          |PumpStatus INTEGER DEFAULT 0,NetworkStatus INTEGER DEFAULT 0,Doorstatus INTEGER DEFAULT 0
          |,Zone1Status INTEGER DEFAULT 0,Zone2Status INTEGER DEFAULT 0,SimCreditDate INTEGER  DEFAULT 0,
          |BatteryValueDate INTEGER  DEFAULT 0,Zone1StatusDate INTEGER  DEFAULT 0,
          |Zone2StatusDate INTEGER  DEFAULT 0,FurnaceStatusDate INTEGER  DEFAULT 0,
          |FluidStatusDate INTEGER  DEFAULT 0,PumpStatusDate INTEGER  DEFAULT 0,
          |DoorStatusDate INTEGER  DEFAULT 0,MqttUsername Text  DEFAULT '',MqttPassword Text  DEFAULT '',
          |Mode INTEGER  DEFAULT 0,Remote1 INTEGER DEFAULT 0,Remote2 INTEGER DEFAULT 0,Busy INTEGER DEFAULT 0,
          |MqttLastDate INTEGER DEFAULT 0,CriticalSimCredit INTEGER DEFAULT 0,ServerDomain Text,ServerPort Text,Version Text,
          |NeedUpgrade INTEGER  DEFAULT 0,TemperatureDate INTEGER  DEFAULT 0
          |)
          """.trimMargin(), 0)
      // ON CONFLICT REPLACE makes an insert that repeats an existing Phone and DeviceId pair
      // delete the old row and store the new one under a fresh Id. A null in either column never
      // conflicts.
      driver.execute(null, """
          |CREATE TABLE User (
          |Id INTEGER PRIMARY KEY AUTOINCREMENT,Name Text,Phone Text,DeviceId Integer,Password Text,
          |UserIndex Integer,UNIQUE(Phone, DeviceId) ON CONFLICT REPLACE
          |)
          """.trimMargin(), 0)
      // DeviceId here is a plain integer with no foreign key, so Report rows are not tied to
      // Device rows.
      driver.execute(null, """
          |CREATE TABLE Report(
          |Id INTEGER PRIMARY KEY AUTOINCREMENT,Date Text,Message Text,Type Integer,DeviceId Integer
          |)
          """.trimMargin(), 0)
      return QueryResult.Unit
    }
    
    // Runs no statements for any version pair and never invokes the callbacks.
    public override fun migrate(
      driver: SqlDriver,
      oldVersion: Long,
      newVersion: Long,
      vararg callbacks: AfterVersion,
    ): QueryResult.Value<Unit> = QueryResult.Unit
  }
}
