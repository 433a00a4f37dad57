/*
 * Coordinates one selected device over two transports. Incoming SMS text is normalized in
 * processMessage, and an MQTT 5 client built in connectMqtt delivers per-device topic updates.
 * Both paths hand the parsed result to the devices, users and reports view models, then reselect
 * the device so the flows refresh. currentDevice, deviceMode and modeText are the shared state:
 * reloadDevice rewrites them, and setConnectionMode switches between Internet and SMS mode by
 * creating or dropping the client. Outgoing MQTT commands go through sendCommandMqtt, which marks
 * the device busy, publishes to "<serial>/commands" and starts a 15-second countdown that clears
 * the busy mark if it is still set when the countdown ends. connectMqtt and subscribe dereference
 * the current device, so a device must be selected first.
 */
package ir.torvivio.vortex.core.presentation

import dev.tmapps.konnection.Konnection
import ir.torvivio.vortex.BaseViewModel
import ir.torvivio.vortex.core.presentation.CoreViewModel.vortexStrings.*
import ir.torvivio.vortex.devices.application.Device
import ir.torvivio.vortex.devices.presentation.DevicesViewModel
import ir.torvivio.vortex.helpers.CountDownTimer
import ir.torvivio.vortex.reports.presentation.ReportViewModel
import ir.torvivio.vortex.users.presentation.UsersViewModel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.datetime.Clock
import io.github.davidepianca98.mqtt.MQTTException
import io.github.davidepianca98.mqtt.MQTTVersion
import io.github.davidepianca98.mqtt.Subscription
import io.github.davidepianca98.mqtt.packets.Qos
import io.github.davidepianca98.mqtt.packets.mqtt.MQTTPublish
import io.github.davidepianca98.mqtt.packets.mqttv5.ReasonCode
import io.github.davidepianca98.mqtt.packets.mqttv5.SubscriptionOptions
import io.github.davidepianca98.socket.IOException
import io.github.davidepianca98.MQTTClient

/**
 * Holds no device list of its own: lookups read devicesViewModel.devices, and every parsed SMS or
 * MQTT update is written through the three injected view models.
 */
