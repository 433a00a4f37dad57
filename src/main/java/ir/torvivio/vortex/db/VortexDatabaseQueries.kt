/*
 * Wraps an SQL driver with typed reads and writes over three tables: Device, User and Report. Each
 * read comes in two forms. The generic form hands every column to a caller-supplied mapper by
 * position, and the plain form passes a mapper that builds the row class. Reads return Query
 * objects, which run their SQL only when executed and register listeners under their table name.
 * Each write runs one statement through the driver and then calls notifyQueries with the name of
 * the table it changed, so queries listening on that table are told to re-run. Filters on the
 * nullable DeviceId build their SQL per call, using = for a value and IS for null.
 */
package ir.torvivio.vortex.db

import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver

/**
 * Inherits transaction support and notifyQueries from TransacterImpl. The driver passed here is
 * the one every statement and listener in this class goes through.
 */
public class VortexDatabaseQueries(
  driver: SqlDriver,
) : TransacterImpl(driver) {
  /**
   * Reads every Device row using an explicit column list, so cursor index 0 is Id and index 46 is
   * TemperatureDate, whatever the table's physical column order. The mapper's parameter order must
   * match those indices. Only Id is read with !!, so a row with a null Id would throw, while every
   * other column may arrive as null. The query registers under "Device", so any write here that
   * emits "Device" makes live observers re-read.
   */
  public fun <T : Any> selectAllDevices(mapper: (
    id: Long,
    title: String?,
    phone: String?,
    serial: String?,
    maintenanceMode: Long?,
    alarm: Long?,
    alarmStatus: Long?,
    guarantee: String?,
    active: Long?,
    isAdmin: Long?,
    relay1Status: Long?,
    relay2Status: Long?,
    lowSimCredit: Long?,
    simCredit: String?,
    batteryValue: String?,
    lowBattery: Long?,
    powerStatus: Long?,
    temperature: String?,
    furnaceStatus: Long?,
    fluidStatus: Long?,
    theftStatus: Long?,
    pumpStatus: Long?,
    networkStatus: Long?,
    doorstatus: Long?,
    zone1Status: Long?,
    zone2Status: Long?,
    simCreditDate: Long?,
    batteryValueDate: Long?,
    zone1StatusDate: Long?,
    zone2StatusDate: Long?,
    furnaceStatusDate: Long?,
    fluidStatusDate: Long?,
    pumpStatusDate: Long?,
    doorStatusDate: Long?,
    mqttUsername: String?,
    mqttPassword: String?,
    mode: Long?,
    remote1: Long?,
    remote2: Long?,
    busy: Long?,
    mqttLastDate: Long?,
    criticalSimCredit: Long?,
    serverDomain: String?,
    serverPort: String?,
    version: String?,
    needUpgrade: Long?,
    temperatureDate: Long?,
  ) -> T): Query<T> = Query(-1_839_049_537, arrayOf("Device"), driver, "VortexDatabase.sq",
      "selectAllDevices", """
  |SELECT
  |       Id ,
  |       Title,
  |       Phone ,
  |       Serial ,
  |       MaintenanceMode  ,
  |       Alarm  ,
  |       AlarmStatus  ,
  |       Guarantee  ,
  |       Active  ,
  |       IsAdmin  ,
  |       Relay1Status  ,
  |       Relay2Status  ,
  |       LowSimCredit  ,
  |       SimCredit  ,
  |       BatteryValue  ,
  |       LowBattery  ,
  |       PowerStatus  ,
  |       Temperature  ,
  |       FurnaceStatus  ,
  |       FluidStatus  ,
  |       TheftStatus  ,
  |       PumpStatus  ,
  |       NetworkStatus  ,
  |       Doorstatus,
  |       Zone1Status  ,
  |       Zone2Status  ,
  |       SimCreditDate   ,
  |       BatteryValueDate   ,
  |       Zone1StatusDate   ,
  |       Zone2StatusDate   ,
  |       FurnaceStatusDate   ,
  |       FluidStatusDate   ,
  |       PumpStatusDate   ,
  |       DoorStatusDate   ,
  |       MqttUsername  ,
  |       MqttPassword  ,
  |       Mode   ,
  |       Remote1  ,
  |       Remote2  ,
  |       Busy  ,
  |       MqttLastDate  ,
  |       CriticalSimCredit,
  |       ServerDomain,
  |       ServerPort,
  |       Version,
  |       NeedUpgrade,
  |       TemperatureDate
  |FROM Device
  """.trimMargin()) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getString(1),
      cursor.getString(2),
      cursor.getString(3),
      cursor.getLong(4),
      cursor.getLong(5),
      cursor.getLong(6),
      cursor.getString(7),
      cursor.getLong(8),
      cursor.getLong(9),
      cursor.getLong(10),
      cursor.getLong(11),
      cursor.getLong(12),
      cursor.getString(13),
      cursor.getString(14),
      cursor.getLong(15),
      cursor.getLong(16),
      cursor.getString(17),
      cursor.getLong(18),
      cursor.getLong(19),
      cursor.getLong(20),
      cursor.getLong(21),
      cursor.getLong(22),
      cursor.getLong(23),
      cursor.getLong(24),
      cursor.getLong(25),
      cursor.getLong(26),
      cursor.getLong(27),
      cursor.getLong(28),
      cursor.getLong(29),
      cursor.getLong(30),
      cursor.getLong(31),
      cursor.getLong(32),
      cursor.getLong(33),
      cursor.getString(34),
      cursor.getString(35),
      cursor.getLong(36),
      cursor.getLong(37),
      cursor.getLong(38),
      cursor.getLong(39),
      cursor.getLong(40),
      cursor.getLong(41),
      cursor.getString(42),
      cursor.getString(43),
      cursor.getString(44),
      cursor.getLong(45),
      cursor.getLong(46)
    )
  }

  /**
   * Uses the generic overload with a mapper that forwards all 47 values, in the same order, into
   * the Device constructor. Adding a column means changing the SELECT list, the cursor indices and
   * both mapper parameter lists together.
   */
  public fun selectAllDevices(): Query<Device> = selectAllDevices { id, title, phone, serial,
      maintenanceMode, alarm, alarmStatus, guarantee, active, isAdmin, relay1Status, relay2Status,
      lowSimCredit, simCredit, batteryValue, lowBattery, powerStatus, temperature, furnaceStatus,
      fluidStatus, theftStatus, pumpStatus, networkStatus, doorstatus, zone1Status, zone2Status,
      simCreditDate, batteryValueDate, zone1StatusDate, zone2StatusDate, furnaceStatusDate,
      fluidStatusDate, pumpStatusDate, doorStatusDate, mqttUsername, mqttPassword, mode, remote1,
      remote2, busy, mqttLastDate, criticalSimCredit, serverDomain, serverPort, version, needUpgrade,
      temperatureDate ->
    Device(
      id,
      title,
      phone,
      serial,
      maintenanceMode,
      alarm,
      alarmStatus,
      guarantee,
      active,
      isAdmin,
      relay1Status,
      relay2Status,
      lowSimCredit,
      simCredit,
      batteryValue,
      lowBattery,
      powerStatus,
      temperature,
      furnaceStatus,
      fluidStatus,
      theftStatus,
      pumpStatus,
      networkStatus,
      doorstatus,
      zone1Status,
      zone2Status,
      simCreditDate,
      batteryValueDate,
      zone1StatusDate,
      zone2StatusDate,
      furnaceStatusDate,
      fluidStatusDate,
      pumpStatusDate,
      doorStatusDate,
      mqttUsername,
      mqttPassword,
      mode,
      remote1,
      remote2,
      busy,
      mqttLastDate,
      criticalSimCredit,
      serverDomain,
      serverPort,
      version,
      needUpgrade,
      temperatureDate
    )
  }

  /**
   * Returns at most one device, because it matches on Id, which this class treats as a non-null
   * identifier. The cursor indices are identical to those in selectAllDevices, but
   * SelectDeviceQuery selects Device.*. Correct mapping therefore depends on the table declaring
   * its columns in the order this mapper reads them.
   */
  public fun <T : Any> selectDevice(id: Long, mapper: (
    id: Long,
    title: String?,
    phone: String?,
    serial: String?,
    maintenanceMode: Long?,
    alarm: Long?,
    alarmStatus: Long?,
    guarantee: String?,
    active: Long?,
    isAdmin: Long?,
    relay1Status: Long?,
    relay2Status: Long?,
    lowSimCredit: Long?,
    simCredit: String?,
    batteryValue: String?,
    lowBattery: Long?,
    powerStatus: Long?,
    temperature: String?,
    furnaceStatus: Long?,
    fluidStatus: Long?,
    theftStatus: Long?,
    pumpStatus: Long?,
    networkStatus: Long?,
    doorstatus: Long?,
    zone1Status: Long?,
    zone2Status: Long?,
    simCreditDate: Long?,
    batteryValueDate: Long?,
    zone1StatusDate: Long?,
    zone2StatusDate: Long?,
    furnaceStatusDate: Long?,
    fluidStatusDate: Long?,
    pumpStatusDate: Long?,
    doorStatusDate: Long?,
    mqttUsername: String?,
    mqttPassword: String?,
    mode: Long?,
    remote1: Long?,
    remote2: Long?,
    busy: Long?,
    mqttLastDate: Long?,
    criticalSimCredit: Long?,
    serverDomain: String?,
    serverPort: String?,
    version: String?,
    needUpgrade: Long?,
    temperatureDate: Long?,
  ) -> T): Query<T> = SelectDeviceQuery(id) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getString(1),
      cursor.getString(2),
      cursor.getString(3),
      cursor.getLong(4),
      cursor.getLong(5),
      cursor.getLong(6),
      cursor.getString(7),
      cursor.getLong(8),
      cursor.getLong(9),
      cursor.getLong(10),
      cursor.getLong(11),
      cursor.getLong(12),
      cursor.getString(13),
      cursor.getString(14),
      cursor.getLong(15),
      cursor.getLong(16),
      cursor.getString(17),
      cursor.getLong(18),
      cursor.getLong(19),
      cursor.getLong(20),
      cursor.getLong(21),
      cursor.getLong(22),
      cursor.getLong(23),
      cursor.getLong(24),
      cursor.getLong(25),
      cursor.getLong(26),
      cursor.getLong(27),
      cursor.getLong(28),
      cursor.getLong(29),
      cursor.getLong(30),
      cursor.getLong(31),
      cursor.getLong(32),
      cursor.getLong(33),
      cursor.getString(34),
      cursor.getString(35),
      cursor.getLong(36),
      cursor.getLong(37),
      cursor.getLong(38),
      cursor.getLong(39),
      cursor.getLong(40),
      cursor.getLong(41),
      cursor.getString(42),
      cursor.getString(43),
      cursor.getString(44),
      cursor.getLong(45),
      cursor.getLong(46)
    )
  }

  /**
   * The lambda parameter is named id_ so it does not shadow the id argument. It is passed through
   * as the Device id.
   */
  public fun selectDevice(id: Long): Query<Device> = selectDevice(id) { id_, title, phone, serial,
      maintenanceMode, alarm, alarmStatus, guarantee, active, isAdmin, relay1Status, relay2Status,
      lowSimCredit, simCredit, batteryValue, lowBattery, powerStatus, temperature, furnaceStatus,
      fluidStatus, theftStatus, pumpStatus, networkStatus, doorstatus, zone1Status, zone2Status,
      simCreditDate, batteryValueDate, zone1StatusDate, zone2StatusDate, furnaceStatusDate,
      fluidStatusDate, pumpStatusDate, doorStatusDate, mqttUsername, mqttPassword, mode, remote1,
      remote2, busy, mqttLastDate, criticalSimCredit, serverDomain, serverPort, version, needUpgrade,
      temperatureDate ->
    Device(
      id_,
      title,
      phone,
      serial,
      maintenanceMode,
      alarm,
      alarmStatus,
      guarantee,
      active,
      isAdmin,
      relay1Status,
      relay2Status,
      lowSimCredit,
      simCredit,
      batteryValue,
      lowBattery,
      powerStatus,
      temperature,
      furnaceStatus,
      fluidStatus,
      theftStatus,
      pumpStatus,
      networkStatus,
      doorstatus,
      zone1Status,
      zone2Status,
      simCreditDate,
      batteryValueDate,
      zone1StatusDate,
      zone2StatusDate,
      furnaceStatusDate,
      fluidStatusDate,
      pumpStatusDate,
      doorStatusDate,
      mqttUsername,
      mqttPassword,
      mode,
      remote1,
      remote2,
      busy,
      mqttLastDate,
      criticalSimCredit,
      serverDomain,
      serverPort,
      version,
      needUpgrade,
      temperatureDate
    )
  }

  /**
   * Always yields exactly one row, because MAX is an aggregate over a single group. With no
   * reports for the device, maxDate is null rather than the query being empty.
   */
  public fun <T : Any> getLastReportDate(deviceId: Long?, mapper: (maxDate: String?) -> T):
      Query<T> = GetLastReportDateQuery(deviceId) { cursor ->
    mapper(
      cursor.getString(0)
    )
  }

  /**
   * Wraps the single MAX(Date) value in GetLastReportDate. For a device with no reports this gives
   * GetLastReportDate(null).
   */
  public fun getLastReportDate(deviceId: Long?): Query<GetLastReportDate> =
      getLastReportDate(deviceId) { maxDate ->
    GetLastReportDate(
      maxDate
    )
  }

  /**
   * Lists users by DeviceId, with columns read by position from User.*: Id, Name, Phone, DeviceId,
   * Password, UserIndex. Passing null selects users whose DeviceId is NULL, not all users.
   */
  public fun <T : Any> selectDeviceUsers(deviceId: Long?, mapper: (
    id: Long,
    name: String?,
    phone: String?,
    deviceId: Long?,
    password: String?,
    userIndex: Long?,
  ) -> T): Query<T> = SelectDeviceUsersQuery(deviceId) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getString(1),
      cursor.getString(2),
      cursor.getLong(3),
      cursor.getString(4),
      cursor.getLong(5)
    )
  }

  /**
   * deviceId_ avoids clashing with the deviceId argument. The value comes from the row, so it
   * equals the argument except when both are null.
   */
  public fun selectDeviceUsers(deviceId: Long?): Query<User> = selectDeviceUsers(deviceId) { id,
      name, phone, deviceId_, password, userIndex ->
    User(
      id,
      name,
      phone,
      deviceId_,
      password,
      userIndex
    )
  }

  /**
   * Fetches one user by Id, using the same positional column layout as selectDeviceUsers. It
   * listens on "User", so updateUser, deleteUser, insertUser and clearDeviceUsers all cause it to
   * refresh.
   */
  public fun <T : Any> selectUser(id: Long, mapper: (
    id: Long,
    name: String?,
    phone: String?,
    deviceId: Long?,
    password: String?,
    userIndex: Long?,
  ) -> T): Query<T> = SelectUserQuery(id) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getString(1),
      cursor.getString(2),
      cursor.getLong(3),
      cursor.getString(4),
      cursor.getLong(5)
    )
  }

  /**
   * Builds a User from the six positional values. id_ is the row's Id as read from the cursor.
   */
  public fun selectUser(id: Long): Query<User> = selectUser(id) { id_, name, phone, deviceId,
      password, userIndex ->
    User(
      id_,
      name,
      phone,
      deviceId,
      password,
      userIndex
    )
  }

  /**
   * Reports are read as Id, Message, Date, DeviceId, Type from Report.*. Rows come back sorted by
   * the Date string in descending order, so the greatest Date text is first.
   */
  public fun <T : Any> selectAllDeviceReports(deviceId: Long?, mapper: (
    id: Long,
    message: String?,
    date: String?,
    deviceId: Long?,
    type: Long?,
  ) -> T): Query<T> = SelectAllDeviceReportsQuery(deviceId) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getString(1),
      cursor.getString(2),
      cursor.getLong(3),
      cursor.getLong(4)
    )
  }

  /**
   * The plain form of selectAllDeviceReports, producing Report objects in the same Date-descending
   * order.
   */
  public fun selectAllDeviceReports(deviceId: Long?): Query<Report> = selectAllDeviceReports(deviceId)
      { id, message, date, deviceId_, type ->
    Report(
      id,
      message,
      date,
      deviceId_,
      type
    )
  }

  /**
   * The SQL has no row limit, so this returns every report of the device, sorted by Id descending.
   * The report with the highest Id is the first row, for example Ids 9, 7, 3 for a device with
   * three reports.
   */
  public fun <T : Any> getLastDeviceReport(deviceId: Long?, mapper: (
    id: Long,
    message: String?,
    date: String?,
    deviceId: Long?,
    type: Long?,
  ) -> T): Query<T> = GetLastDeviceReportQuery(deviceId) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getString(1),
      cursor.getString(2),
      cursor.getLong(3),
      cursor.getLong(4)
    )
  }

  /**
   * Because the query can yield several rows, a caller wanting one Report has to take the first
   * row rather than expect a single result.
   */
  public fun getLastDeviceReport(deviceId: Long?): Query<Report> = getLastDeviceReport(deviceId) {
      id, message, date, deviceId_, type ->
    Report(
      id,
      message,
      date,
      deviceId_,
      type
    )
  }

  /**
   * Only Title, Phone and Version are supplied. Id and every other column take whatever the table
   * definition gives them, and Active and IsAdmin can later be set only through activeDevice.
   */
  public fun insertDevice(
    title: String?,
    phone: String?,
    version: String?,
  ) {
    // The statement identifier lets the driver reuse a prepared statement for this fixed SQL. The
    // final argument 3 is the parameter count, matching the three binds below.
    driver.execute(-776_145_770, """
        |INSERT INTO Device(Title ,Phone,Version)
        |VALUES(?,?,?)
        """.trimMargin(), 3) {
          bindString(0, title)
          bindString(1, phone)
          bindString(2, version)
        }
    // Emits "Device" after the insert, so selectAllDevices and SelectDeviceQuery listeners re-run
    // and see the new row.
    notifyQueries(-776_145_770) { emit ->
      emit("Device")
    }
  }

  /**
   * Removes one device by Id and notifies only "Device" listeners. User and Report queries are not
   * told of the change.
   */
  public fun deleteDevice(id: Long) {
    driver.execute(2_004_695_560, """
        |DELETE FROM Device
        |WHERE Id=?
        """.trimMargin(), 1) {
          bindLong(0, id)
        }
    notifyQueries(2_004_695_560) { emit ->
      emit("Device")
    }
  }

  /**
   * Overwrites 44 Device columns in one statement. Every argument is written, including nulls, so
   * a caller must pass the current value of any field it does not mean to change. Active and
   * IsAdmin are not in the SET list; activeDevice handles those.
   */
  public fun updateDevice(
    title: String?,
    phone: String?,
    serial: String?,
    maintenanceMode: Long?,
    alarm: Long?,
    alarmStatus: Long?,
    guarantee: String?,
    relay1Status: Long?,
    relay2Status: Long?,
    lowSimCredit: Long?,
    simCredit: String?,
    batteryValue: String?,
    lowBattery: Long?,
    powerStatus: Long?,
    temperature: String?,
    furnaceStatus: Long?,
    fluidStatus: Long?,
    theftStatus: Long?,
    pumpStatus: Long?,
    networkStatus: Long?,
    doorstatus: Long?,
    zone1Status: Long?,
    zone2Status: Long?,
    simCreditDate: Long?,
    batteryValueDate: Long?,
    zone1StatusDate: Long?,
    zone2StatusDate: Long?,
    furnaceStatusDate: Long?,
    fluidStatusDate: Long?,
    pumpStatusDate: Long?,
    doorStatusDate: Long?,
    mqttUsername: String?,
    mqttPassword: String?,
    mode: Long?,
    remote1: Long?,
    remote2: Long?,
    busy: Long?,
    mqttLastDate: Long?,
    criticalSimCredit: Long?,
    serverDomain: String?,
    serverPort: String?,
    version: String?,
    needUpgrade: Long?,
    temperatureDate: Long?,
    id: Long,
  ) {
    // 45 placeholders in total: 44 in SET followed by one in WHERE. The bind indices below must
    // follow this exact textual order.
    driver.execute(1_824_497_318,
        """
        |UPDATE Device
        |SET Title=?,Phone=?,Serial=?,
        |     MaintenanceMode =?,Alarm =?,AlarmStatus =?,
        |     Guarantee =?,Relay1Status =?,
        |     Relay2Status =?,LowSimCredit =?,SimCredit =?,BatteryValue =?,
        |     LowBattery =?,PowerStatus =?,Temperature =?,
        |     FurnaceStatus =?,FluidStatus =?,TheftStatus =?,
        |     PumpStatus =?,NetworkStatus =?,Doorstatus =?
        |     ,Zone1Status =?,Zone2Status =?,SimCreditDate=?,
        |     BatteryValueDate=?,Zone1StatusDate=?,
        |     Zone2StatusDate=?,FurnaceStatusDate=?,
        |     FluidStatusDate=?,PumpStatusDate=?,
        |     DoorStatusDate=?,MqttUsername =?,MqttPassword =?,
        |     Mode=?,Remote1 =?,Remote2 =?,Busy =?,
        |     MqttLastDate =?,CriticalSimCredit =?,ServerDomain =?,ServerPort =?,Version =?,NeedUpgrade =?,TemperatureDate =?
        |WHERE Id=?
        """.trimMargin(), 45) {
          // Binding starts at index 0, while the cursor getters also start at 0. Indices 0 to 43
          // follow the SET order, which differs from the SELECT order because Active and IsAdmin
          // are absent.
          bindString(0, title)
          bindString(1, phone)
          bindString(2, serial)
          bindLong(3, maintenanceMode)
          bindLong(4, alarm)
          bindLong(5, alarmStatus)
          bindString(6, guarantee)
          bindLong(7, relay1Status)
          bindLong(8, relay2Status)
          bindLong(9, lowSimCredit)
          bindString(10, simCredit)
          bindString(11, batteryValue)
          bindLong(12, lowBattery)
          bindLong(13, powerStatus)
          bindString(14, temperature)
          bindLong(15, furnaceStatus)
          bindLong(16, fluidStatus)
          bindLong(17, theftStatus)
          bindLong(18, pumpStatus)
          bindLong(19, networkStatus)
          bindLong(20, doorstatus)
          bindLong(21, zone1Status)
          bindLong(22, zone2Status)
          bindLong(23, simCreditDate)
          bindLong(24, batteryValueDate)
          bindLong(25, zone1StatusDate)
          bindLong(26, zone2StatusDate)
          bindLong(27, furnaceStatusDate)
          bindLong(28, fluidStatusDate)
          bindLong(29, pumpStatusDate)
          bindLong(30, doorStatusDate)
          bindString(31, mqttUsername)
          bindString(32, mqttPassword)
          bindLong(33, mode)
          bindLong(34, remote1)
          bindLong(35, remote2)
          bindLong(36, busy)
          bindLong(37, mqttLastDate)
          bindLong(38, criticalSimCredit)
          bindString(39, serverDomain)
          bindString(40, serverPort)
          bindString(41, version)
          bindLong(42, needUpgrade)
          bindLong(43, temperatureDate)
          // Id binds last because its placeholder sits in the WHERE clause after all 44 SET
          // placeholders. For example, with id 12, only the row whose Id is 12 is changed.
          bindLong(44, id)
        }
    // Notifies "Device" even when the WHERE clause matched no row, since the number of rows
    // changed is not checked.
    notifyQueries(1_824_497_318) { emit ->
      emit("Device")
    }
  }

  /**
   * Sets only Active and IsAdmin for one device, leaving every column written by updateDevice
   * untouched, and vice versa.
   */
  public fun activeDevice(
    active: Long?,
    isAdmin: Long?,
    id: Long,
  ) {
    driver.execute(-104_955_101, """
        |UPDATE Device
        |SET Active=?,IsAdmin=?
        |WHERE Id=?
        """.trimMargin(), 3) {
          bindLong(0, active)
          bindLong(1, isAdmin)
          bindLong(2, id)
        }
    notifyQueries(-104_955_101) { emit ->
      emit("Device")
    }
  }

  /**
   * The column list orders UserIndex before Password, while the Kotlin parameters put password
   * last. The binds follow the SQL order: deviceId at 2, userIndex at 3, password at 4.
   */
  public fun insertUser(
    name: String?,
    phone: String?,
    deviceId: Long?,
    userIndex: Long?,
    password: String?,
  ) {
    driver.execute(-326_544_885, """
        |INSERT INTO User(Name ,Phone ,DeviceId,UserIndex,Password)
        |VALUES (?,?,?,?,?)
        """.trimMargin(), 5) {
          bindString(0, name)
          bindString(1, phone)
          bindLong(2, deviceId)
          bindLong(3, userIndex)
          bindString(4, password)
        }
    notifyQueries(-326_544_885) { emit ->
      emit("User")
    }
  }

  /**
   * Changes only Name and Password. Phone, DeviceId and UserIndex keep their stored values.
   */
  public fun updateUser(
    name: String?,
    password: String?,
    id: Long,
  ) {
    driver.execute(-1_588_641_765, """
        |UPDATE User
        |SET Name=?,Password=?
        |WHERE Id=?
        """.trimMargin(), 3) {
          bindString(0, name)
          bindString(1, password)
          bindLong(2, id)
        }
    notifyQueries(-1_588_641_765) { emit ->
      emit("User")
    }
  }

  /**
   * Deletes a single user by Id and notifies "User" listeners, which covers both SelectUserQuery
   * and SelectDeviceUsersQuery.
   */
  public fun deleteUser(id: Long) {
    driver.execute(471_878_653, """
        |DELETE FROM User
        |WHERE Id=?
        """.trimMargin(), 1) {
          bindLong(0, id)
        }
    notifyQueries(471_878_653) { emit ->
      emit("User")
    }
  }

  /**
   * Deletes all users of a device. With a null deviceId it deletes only users whose DeviceId is
   * NULL, because the comparison switches to IS.
   */
  public fun clearDeviceUsers(deviceId: Long?) {
    // A null identifier stops the driver from caching the statement, since the SQL text is built
    // per call. For example, null gives "WHERE DeviceId IS ?" and 5 gives "WHERE DeviceId=?".
    driver.execute(null, """
        |DELETE FROM User
        |WHERE DeviceId${if (deviceId == null) " IS " else "="}?
        """.trimMargin(), 1) {
          // The single parameter is bound the same way in both forms. Binding NULL to IS matches
          // NULL rows, whereas = NULL would match nothing.
          bindLong(0, deviceId)
        }
    // The notify identifier is fixed even though the statement used null. Listeners are still
    // keyed only by the emitted table name "User".
    notifyQueries(-484_417_684) { emit ->
      emit("User")
    }
  }

  /**
   * Inserts a report with Id left to the table definition. The binds follow the SQL column order
   * DeviceId, Message, Date, Type, not the parameter order.
   */
  public fun insertReport(
    deviceId: Long?,
    message: String?,
    date: String?,
    type: Long?,
  ) {
    driver.execute(-375_510_156, """
        |INSERT INTO Report(DeviceId,Message,Date,Type)
        |VALUES (?,?,?,?)
        """.trimMargin(), 4) {
          bindLong(0, deviceId)
          bindString(1, message)
          bindString(2, date)
          bindLong(3, type)
        }
    notifyQueries(-375_510_156) { emit ->
      emit("Report")
    }
  }

  /**
   * Deletes every report of one device, or every report with a NULL DeviceId when deviceId is
   * null.
   */
  public fun clearDeviceReports(deviceId: Long?) {
    // The SQL is built per call for the same = versus IS reason as clearDeviceUsers, so no cached
    // statement identifier is given.
    driver.execute(null, """
        |DELETE FROM Report
        |WHERE DeviceId${if (deviceId == null) " IS " else "="}?
        """.trimMargin(), 1) {
          bindLong(0, deviceId)
        }
    notifyQueries(-427_206_109) { emit ->
      emit("Report")
    }
  }

  /**
   * A Query subclass whose bound id is fixed at construction. Each call to selectDevice creates a
   * new instance holding its own id and mapper.
   */
  private inner class SelectDeviceQuery<out T : Any>(
    public val id: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    /**
     * Listens under the table name "Device", matching what every Device write emits. Observers are
     * therefore notified on any device change, not only changes to this id.
     */
    override fun addListener(listener: Listener) {
      driver.addListener("Device", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("Device", listener = listener)
    }

    /**
     * Reads all columns with Device.*, so the mapper's indices depend on the table's column order.
     * The where-clause Id is bound at index 0.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(510_617_753, """SELECT Device.*
  |FROM Device
  |WHERE Id=?""".trimMargin(), mapper, 1) {
      bindLong(0, id)
    }

    override fun toString(): String = "VortexDatabase.sq:selectDevice"
  }

  /**
   * Holds a nullable deviceId that decides the WHERE form each time the query executes. This also
   * covers re-runs triggered by "User" notifications.
   */
  private inner class SelectDeviceUsersQuery<out T : Any>(
    public val deviceId: Long?,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Listener) {
      driver.addListener("User", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("User", listener = listener)
    }

    /**
     * Passes null as the identifier because the SQL text varies with deviceId and so cannot be
     * cached under one key.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(null, """
    |SELECT User.*
    |FROM User
    |WHERE DeviceId${if (deviceId == null) " IS " else "="}?
    """.trimMargin(), mapper, 1) {
      bindLong(0, deviceId)
    }

    override fun toString(): String = "VortexDatabase.sq:selectDeviceUsers"
  }

  /**
   * Like SelectDeviceQuery but for the User table. The fixed SQL allows a cached statement
   * identifier.
   */
  private inner class SelectUserQuery<out T : Any>(
    public val id: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Listener) {
      driver.addListener("User", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("User", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(1_346_300_622, """SELECT User.*
  |FROM User
  |WHERE Id=?""".trimMargin(), mapper, 1) {
      bindLong(0, id)
    }

    override fun toString(): String = "VortexDatabase.sq:selectUser"
  }

  /**
   * Listens on "Report", so insertReport and clearDeviceReports trigger a re-run for every
   * device's report list.
   */
  private inner class SelectAllDeviceReportsQuery<out T : Any>(
    public val deviceId: Long?,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Listener) {
      driver.addListener("Report", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("Report", listener = listener)
    }

    /**
     * Sorts descending on Date. Because Date is read as a string, the order is the database's
     * comparison of those stored values rather than of parsed dates.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(null, """
    |SELECT Report.*
    |FROM Report
    |WHERE DeviceId${if (deviceId == null) " IS " else "="}?
    |ORDER BY Date DESC
    """.trimMargin(), mapper, 1) {
      bindLong(0, deviceId)
    }

    override fun toString(): String = "VortexDatabase.sq:selectAllDeviceReports"
  }

  /**
   * Shares its WHERE logic with SelectAllDeviceReportsQuery but orders by Id. As a result, newest
   * means last inserted here, not greatest Date.
   */
  private inner class GetLastDeviceReportQuery<out T : Any>(
    public val deviceId: Long?,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Listener) {
      driver.addListener("Report", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("Report", listener = listener)
    }

    /**
     * No LIMIT clause is present, so the cursor walks all of the device's reports, highest Id
     * first.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(null, """
    |SELECT  Report.*
    |FROM Report
    |WHERE DeviceId${if (deviceId == null) " IS " else "="}?
    |ORDER BY Id DESC
    """.trimMargin(), mapper, 1) {
      bindLong(0, deviceId)
    }

    override fun toString(): String = "VortexDatabase.sq:getLastDeviceReport"
  }

  /**
   * Backs getLastReportDate. It listens on "Report" so a newly inserted report makes the maximum
   * date refresh.
   */
  private inner class GetLastReportDateQuery<out T : Any>(
    public val deviceId: Long?,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Listener) {
      driver.addListener("Report", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("Report", listener = listener)
    }

    /**
     * MAX(Date) compares the stored Date values. For example, for reports dated "2" and "10"
     * stored as text, "2" compares greater, so the result depends on how dates are formatted when
     * inserted.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(null, """
    |SELECT MAX(Date)
    |FROM Report
    |WHERE DeviceId${if (deviceId == null) " IS " else "="}?
    """.trimMargin(), mapper, 1) {
      bindLong(0, deviceId)
    }

    override fun toString(): String = "VortexDatabase.sq:getLastReportDate"
  }
}