class CoreViewModel(
    private val devicesViewModel: DevicesViewModel,
    private val usersViewModel: UsersViewModel,
    private val reportViewModel: ReportViewModel,
) : BaseViewModel() {
    /**
     * Each entry's value is either a token sent or compared in SMS and MQTT traffic or a display
     * text. value is a var, and enum entries are process-wide singletons, so assigning it changes
     * the entry for every caller.
     */
    enum class vortexStrings(var value: String) {

        //Sms Or Mqtt Commands
        command_activate_device("start"),
        command_add_user("add"),
        command_remove_user("remove"),
        command_sim_change("sim"),
        command_change("change"),
        command_siren("siren"),
        command_active("act"),
        command_inactive("dact"),
        command_Temperature("temp"),
        command_air_spray(""),
        command_fluid_spray("fluid"),
        command_relay1("relay1"),
        command_relay2("relay2"),
        command_irancell(""),
        command_hamrah(""),
        command_serial("serial"),
        command_admin("admin"),
        command_maintenance("srvice"),
        command_credit("cred"),
        command_battery("batt"),
        command_reset("reset"),
        command_users("users"),
        command_status("status"),
        command_factory("fact"),
        command_test("test"),
        command_theft("theft"),
        command_theft_scenario(""),
        command_user_password("pass"),
        command_user_new_password(""),
        command_remote(""),
        command_air_pump_30_seconds("airp"),
        command_server("SERVER"),
        command_publish_manager("pubm"),
        command_publish_user("pubu"),
        command_change_messages("msg"),
        command_check_changed_messages("check"),
        command_change_version(""),
        command_on("1"),
        command_off("0"),

        //Mqtt Topics
        mqtt_topic_mode("mode"),
        mqtt_topic_device_sim_number("sim"),
        mqtt_topic_siren_active_status("asiren"),
        mqtt_topic_credit("cred"),
        mqtt_topic_guarantee_serial(""),
        mqtt_topic_version("version"),
        mqtt_topic_siren_status("sirens"),
        mqtt_topic_battery(""),
        mqtt_topic_temperature_max_min("temp"),
        mqtt_topic_fluid_air_spray_duration("spray"),
        mqtt_topic_user_1_phone(""),
        mqtt_topic_user_2_phone(""),
        mqtt_topic_user_3_phone(""),
        mqtt_topic_user_4_phone(""),
        mqtt_topic_user_5_phone(""),
        mqtt_topic_user_1_password(""),
        mqtt_topic_user_2_password(""),
        mqtt_topic_user_3_password(""),
        mqtt_topic_user_4_password(""),
        mqtt_topic_user_5_password(""),
        mqtt_topic_device_manager_phone("admin"),
        mqtt_topic_alarms("alarm"),
        mqtt_topic_errors("error"),
        mqtt_topic_busy_topic_code("busy"),
        mqtt_topic_remote1_status("rem1"),
        mqtt_topic_remote2_status("rem2"),
        mqtt_topic_device_status(""),
        mqtt_topic_server_ip_port("server"),
        mqtt_topic_mqtt_username_password(""),
        mqtt_topic_changed_messages_indexes("msgtext"),

        //Mqtt Responses

        mqtt_error_1("دستور ارسالی با موفقیت اجرا شد"),
        mqtt_error_2("دستور ارسالی اشتباه است"),
        mqtt_error_3("رمز عبور وارد شده اشتباه است."),
        mqtt_error_4("امکان اضافه کردن کاربر جدید وجود ندارد."),
        mqtt_error_5("این کاربر در دستگاه وجود دارد"),
        mqtt_error_6("دستگاه از پیش فعال سازی شده است."),
        mqtt_error_7("این کاربر در دستگاه وجود ندارد."),
        mqtt_error_8("پیش از حذف، کاربر جدیدی اضافه کنید."),
        mqtt_error_9("پیش از حذف این کاربر، کاربر دیگری را به عنوان  مدیر معرفی کنید."),
        mqtt_error_10("سناریو تست به دلیل وجود مشکل در بخش دودزا فعال نشد."),
        mqtt_error_11("رله ۱ روشن شد"),
        mqtt_error_12("رله ۲ روشن شد"),
        mqtt_error_13("شماره کاربر اشتباه است. امکان تولید رمز عبور وجود ندارد"),
        mqtt_error_14("سناریو پمپ هوا با موفقیت اجرا شد"),
        mqtt_error_15("سناریو پمپ هوا به دلیل دمای کم اجرا نشد"),

        mqtt_alarm_1("هشدار مربوط به شارژ کمتر از 5000 تومن"),
        mqtt_alarm_2("هشدار مربوط به شارژ کمتر از 3000 تومن"),
        mqtt_alarm_3("هشدار مربوط به افت باتری"),
        mqtt_alarm_4("هشدار مربوط به غیرفعال بودن دستگاه"),
        mqtt_alarm_5("هشدار قطع شدن تغذیه ورودی دستگاه"),
        mqtt_alarm_6("هشدار وصل شدن تغذیه ورودی دستگاه"),
        mqtt_alarm_7("هشدار مربوط به افت دما کمتر از محدوده ی تعیین شده"),
        mqtt_alarm_8("هشدار سرقت"),
        mqtt_alarm_9("هشدار ضعف آنتن"),
        mqtt_alarm_10("هشدار باز شدن درب دستگاه"),
        mqtt_alarm_11("هشدار بسته شدن درب دستگاه"),
        mqtt_alarm_12("هشدار تشخیص حرکت توسط زون 1"),
        mqtt_alarm_13("هشدار تشخیص حرکت توسط زون 2"),
        mqtt_alarm_14("هشدار افت سطح مایع"),
        mqtt_alarm_15("هشدار گرفتگی لوله پمپ"),
        mqtt_alarm_16("هشدار خراب شدن پمپ"),
        mqtt_alarm_17("هشدار خراب شدن تغذیه المنت"),
        mqtt_alarm_18("هشدار خراب بودن شیر برقی"),
        mqtt_alarm_19("هشدار حذف کاربران"),
        mqtt_alarm_20("هشدار کمبود باتری ریموت 1"),
        mqtt_alarm_21("هشدار کمبود باتری ریموت 2"),
        mqtt_alarm_22("هشدار شارژ شدن سیم کارت بعد از افت شارژ کمتر از 3000 تومن "),
        mqtt_alarm_23("هشدار مربوط به افزایش دما بیش از محدوده ی تعیین شده"),

        //SMS Alarms
        sms_alarm_dev_2("alarm.dev.2"),
        sms_alarm_cred_0("alarm.cred.0"),
        sms_alarm_PWR_0("alarm.pwr.0"),
        sms_alarm_fin_cred("alarm.fin.cred"),
        sms_alarm_K_0("alarm.k.0"),
        sms_alarm_fRelay_0("alarm.frelay.0"),
        sms_alarm_fPipe_0("alarm.fpipe.0"),
        sms_alarm_robber("alarm.robber"),
        sms_alarm_fin_b(""),
        sms_alarm_fluidL_0("alarm.fluidl.0"),
        sms_alarm_pump_0("alarm.pump.0"),
        sms_alarm_signal_0("alarm.signal.0"),
        sms_alarm_door_0("alarm.door.0"),
        sms_alarm_door_1("alarm.door.1"),
        sms_alarm_admin("alarm.admin"),
        sms_alarm_PWR_1("alarm.pwr.1"),
        sms_alarm_rem1_add("alarm.clckr1.add"),
        sms_alarm_rem2_add("alarm.clckr2.add"),
        sms_alarm_rem1_b(""),
        sms_alarm_rem2_b(""),
        sms_alarm_cred("alarm.cred"),
        sms_alarm_K_1("alarm.k.1"),
        /**
         * processMessage leaves a body equal to this value unchanged and passes it to both
         * devicesViewModel and usersViewModel.
         */
        sms_alarm_reset("alarm.users.remove"),
        sms_alarm_need_upgrade("alarm.upgrd"),

        //SMS Responses
        sms_response_device_mode("dev"),
        sms_response_gc(""),
        sms_response_test("test"),
        sms_response_device_sim_change("sim"),
        sms_response_change_device_admin("admin"),
        sms_response_add_user("add"),
        sms_response_remove_user("remove"),
        sms_response_remote(""),
        sms_response_credit("cred"),
        sms_response_siren("siren"),
        sms_response_serial("serial"),
        sms_response_guarantee(""),
        sms_response_version(""),
        sms_response_temperature(""),
        sms_response_temperature_min_max("kmin"),
        sms_response_theft(""),
        sms_response_relay1("relay1"),
        sms_response_relay2("relay2"),
        sms_response_battery(""),
        sms_response_user_password("pass"),
        sms_response_user_new_password(""),
        sms_response_air_pump("airp"),
        sms_response_fluid_pump("fluid"),
        sms_response_server("server"),
        sms_response_wrong("wrongc"),
        sms_response_siren_active(""),
        sms_response_siren_inactive(""),
        sms_response_siren_on("1"),
        sms_response_siren_off("0"),
        sms_response_ok(""),
        sms_response_not_ok("0"),
        sms_response_remote1_removed(""),
        sms_response_remote2_removed(""),

        //SMS Errors
        sms_error_user_not_exist("error.nouser"),
        sms_error_user_exist("error.useris"),
        sms_error_user_full("error.full"),
        sms_error_user_add("error.add"),
        sms_error_user_admin("error.admin"),
        sms_error_1("error.1"),
        sms_error_2("error.2")
    }

    /**
     * The live MQTT connection, or null in SMS mode; the step loop in connectMqtt keeps running
     * only while this field still holds the instance that loop started with.
     */
    private var client: MQTTClient? = null

    /**
     * App version; selectDevice refuses any device whose third dot-separated component differs
     * from this one's.
     */
    private val _currentVersion = MutableStateFlow("1.9.1.12")
    val currentVersion: StateFlow<String> get() = _currentVersion

    /**
     * The selected device, or null; reloadDevice briefly sets it to null and then re-emits the
     * device.
     */
    private val _currentDevice: MutableStateFlow<Device?> = MutableStateFlow(null)
    val currentDevice: StateFlow<Device?> get() = _currentDevice

    /**
     * Set from device.mode == 1 plus connectivity in reloadDevice, set true in onConnected, and
     * set false when switching to SMS.
     */
    private val _deviceMode = MutableStateFlow(false)
    val deviceMode: StateFlow<Boolean> get() = _deviceMode

    /**
     * selectDevice resets this to false whenever a different device is selected.
     */
    private val _showAll = MutableStateFlow(false)
    val showAll: StateFlow<Boolean> get() = _showAll

    /**
     * Label derived in reloadDevice: "Internet" when device.mode is 1, otherwise "SMS".
     */
    private val _modeText = MutableStateFlow("SMS")
    val modeText: StateFlow<String> get() = _modeText

    /**
     * One-shot status text written by MQTT handlers, connection changes and the reply timeout.
     * StateFlow drops a value equal to the current one, so the same text emitted twice in a row
     * reaches collectors once.
     */
    private val _mqttMessage = MutableStateFlow("")
    val mqttMessage: StateFlow<String> get() = _mqttMessage

    fun clearCurrentDevice() {
        _currentDevice.value = null
    }

    /**
     * Returns false and changes nothing when the version check fails. Otherwise it makes the
     * device current and connects if Internet mode is on and no client exists yet.
     */
    fun selectDevice(device: Device): Boolean {
        if (currentVersion.value.split('.')[2] != device.version.split('.')[2]) {
            return false
        }
        // The showAll choice survives reselecting the same device, which happens after every SMS
        // and MQTT update.
        if (_currentDevice.value != device) _showAll.value = false
        reloadDevice(device)

        // reloadDevice has just recomputed _deviceMode, so this connects only for a mode-1 device
        // while the network is up and no client exists; an existing client is kept as is.
        if (client == null && _deviceMode.value && konnection.isConnected()) {
            connectMqtt()
        }
        return true
    }

    fun changeShowAll(visible: Boolean) {
        _showAll.value = visible
    }

    fun setDefaultSim(simIndex: Int) {

    }

    fun getLastReportDate(id: Int): String {
        return devicesViewModel.getLastReportDate(id)
    }

    /**
     * Refreshes everything derived from the device: its users, its reports, deviceMode and
     * modeText.
     */
    private fun reloadDevice(device: Device) {
        // Emitting null first matters because StateFlow skips a value equal to the current one, so
        // re-emitting the same device after an update would otherwise not reach collectors. Users
        // are requested while the flow is null, and reports after the device is back.
        _currentDevice.tryEmit(null)
        usersViewModel.getDeviceUsers(id = device.id)
        _currentDevice.tryEmit(device)
        reportViewModel.getAllDeviceReports(id = device.id)
        reportViewModel.getLastDeviceReport(id = device.id)
        // Internet mode needs both stored mode 1 and a live network. A mode-1 device while offline
        // gets deviceMode false while modeText below still says "Internet".
        _deviceMode.tryEmit((device.mode == 1 && konnection.isConnected()))
        _modeText.tryEmit(if (device.mode == 1) "Internet" else "SMS")
    }

    /**
     * Raised by processMessage when a device that is not active reports mode value 4; cleared only
     * through disableNewActivation.
     */
    private val _newActivation = MutableStateFlow(false)
    val newActivation: StateFlow<Boolean> get() = _newActivation
    fun disableNewActivation() {
        _newActivation.value = false
    }

    var lastClientId = ""
    var lastClientPassword = ""
    /**
     * When false, the next successful connect emits the connected message; setConnectionMode(true)
     * sets it to false before connecting.
     */
    var lastClientStatus = false

    /**
     * Switches the current device between Internet (true) and SMS (false). It requires a current
     * device, because the last steps dereference it. A request for Internet while offline is
     * downgraded to SMS with a message. Returns true on every path that does not throw.
     */
    fun setConnectionMode(newMode: Boolean): Boolean {
        var mode = newMode
        if (mode) {
            if (!konnection.isConnected()) {
                mode = false
                _mqttMessage.tryEmit("اتصال اینترنت برقرار نیست!")
            } else {
                lastClientStatus = false
            }
        }
        // Internet mode is not recorded here. onConnected sets deviceMode and device.mode once the
        // broker accepts, and onDisconnected calls back here with false.
        if (mode) {
            connectMqtt()
        } else {
            if (client != null) {
                // Closes the old connection; its step loop ends once client no longer holds it.
                try { client!!.disconnect(ReasonCode.SUCCESS) } catch (_: IOException) { }
                client = null
            }
        }
        // Only the SMS path persists the mode here: it writes 0 to the current device and saves it
        // through devicesViewModel.
        if (!mode) {
            _deviceMode.tryEmit(mode)
            _currentDevice.value!!.mode = if (mode) 1 else 0
            devicesViewModel.updateDevice(_currentDevice.value!!)
        }
        // Runs in both modes so deviceMode and modeText reflect the outcome; in Internet mode the
        // device keeps its previously stored mode until onConnected.
        reloadDevice(_currentDevice.value!!)
        return true
    }

    /**
     * Callback taking sender, then message; it does nothing until something assigns it.
     */
    var smsReceiver: (sender: String, message: String) -> Unit = { _, _ -> }
    val disposedSMS = mutableListOf<String>()

    // A received SMS comes with no date or type: it is now, and type 2 (received).
    fun processMessage(
        message: String,
        sender: String,
        date: String = Clock.System.now().toEpochMilliseconds().toString(),
        type: Short = 2
    ) {
        // Rewrites a "+98" prefix: "+989121234567" becomes "989121234567".
        var phoneNumber = sender.replace("+98", "98").trim()
        // A leading 0 is replaced by 98, so "09121234567" becomes "989121234567"; this branch
        // builds from the raw sender.
        if (sender.startsWith("0")) phoneNumber = "98" + sender.removeRange(0, 1)


        // A device matches by normalized phone, by raw sender, or by a numeric sender equal to
        // dev.id; the first match wins.
        var device: Device? = null
        for (dev in devicesViewModel.devices.value) {
            try {
                // Integer.parseInt throws for a non-numeric sender, but || short-circuits, so it
                // runs only after both phone checks fail; the catch then moves on to the next
                // device.
                if (dev.phone == phoneNumber || dev.phone == sender || dev.id == Integer.parseInt(sender)) {
                    device = dev
                    break
                }
            } catch (_: Exception) {

            }
        }
        // Messages from unknown senders are dropped without any report.
        if (device == null) return
        // value is the lowercased body with every "null " removed. It is rewritten below into the
        // key the handlers switch on, while params keep the original case.
        var value: String = message.replace("null ", "").trim().lowercase()

        // A body that is empty after trimming is ignored.
        if (value == "") return
        // Default params are the original-case body with hyphens stripped, split on dots:
        // "Siren.1" gives [Siren, 1]. Several branches below replace them with a space split of
        // value.
        var params: List<String> = message.replace("null ", "").replace("-", "").trim().split('.')
        var isUser = false
        // Only type 2 bodies are rewritten; other types reach the handlers with the lowercased
        // body as the key. Branch order matters because the first matching test wins:
        // "alarm.admin" is taken as a user message before the generic alarm branch sees it.
        if (type.toInt() == 2) {
            // On a match, the space-separated words become params and the key becomes "status1";
            // the "cred." branch below does the same with "status2".
            if (value.contains("dev.") && value.contains("")) {
                params = value.split(' ')
                value = "status1"
            } else if (value.contains("cred.") && value.contains("")) {
                params = value.split(' ')
                value = "status2"
            } else if (value.startsWith(sms_response_add_user.value) || value.startsWith(
                    sms_response_remove_user.value
                ) || value.startsWith(
                    sms_alarm_admin.value
                )
            ) {
                // Keeps only the first dot segment as the key, so "add.989121234567" becomes
                // "add". The message is flagged for usersViewModel instead of devicesViewModel.
                value = value.split('.')[0]
                isUser = true
            } else if (value.contains("1-") || value.contains("5-")) {
                isUser = true
                params = value.split(' ')
                value = "users"
            } else if (value.contains(sms_response_temperature_min_max.value)) {
                params = value.split(' ')
                value = sms_response_temperature_min_max.value
            } else if (value.contains("server.")) {
                // Everything after "server." is split on dots, so "server.host.1883" gives params
                // [host, 1883] and the key "server".
                params = value.replace("server.", "").split('.')
                value = "server"
            } else if (value.contains(sms_alarm_cred.value) && !value.contains(sms_alarm_cred_0.value)) {
                // Needs at least three dot segments, otherwise the message is dropped before any
                // report. The third segment becomes params[1] behind an empty params[0], and the
                // key becomes the credit token.
                if (value.split('.').size < 3) return
                params = listOf("", value.split('.')[2])
                value = sms_response_credit.value
            } else if (value == sms_error_1.value) {
                value = ""
            } else if (value == sms_error_2.value) {
                value = ""
            } else if (value == sms_error_user_not_exist.value) {
                value = "کاربر با شماره تلفن ارسالی در دستگاه تعریف نشده است!"
            } else if (value == sms_error_user_exist.value) {
                value = "کاربر با شماره تلفن ارسالی قبلا در دستگاه تعریف شده است!"
            } else if (value == sms_error_user_full.value) {
                value = "ظرفیت تعریف کاربر دستگاه، تکمیل است!"
            } else if (value == sms_error_user_add.value) {
                value = "قبل از حذف شماره ارسالی یک کاربر جدید تعریف کنید!"
            } else if (value == sms_error_user_admin.value) {
                value = "قبل از حذف شماره مدیر یک کاربر را به عنوان مدیر تعیین کنید!"
            } else if (value.contains("alarm")) {
                // alarm messages are passed on unchanged
            } else {
                // Any other reply is keyed by its first dot segment, so "relay1.1" becomes
                // "relay1" while params stay [relay1, 1].
                value = value.split('.')[0]
            }
        }


        // Every message that gets this far is recorded as a report, whatever its type, with the
        // type passed as text in extraData.
        reportViewModel.updateWithMessage(
            message = value,
            device = device,
            data = params,
            date = date,
            extraData = type.toString()
        )
        // Type 1 stops after the report and only refreshes the device's last report; device state,
        // users and the connection are left alone.
        if (type.toInt() == 1) {
            reportViewModel.getLastDeviceReport(id = device.id)
            return
        }
        // User messages skip the device handler; everything else, including alarms and status
        // reports, updates the device.
        if (!isUser) {
            // A device that is not yet active and reports mode value 4 raises newActivation;
            // params[1] is the second segment of whichever split produced params.
            if (!device.active && value == sms_response_device_mode.value && params[1].trim() == "4") {
                _newActivation.value = true
            }
            devicesViewModel.updateWithMessage(
                message = value,
                device = device,
                data = params,
                date = date,
            )
        }

        // Users are updated for user-flagged messages, the "users" list and the user-removal
        // alarm, so that alarm reaches both handlers.
        if ((isUser || value == "users") || value == sms_alarm_reset.value) {
            usersViewModel.updateWithMessage(
                message = value,
                device = device,
                data = params,
                date = date
            )
        }
        // For a device with MQTT credentials in Internet mode, toggling off and then on drops the
        // client and builds a new one from the current device's data. The connection belongs to
        // the current device, which need not be the sender.
        if (device.mqttUsername != "" && device.mqttPassword != "") {
            if (_currentDevice.value != null) {
                if (device.mode == 1) {
                    setConnectionMode(newMode = false)
                    setConnectionMode(newMode = true)
                }
            }
        }
        if (value != "delete") // currentDevice is deleted
            selectDevice(device = device)
    }

    /**
     * Builds an MQTT 5 client from the current device and launches a coroutine that drives it.
     * Failures while building are caught and reported as a message.
     */
    fun connectMqtt() {
        try {
            // With no device the address is empty. A missing port defaults to 1883, the standard
            // plain MQTT port, and TLS is off. The client id is "app." plus mqttUsername, the user
            // name is the phone, and the password is the UTF-8 bytes of mqttPassword.
            client = MQTTClient(
                mqttVersion = MQTTVersion.MQTT5,
                address = currentDevice.value?.serverDomain ?: "",
                port = currentDevice.value?.serverPort?.toInt() ?: 1883,
                tls = null,
                clientId = "app.${currentDevice.value?.mqttUsername}",
                userName = currentDevice.value?.phone,
                password = currentDevice.value?.mqttPassword?.encodeToByteArray()
                    ?.asUByteArray(),
                onConnected = {
                    _deviceMode.tryEmit(true)
                    _currentDevice.value!!.mode = 1
                    devicesViewModel.updateDevice(currentDevice.value!!)

                    firstConnectAlarm = true
                    firstConnectError = true
                    reloadDevice(_currentDevice.value!!)
                    if (!lastClientStatus) _mqttMessage.tryEmit("اتصال اینترنت برقرار شد!")
                    subscribe()
                },
                onDisconnected = {
                    setConnectionMode(newMode = false)
                    _mqttMessage.tryEmit("اتصال اینترنت قطع شد!")
                },
                onSubscribed = {
                    println(it.packetIdentifier)
                },
                publishReceived = { publish: MQTTPublish ->
                    val deviceSerial = publish.topicName.split("/")[0]
                    val topic = publish.topicName.split("/")[1]
                    var message = publish.payload?.asByteArray()?.decodeToString().toString()
                    // payloads shorter than two bytes are read as a little-endian number
                    if (publish.payload!!.size < 2) {
                        // Topics arrive as "<serial>/<topic>", the form subscribe builds. Each
                        // byte is shifted by 8 times its index, so a one-byte payload 0x05 gives
                        // "5" and an empty payload gives "0".
                        val payload: UByteArray = publish.payload!!
                        var value = 0
                        var i = 0
                        for (p in payload) value = value or (p.toInt() and 255 shl (8 * (i++)))
                        message = value.toString()
                    }
                    println("Receive message: $message from topic: $topic")
                    var device: Device? = null
                    for (dev in devicesViewModel.devices.value) {
                        // The sender is found by serial among all known devices, so an update can
                        // concern a device other than the current one.
                        try {
                            if (dev.serial == deviceSerial) {
                                device = dev
                                break
                            }
                        } catch (_: Exception) {

                        }
                    }
                    if (device != null) {
                        // Updates are stamped with the local receive time, not a time taken from
                        // the payload.
                        val time = Clock.System.now().toEpochMilliseconds().toString()
                        // The five user-phone topics go to usersViewModel and every other topic
                        // goes to devicesViewModel; whichever handler runs, its returned string
                        // becomes the next mqttMessage.
                        if (topic in listOf(
                                mqtt_topic_user_1_phone.value,
                                mqtt_topic_user_2_phone.value,
                                mqtt_topic_user_3_phone.value,
                                mqtt_topic_user_4_phone.value,
                                mqtt_topic_user_5_phone.value,
                            )
                        ) {
                            _mqttMessage.tryEmit(
                                usersViewModel.updateWithMqtt(
                                    device = device,
                                    topic = topic,
                                    payload = message,
                                    date = time,
                                )
                            )
                        } else {
                            _mqttMessage.tryEmit(
                                devicesViewModel.updateWithMqtt(
                                    device = device,
                                    topic = topic,
                                    payload = message,
                                    date = time,
                                )
                            )
                        }

                        // Makes the updated device current and re-emits it; client is already set,
                        // so selectDevice does not reconnect.
                        selectDevice(device)
                    }
                }
            )
            // Captures this client so the loop can tell when the client has been replaced or
            // cleared.
            val mqttClient = client
            scope.launch {
                // Exits as soon as client points elsewhere, so a later connectMqtt replacing it or
                // setConnectionMode nulling it stops this loop.
                while (client === mqttClient) {
                    try {
                        client!!.step()
                    } catch (e: MQTTException) {
                        println(e.reasonCode)
                        // Only NOT_AUTHORIZED produces a user message. Every exception ends the
                        // loop, and client keeps its value, so selectDevice will not reconnect
                        // until setConnectionMode clears it.
                        if (e.reasonCode == ReasonCode.NOT_AUTHORIZED) {
                            _mqttMessage.tryEmit(
                                "اطلاعات اینترنتی معتبر نمی باشد!"
                            )
                        }
                        break
                    } catch (e: Exception) {
                        println(e.message)
                        break
                    }
                    // One step() call per pass, then a 2-second pause, so the client is driven at
                    // most about every two seconds.
                    delay(2000)
                }
            }

        } catch (_: Exception) {
            // Construction errors, such as a non-numeric serverPort, end here with the same
            // message setConnectionMode shows when offline; client keeps whatever it held before.
            _mqttMessage.tryEmit("اتصال اینترنت برقرار نیست!")
        }
    }

    /**
     * Both flags are set to true on every successful connect in onConnected.
     */
    private var firstConnectAlarm = true
    private var firstConnectError = true

    /**
     * Network check used before connecting and in reloadDevice; created once per instance of this
     * view model.
     */
    val konnection = Konnection.createInstance(isLoggingEnabled = false)

    val defaultSim = 0

    /**
     * Requires a non-null client, and returns silently until the broker's CONNACK has arrived. It
     * then marks the current device busy with a code chosen by the command, saves it, publishes,
     * and starts the 15-second reply timer.
     */
    fun sendCommandMqtt(command: String) {
        if (!client!!.isConnackReceived()) {
            return
        }
        //busy: 0 -> idle
        if (command == "${vortexStrings.command_siren.value}.${vortexStrings.command_active.value}"
        ) {
            // An exact string match picks the code, so "siren.act" and "siren.dact" both give 3. A
            // command matching no branch leaves busy unchanged but is still published.
            _currentDevice.value!!.busy = 3
        } else if (command == "${vortexStrings.command_siren.value}.${vortexStrings.command_inactive.value}") {
            _currentDevice.value!!.busy = 3
        }
        else if (command == "${vortexStrings.command_remote.value}.1") {
            _currentDevice.value!!.busy = 11
        }
        else if (command == "${vortexStrings.command_remote.value}.2") {
            _currentDevice.value!!.busy = 11
        }
        else if (command == vortexStrings.command_maintenance.value) {
            _currentDevice.value!!.busy = 12
        }
        else if (command == vortexStrings.command_credit.value) {
            _currentDevice.value!!.busy = 13
        }
        else if (command == vortexStrings.command_battery.value) {
            _currentDevice.value!!.busy = 14
        }
        else if (command == vortexStrings.command_siren.value) {
            _currentDevice.value!!.busy = 15
        }
        else if (command == vortexStrings.command_inactive.value) {
            _currentDevice.value!!.busy = 16
        }
        else if (command == vortexStrings.command_active.value) {
            _currentDevice.value!!.busy = 17
        }
        else if (command == vortexStrings.command_reset.value) {
            _currentDevice.value!!.busy = 18
        }
        else if (command == vortexStrings.command_status.value) {
            _currentDevice.value!!.busy = 19
        }
        else if (command == vortexStrings.command_Temperature.value) {
            _currentDevice.value!!.busy = 21
        }
        else if (command == vortexStrings.command_theft_scenario.value) {
            _currentDevice.value!!.busy = 22
        }
        else if (command == vortexStrings.command_test.value) {
            _currentDevice.value!!.busy = 23
        }
        else if (command == vortexStrings.command_relay1.value) {
            _currentDevice.value!!.busy = 24
        }
        else if (command == vortexStrings.command_relay2.value) {
            _currentDevice.value!!.busy = 25
        }
        // Saved before publishing, so the busy state is already stored when the publish runs; the
        // catch below resets busy to 0 in memory.
        devicesViewModel.updateDevice(_currentDevice.value!!)
        try {
            // Sent with QoS 2 (exactly once), not retained, to the current device's
            // "<serial>/commands", with the command as UTF-8 bytes.
            client!!.publish(
                retain = false,
                qos = Qos.EXACTLY_ONCE,
                topic = _currentDevice.value!!.serial + "/commands",
                payload = command.encodeToByteArray().asUByteArray()
            )
            // Resets the display to 15 before starting the timer, matching its 15000 ms span.
            _remainTime.value = 15
            countDownTimer.start()
            reloadDevice(_currentDevice.value!!)
        } catch (e: IOException) {
            // On an I/O failure the app drops to SMS mode and then clears busy.
            setConnectionMode(newMode = false)
            _currentDevice.value!!.busy = 0
            _mqttMessage.tryEmit("اتصال اینترنت برقرار نیست!")
        }
    }

    /**
     * Seconds left for the pending command: sendCommandMqtt sets it to 15, and each timer tick
     * subtracts one.
     */
    private val _remainTime = MutableStateFlow(15)
    val remainTime: StateFlow<Int> get() = _remainTime

    /**
     * Configured for 15000 ms with 1000 ms ticks. onTick ignores its time arguments and only
     * decrements remainTime, so with one tick per second it runs 15, 14 and on toward 0.
     */
    private val countDownTimer = CountDownTimer(
        initialMillis = 15000, // 15 seconds
        intervalMillis = 1000, // 1 second
        onTick = { days, hours, minutes, seconds ->
            _remainTime.value = _remainTime.value - 1
            },
        onFinished = {
                if ((_currentDevice.value?.busy ?: 0) != 0) {
                // Reached only when busy is still non-zero at the end, meaning nothing cleared it
                // in the meantime. Busy is reset, the device is re-emitted and a message is shown.
                _currentDevice.value!!.busy = 0
                reloadDevice(_currentDevice.value!!)
                _mqttMessage.tryEmit("پاسخی از سرور دریافت نشد!")
            } }
    )

    /**
     * Subscribes the current device's topics as "<serial>/<topic>", each at QoS 2. It is called
     * from onConnected and dereferences currentDevice, so a device must be selected.
     */
    private fun subscribe() {
        // Admins also get the SIM, temperature, spray, user phone, user password and manager
        // topics, which the non-admin list below leaves out.
        if (currentDevice.value!!.isAdmin) {
            client!!.subscribe(
                listOf(
                    Subscription(
                        topicFilter = currentDevice.value?.serial + "/" + mqtt_topic_mode.value,
                        options = SubscriptionOptions(Qos.EXACTLY_ONCE)
                    ),
                    Subscription(
                        topicFilter = currentDevice.value?.serial + "/" + mqtt_topic_device_sim_number.value,
                        options = SubscriptionOptions(Qos.EXACTLY_ONCE)
                    ),
                    Subscription(
                        topicFilter = currentDevice.value?.serial + "/" + mqtt_topic_siren_active_status.value,
                        options = SubscriptionOptions(Qos.EXACTLY_ONCE)
                    ),
                    Subscription(
                        topicFilter = currentDevice.value?.serial + "/" + mqtt_topic_credit.value,
                        options = SubscriptionOptions(Qos.EXACTLY_ONCE)
                    ),
                    Subscription(
                        topicFilter = currentDevice.value?.serial + "/" + mqtt_topic_guarantee_serial.value,
                        options = SubscriptionOptions(Qos.EXACTLY_ONCE)
                    ),
                    Subscription(
                        topicFilter = currentDevice.value?.serial + "/" + mqtt_topic_siren_status.value,
                        options = SubscriptionOptions(Qos.EXACTLY_ONCE)
                    ),
                    Subscription(
                        topicFilter = currentDevice.value?.serial + "/" + mqtt_topic_battery.value,
                        options = SubscriptionOptions(Qos.EXACTLY_ONCE)
                    ),
                    Subscription(
                        topicFilter = currentDevice.value?.serial + "/" + mqtt_topic_temperature_max_min.value,
                        options = SubscriptionOptions(Qos.EXACTLY_ONCE)
                    ),
                    Subscription(
                        topicFilter = currentDevice.value?.serial + "/" + mqtt_topic_fluid_air_spray_duration.value,
                        options = SubscriptionOptions(Qos.EXACTLY_ONCE)
                    ),
                    Subscription(
                        topicFilter = currentDevice.value?.serial + "/" + mqtt_topic_user_1_phone.value,
                        options = SubscriptionOptions(Qos.EXACTLY_ONCE)
                    ),
                    Subscription(
                        topicFilter = currentDevice.value?.serial + "/" + mqtt_topic_user_2_phone.value,
                        options = SubscriptionOptions(Qos.EXACTLY_ONCE)
                    ),
                    Subscription(
                        topicFilter = currentDevice.value?.serial + "/" + mqtt_topic_user_3_phone.value,
                        options = SubscriptionOptions(Qos.EXACTLY_ONCE)
                    ),
                    Subscription(
                        topicFilter = currentDevice.value?.serial + "/" + mqtt_topic_user_4_phone.value,
                        options = SubscriptionOptions(Qos.EXACTLY_ONCE)
                    ),
                    Subscription(
                        topicFilter = currentDevice.value?.serial + "/" + mqtt_topic_user_5_phone.value,
                        options = SubscriptionOptions(Qos.EXACTLY_ONCE)
                    ),
                    Subscription(
                        topicFilter = currentDevice.value?.serial + "/" + mqtt_topic_user_1_password.value,
                        options = SubscriptionOptions(Qos.EXACTLY_ONCE)
                    ),
                    Subscription(
                        topicFilter = currentDevice.value?.serial + "/" + mqtt_topic_user_2_password.value,
                        options = SubscriptionOptions(Qos.EXACTLY_ONCE)
                    ),
                    Subscription(
                        topicFilter = currentDevice.value?.serial + "/" + mqtt_topic_user_3_password.value,
                        options = SubscriptionOptions(Qos.EXACTLY_ONCE)
                    ),
                    Subscription(
                        topicFilter = currentDevice.value?.serial + "/" + mqtt_topic_user_4_password.value,
                        options = SubscriptionOptions(Qos.EXACTLY_ONCE)
                    ),
                    Subscription(
                        topicFilter = currentDevice.value?.serial + "/" + mqtt_topic_user_5_password.value,
                        options = SubscriptionOptions(Qos.EXACTLY_ONCE)
                    ),
                    Subscription(
                        topicFilter = currentDevice.value?.serial + "/" + mqtt_topic_device_manager_phone.value,
                        options = SubscriptionOptions(Qos.EXACTLY_ONCE)
                    ),
                    Subscription(
                        topicFilter = currentDevice.value?.serial + "/" + mqtt_topic_alarms.value,
                        options = SubscriptionOptions(Qos.EXACTLY_ONCE)
                    ),
                    Subscription(
                        topicFilter = currentDevice.value?.serial + "/" + mqtt_topic_errors.value,
                        options = SubscriptionOptions(Qos.EXACTLY_ONCE)
                    ),
                    Subscription(
                        topicFilter = currentDevice.value?.serial + "/" + mqtt_topic_remote1_status.value,
                        options = SubscriptionOptions(Qos.EXACTLY_ONCE)
                    ),
                    Subscription(
                        topicFilter = currentDevice.value?.serial + "/" + mqtt_topic_remote2_status.value,
                        options = SubscriptionOptions(Qos.EXACTLY_ONCE)
                    ),
                    Subscription(
                        topicFilter = currentDevice.value?.serial + "/" + mqtt_topic_device_status.value,
                        options = SubscriptionOptions(Qos.EXACTLY_ONCE)
                    ),
                    Subscription(
                        topicFilter = currentDevice.value?.serial + "/" + mqtt_topic_busy_topic_code.value,
                        options = SubscriptionOptions(Qos.EXACTLY_ONCE)
                    ),
                    Subscription(
                        topicFilter = currentDevice.value?.serial + "/" + mqtt_topic_server_ip_port.value,
                        options = SubscriptionOptions(Qos.EXACTLY_ONCE)
                    ),
                    Subscription(
                        topicFilter = currentDevice.value?.serial + "/" + mqtt_topic_version.value,
                        options = SubscriptionOptions(Qos.EXACTLY_ONCE)
                    )
                )
            )
        } else {
            client!!.subscribe(
                listOf(
                    Subscription(
                        topicFilter = currentDevice.value?.serial + "/" + mqtt_topic_mode.value,
                        options = SubscriptionOptions(Qos.EXACTLY_ONCE)
                    ),
                    Subscription(
                        topicFilter = currentDevice.value?.serial + "/" + mqtt_topic_siren_active_status.value,
                        options = SubscriptionOptions(Qos.EXACTLY_ONCE)
                    ),
                    Subscription(
                        topicFilter = currentDevice.value?.serial + "/" + mqtt_topic_credit.value,
                        options = SubscriptionOptions(Qos.EXACTLY_ONCE)
                    ),
                    Subscription(
                        topicFilter = currentDevice.value?.serial + "/" + mqtt_topic_guarantee_serial.value,
                        options = SubscriptionOptions(Qos.EXACTLY_ONCE)
                    ),
                    Subscription(
                        topicFilter = currentDevice.value?.serial + "/" + mqtt_topic_siren_status.value,
                        options = SubscriptionOptions(Qos.EXACTLY_ONCE)
                    ),
                    Subscription(
                        topicFilter = currentDevice.value?.serial + "/" + mqtt_topic_battery.value,
                        options = SubscriptionOptions(Qos.EXACTLY_ONCE)
                    ),
                    Subscription(
                        topicFilter = currentDevice.value?.serial + "/" + mqtt_topic_alarms.value,
                        options = SubscriptionOptions(Qos.EXACTLY_ONCE)
                    ),
                    Subscription(
                        topicFilter = currentDevice.value?.serial + "/" + mqtt_topic_errors.value,
                        options = SubscriptionOptions(Qos.EXACTLY_ONCE)
                    ),
                    Subscription(
                        topicFilter = currentDevice.value?.serial + "/" + mqtt_topic_remote1_status.value,
                        options = SubscriptionOptions(Qos.EXACTLY_ONCE)
                    ),
                    Subscription(
                        topicFilter = currentDevice.value?.serial + "/" + mqtt_topic_remote2_status.value,
                        options = SubscriptionOptions(Qos.EXACTLY_ONCE)
                    ),
                    Subscription(
                        topicFilter = currentDevice.value?.serial + "/" + mqtt_topic_device_status.value,
                        options = SubscriptionOptions(Qos.EXACTLY_ONCE)
                    ),
                    Subscription(
                        topicFilter = currentDevice.value?.serial + "/" + mqtt_topic_busy_topic_code.value,
                        options = SubscriptionOptions(Qos.EXACTLY_ONCE)
                    ),
                    Subscription(
                        topicFilter = currentDevice.value?.serial + "/" + mqtt_topic_server_ip_port.value,
                        options = SubscriptionOptions(Qos.EXACTLY_ONCE)
                    ),
                    Subscription(
                        topicFilter = currentDevice.value?.serial + "/" + mqtt_topic_version.value,
                        options = SubscriptionOptions(Qos.EXACTLY_ONCE)
                    )
                )
            )
        }
    }
}
