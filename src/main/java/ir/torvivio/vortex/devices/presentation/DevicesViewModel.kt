/*
 * Keeps the device list shown by the UI and turns incoming device messages, both SMS-style replies
 * and MQTT topic payloads, into changes on a Device that are then saved through DevicesUseCase.
 * The devices StateFlow is filled from the use case when the view model is created, and again
 * after adds and deletes. updateWithMessage matches a message against literal keys and
 * vortexStrings entries, changes the matching Device fields, saves with updateDevice and shows a
 * toast. Its status1 and status2 keys fan out into several recursive calls. updateWithMqtt does
 * the same for an MQTT topic, but for most topics it returns a text for the caller instead of
 * showing a toast.
 */
package ir.torvivio.vortex.devices.presentation

import ir.torvivio.vortex.BaseViewModel
import ir.torvivio.vortex.core.presentation.CoreViewModel.vortexStrings
import ir.torvivio.vortex.devices.application.Device
import ir.torvivio.vortex.devices.application.DevicesUseCase
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/**
 * The handlers assign fields directly on the Device instance passed in, so callers holding the
 * same object see the new values even when the later save fails.
 */
class DevicesViewModel(
    private val useCase: DevicesUseCase,
) : BaseViewModel() {
    /**
     * Written only inside getDevices; the UI collects the read-only devices view declared below.
     */
    private val _devices = MutableStateFlow<List<Device>>(listOf())
    val devices: StateFlow<List<Device>> = _devices

    /**
     * Loads the list once at construction, so collectors get the stored devices without calling
     * getDevices themselves.
     */
    init {
        getDevices()
    }

    /**
     * Creates a device through the use case with fixed literal arguments and reloads the list only
     * when that call returns normally. On failure the message is printed, and a toast appears only
     * when the exception text contains "Phone"; any other failure gives the user no feedback.
     */
    fun addDevice() {
        try {
            useCase.addDevice("", "989", "1.9.1.12", )
            getDevices()
        } catch (e: Exception) {
            print(e.message)
            if (e.message.toString().contains("Phone"))
                showToast("شماره تلفن تکراری است!")
        }
    }

    /**
     * Saves every property of the device and reports success as a Boolean instead of throwing.
     * Every exception yields false, and one whose message contains "Phone" also raises a toast.
     * The calls inside updateWithMessage ignore this result, so a failed save there leaves the
     * Device changed in memory but not stored.
     */
    fun updateDevice(device: Device): Boolean {
        return try {
            useCase.updateDeviceProperties(device)
            true
        } catch (e: Exception) {
            if (e.message.toString().contains("Phone"))
                showToast("شماره تلفن تکراری است!")
            false
        }
    }

    /**
     * Passes the id straight through; the text format is whatever the use case returns.
     */
    fun getLastReportDate(id: Int): String {
        return useCase.getLastReportDate(id)
    }

    /**
     * Sends the id widened to Long with the current active and isAdmin flags, so callers must set
     * those two fields on the Device before calling this.
     */
    private fun activeDevice(device: Device) {
        useCase.activeDevice(device.id.toLong(), device.active, device.isAdmin)
    }

    private fun deactiveDevice(device: Device) {
        useCase.deActivateDevice(device)
    }

    /**
     * Deletes by id and then reloads, so the flow drops the removed entry.
     */
    fun deleteDevice(device: Device) {
        useCase.deleteDevice(device.id)
        getDevices()
    }

    /**
     * Runs in the base class scope. The empty list is emitted first so that the next emission
     * always differs from the current value. StateFlow skips a value equal to the current one, and
     * a reloaded list could otherwise compare equal and be dropped.
     */
    fun getDevices() {
        scope.launch {
            _devices.emit(listOf())
            _devices.emit(useCase.getDevices())
        }
    }

    /**
     * Dispatches on message by checking the keys from top to bottom; the first equal key wins and
     * anything unmatched falls to the last branch. Most handlers read their values from data[1]
     * onward and index data without checking its size, so a shorter list throws out of this
     * method. Wherever a timestamp is stored, date is parsed with toLong, so those branches need a
     * numeric string.
     */
    override fun updateWithMessage(
        message: String,
        device: Device,
        data: List<String>,
        date: String,
        extraData: String
    ) {
        // Returns early so that no other branch runs on a device that has just been removed.
        if (message == "delete") {
            deleteDevice(device)
            showToast(device.title + " \n  دستگاه حذف شد!")
            return
        }
        // data[1] carries the mode code. Codes 1 and 2 set or clear theftStatus with maintenance
        // off, and 3 turns maintenance on without touching theftStatus. Codes 4 and 5 mark the
        // device active and admin, 6 flags critical credit, and "pass" only saves and shows a
        // toast. Code 0 and unknown codes change nothing.
        if (message == vortexStrings.sms_response_device_mode.value) {
            when (data[1].trim()) {
                "0" -> {

                }
                "1" -> {
                    device.theftStatus = true
                    device.maintenanceMode = false
                    updateDevice(device)
                    showToast(device.title + " \n دستگاه فعال شد!")
                }

                "2" -> {
                    device.theftStatus = false
                    device.maintenanceMode = false
                    updateDevice(device)
                    showToast(device.title + " \n دستگاه غیر فعال شد!")
                }

                "3" -> {
                    device.maintenanceMode = true
                    updateDevice(device)
                    showToast(device.title + " \n مد تعمیرات فعال شد!")
                }

                "4" -> {
                    // For code 4 the activation is sent before the optional credit flag in data[2]
                    // is read. "1" sets only low and "2" sets only critical. "0" clears both flags
                    // in memory but skips updateDevice, so that clearing is stored only by a later
                    // save.
                    device.active = true
                    device.isAdmin = true
                    activeDevice(device)
                    if (data.size > 2) {
                        device.lowSimCredit = data[2] == "1"
                        device.criticalSimCredit = data[2] == "2"
                        if (data[2] != "0")
                            updateDevice(device)
                    }

                    showToast(device.title + " \n دستگاه فعال شد!")
                }

                "5" -> {
                    // For code 5, data[2] decides the admin flag: "0" keeps admin and anything
                    // else drops it. data[3] carries the credit flag with the same 0/1/2 meaning
                    // as code 4. activeDevice runs last, so it receives the final isAdmin. For
                    // example, data ["m","5","1","2"] ends with isAdmin false, criticalSimCredit
                    // true and lowSimCredit false.
                    device.active = true
                    device.isAdmin = true
                    if (data.size > 2) {
                        if (data[2] == "0") device.isAdmin = true
                        else device.isAdmin = false
                    }
                    if (data.size > 3) {
                        device.lowSimCredit = data[3] == "1"
                        device.criticalSimCredit = data[3] == "2"
                        if (data[3] != "0")
                            updateDevice(device)
                    }
                    activeDevice(device)
                    showToast(device.title + " \n دستگاه فعال شد!")
                }

                "6" -> {
                    device.criticalSimCredit = true
                    updateDevice(device)
                    showToast(device.title + " \n اعتبار سیم کارت دستگاه کم است!")
                }

                "pass" -> {
                    updateDevice(device)
                    showToast(device.title + " \n رمز عبور اشتباه است!")
                }
            }

        } else if (message == vortexStrings.sms_alarm_admin.value) {
            // Taking admin sends the activation with both flags true, the same call that a reset
            // sends with both flags false.
            device.active = true
            device.isAdmin = true
            activeDevice(device)
            showToast(device.title + " \n اکنون شما مدیر دستگاه هستید!")
        } else if (message == vortexStrings.sms_response_server.value) {
            device.serverDomain = data[0].replace('-', '.').trim()
            device.serverPort = data[1].trim()
            updateDevice(device)
            showToast(device.title + " \n اطلاعات سرور اینترنت به روز شد!")
        } else if (message == vortexStrings.sms_response_change_device_admin.value) {
            deleteDevice(device)
            showToast(device.title + " \n دسترسی مدیریتی شما حذف شد!")
        } else if (message == vortexStrings.sms_response_temperature_min_max.value) {
            // Each of data[0] and data[1] must contain a dot, because the toast shows the second
            // dot-separated part of each; "t.20" and "t.80" display 20 and 80. Nothing on the
            // device is changed or saved here.
            showToast(device.title + " \nحداقل و حداکثر دما تغییر یافت. ${data[0].split('.')[1]} - ${data[1].split('.')[1]}")
        } else if (message == vortexStrings.sms_alarm_reset.value) {
            // A reset clears active and isAdmin and sends them through activeDevice rather than
            // deactiveDevice.
            device.active = false
            device.isAdmin = false
            activeDevice(device)
            showToast(device.title + " \n  دستگاه ریست شد!")
        } else if (message == "status1") {
            if (data.size == 4) {
                updateWithMessage(
                    vortexStrings.sms_response_device_mode.value,
                    device,
                    data[0].split('.'),
                    date
                )
                updateWithMessage(
                    vortexStrings.sms_response_gc.value,
                    device,
                    data[1].split('.'),
                    date
                )
                updateWithMessage(
                    vortexStrings.sms_response_guarantee.value,
                    device,
                    data[2].split('.'),
                    date
                )
                updateWithMessage(
                    vortexStrings.sms_response_version.value,
                    device,
                    data[3].split('.'),
                    date
                )
            }
            showToast(device.title + " \n وضعیت دستگاه به روز شد!")
        } else if (message == "status2") {
            if (data.size == 3) {
                updateWithMessage(
                    vortexStrings.sms_response_credit.value,
                    device,
                    data[0].split('.'),
                    date
                )
                updateWithMessage(
                    vortexStrings.sms_response_battery.value,
                    device,
                    data[1].split('.'),
                    date
                )
                updateWithMessage(
                    vortexStrings.sms_response_serial.value,
                    device,
                    data[2].split('.'),
                    date
                )
            }
            showToast(device.title + " \n وضعیت دستگاه به روز شد!")
        } else if (message == vortexStrings.sms_response_gc.value) {
            // data[1] is read character by character, and '0' means healthy. Position 0 is the
            // pump, 1 the fluid, 3 the furnace and 4 the door; position 2 only produces a toast
            // and has no stored field. For "01001", pump and furnace are stored healthy and fluid
            // and door are not, giving two warning toasts. Fewer than five characters throws
            // before anything is saved.
            val status = data[1].toCharArray()
            device.pumpStatus = status[0] == '0'
            device.pumpStatusDate = date.toLong()
            device.fluidStatus = status[1] == '0'
            device.fluidStatusDate = date.toLong()
            device.furnaceStatus = status[3] == '0'
            device.furnaceStatusDate = date.toLong()
            device.doorStatus = status[4] == '0'
            device.doorStatusDate = date.toLong()
            updateDevice(device)
            if (status[0] != '0') showToast(device.title + " \n هشدار! پمپ خراب است!")
            if (status[1] != '0') showToast(device.title + " \n هشدار! سطح مایع کم است!")
            if (status[2] != '0') showToast(device.title + " \n هشدار! رله خراب است!")
            if (status[3] != '0') showToast(device.title + " \n هشدار! لوله مایع مشکل دارد!")
            if (status[4] != '0') showToast(device.title + " \n هشدار! درب باز است!")
        } else if (message == vortexStrings.sms_response_serial.value) {
            device.serial = data[1]
            updateDevice(device)
            showToast(device.title + " \n سریال دستگاه به روز شد!")
        } else if (message == vortexStrings.sms_response_guarantee.value) {
            val dateParts = data[1].split('/')
            // The guarantee has three slash-separated parts, and 1 is added to the first, so
            // "3/5/10" becomes "4/5/10". A non-numeric first part throws NumberFormatException out
            // of this method.
            device.guarantee = (dateParts[0].toInt() + 1).toString() + "/" + dateParts[1] + "/" + dateParts[2]
            updateDevice(device)
            showToast(device.title + " \n گارانتی دستگاه به روز شد!")
        } else if (message == vortexStrings.sms_response_version.value) {
            // Dashes become dots before the comparison, and an unchanged version returns with no
            // save or toast. A different version sets needUpgrade only when a version was already
            // stored, so the first version received is recorded without it. Stored "1.2" with
            // incoming "1-3" yields "1.3" and needUpgrade true.
            if (device.version == data[1].replace('-', '.'))
                return
            else if (device.version != "") device.needUpgrade = true
            device.version = data[1].replace('-', '.')
            updateDevice(device)
            showToast(device.title + " \n نسخه نرم افزار دستگاه به روز شد!")
        } else if (message == vortexStrings.sms_alarm_fin_cred.value) {
            device.lowSimCredit = true
            device.criticalSimCredit = true
            updateDevice(device)
            showToast(device.title + " \n هشدار! اعتبار سیم کارت را افزایش دهید.\n دستگاه دیگر قادر به ارسال پیام نمی باشد.")
        } else if (message == vortexStrings.sms_alarm_cred_0.value) {
            // Acted on only for admin devices; for the others the message is dropped with no
            // toast.
            if (device.isAdmin) {
                device.lowSimCredit = true
                updateDevice(device)
                showToast(device.title + " \n هشدار اعتبار سیم کارت کمتر از 5000 تومان است!")
            }
        } else if (message == vortexStrings.sms_alarm_fin_b.value) {
            device.lowBattery = true
            updateDevice(device)
            showToast(device.title + " \n هشدار! دستگاه به دلیل قطع بودن برق و افت شارژ باتری \n قادر به ارسال پیام نمی باشد.")
        } else if (message == vortexStrings.sms_alarm_fluidL_0.value) {
            device.fluidStatus = false
            updateDevice(device)
            showToast(device.title + " \n هشدار! خطا در بخش مایع")
        } else if (message == vortexStrings.sms_alarm_pump_0.value) {
            device.pumpStatus = false
            updateDevice(device)
            showToast(device.title + " \n هشدار! خطای پمپ!")
        } else if (message == vortexStrings.sms_alarm_door_0.value) {
            // Door alarms record the time along with the state, unlike the fluid and pump alarms
            // above.
            device.doorStatus = false
            device.doorStatusDate = date.toLong()
            updateDevice(device)
            showToast(device.title + " \n هشدار! درب باز شد")
        } else if (message == vortexStrings.sms_alarm_door_1.value) {
            device.doorStatus = true
            device.doorStatusDate = date.toLong()
            updateDevice(device)
            showToast(device.title + " \n هشدار! درب بسته شد")
        } else if (message == vortexStrings.sms_response_device_sim_change.value) {
            // The first character of data[1] is replaced by "98", so "0xyz" is stored as "98xyz".
            // An empty data[1] makes removeRange throw.
            device.phone = "98" + data[1].removeRange(0, 1)
            updateDevice(device)
            showToast(device.title + " \n  سیم کارت دستگاه تغییر کرد!")
        } else if (message == vortexStrings.sms_response_relay1.value) {
            // This method never sets the relay flags back to false; relay replies only turn them
            // on.
            device.relay1Status = true
            updateDevice(device)
            showToast(device.title + " \n رله 1 روشن شد!")
        } else if (message == vortexStrings.sms_response_relay2.value) {
            device.relay2Status = true
            updateDevice(device)
            showToast(device.title + " \n رله 2 روشن شد!")
        } else if (message == vortexStrings.sms_response_siren.value) {
            // status marks whether data[1] is an on/off command word. If it is not, data[1] sets
            // the armed flag alarm by comparing it with the siren-active word. If it is, data[1]
            // sets alarmStatus by comparing it with the siren-on word. A third element overrides
            // alarmStatus, with "1" meaning on. The save runs after the toast.
            var status = false
            if (data[1] == vortexStrings.command_on.value || data[1] == vortexStrings.command_off.value)
                status = true
            if (!status) {
                device.alarm = data[1] == vortexStrings.sms_response_siren_active.value
            } else {
                device.alarmStatus = data[1] == vortexStrings.sms_response_siren_on.value
            }

            if (data.size > 2) {
                device.alarmStatus = data[2] == "1"
                showToast(
                    device.title + "" +
                            (if (device.alarm) "" else "") +
                            "" +
                            if (device.alarmStatus) "" else ""
                )
            } else if (!status)
                showToast(device.title + "" + (if (device.alarm) "" else ""))
            else
                showToast(device.title + "" + if (device.alarmStatus) "" else "")

            updateDevice(device)
        } else if (message == vortexStrings.sms_response_battery.value) {
            // The percent sign is stripped, so "85%" is stored as "85".
            device.batteryValue = data[1].replace("%", "")
            device.batteryValueDate = date.toLong()
            updateDevice(device)
            showToast(device.title + " \n شارژ باتری به روز شد!")
        } else if (message == vortexStrings.sms_response_credit.value) {
            // The raw text is stored first and then classified. 50000 or more clears both flags,
            // 30000 to 49999 sets only low, and below 30000 sets both; "40000" gives low true and
            // critical false. Text that is not an integer throws NumberFormatException before the
            // save.
            device.simCredit = data[1]
            device.simCreditDate = date.toLong()
            if (device.simCredit.toInt() >= 50_000) {
                device.criticalSimCredit = false
                device.lowSimCredit = false
            } else if (device.simCredit.toInt() >= 30_000) {
                device.criticalSimCredit = false
                device.lowSimCredit = true
            } else if (device.simCredit.toInt() < 30_000) {
                device.criticalSimCredit = true
                device.lowSimCredit = true
            }
            updateDevice(device)
            showToast(device.title + " \n اعتبار سیم کارت به روز شد! " + data[1] + "")
        } else if (message == vortexStrings.sms_response_temperature.value) {
            device.temperature = data[1]
            device.temperatureDate = date.toLong()
            updateDevice(device)
            showToast(device.title + " \n  دمای کوره به روز شد!")
        } else if (message == vortexStrings.sms_response_user_password.value) {
            // Needs at least four entries, with the username, password and serial in data[1] to
            // data[3].
            device.mqttUsername = data[1]
            device.mqttPassword = data[2]
            device.serial = data[3]
            updateDevice(device)
            showToast(device.title + " \n اطلاعات ارتباط اینترنتی به روز شد!")
        } else if (message == vortexStrings.sms_response_user_new_password.value) {
            device.mqttPassword = data[1]
            updateDevice(device)
            showToast(device.title + " \n رمز اینترنتی به روز شد!")
        } else if (message == vortexStrings.sms_response_remote.value) {
            // A data[1] of "1" marks remote 1 and "2" marks remote 2, and each assignment clears
            // the other flag. Any third element also marks remote 2, so ["r","1","x"] ends with
            // both true and two toasts.
            device.remote1 = data[1] == "1"
            device.remote2 = data[1] == "2"
            if (data.size > 2)
                device.remote2 = true
            updateDevice(device)
            if (device.remote1)
                showToast(device.title + " \n ریموت 1 اضافه شد!")
            if (device.remote2)
                showToast(device.title + " \n ریموت 2 اضافه شد!")
        } else if (message == vortexStrings.sms_alarm_rem1_add.value) {
            device.remote1 = true
            updateDevice(device)
            showToast(device.title + " \n ریموت 1 اضافه شد!")
        } else if (message == vortexStrings.sms_alarm_rem2_add.value) {
            device.remote2 = true
            updateDevice(device)
            showToast(device.title + " \n ریموت 2 اضافه شد!")
        } else if (message == vortexStrings.sms_response_remote1_removed.value) {
            device.remote1 = false
            updateDevice(device)
            showToast("ریموت 1 حذف شد!")
        } else if (message == vortexStrings.sms_response_remote2_removed.value) {
            device.remote2 = false
            updateDevice(device)
            showToast("ریموت 2 حذف شد!")
        } else if (message == vortexStrings.sms_alarm_PWR_1.value) {
            device.powerStatus = true
            updateDevice(device)
            showToast(device.title + " \n برق دستگاه وصل شد!")
        } else if (message == vortexStrings.sms_alarm_PWR_0.value) {
            device.powerStatus = false
            updateDevice(device)
            showToast(device.title + " \n برق دستگاه قطع شد!")
        } else if (message == vortexStrings.sms_alarm_need_upgrade.value) {
            device.needUpgrade = true
            updateDevice(device)
            showToast(device.title + " نرم افزار منقضی شده است! نسخه جدید را از لینک زیر دریافت کنید \nLink")
        } else if (message == vortexStrings.sms_alarm_dev_2.value) {
            // The alarms from here down to the theft reply only show a toast and change no stored
            // field.
            showToast(device.title + " \n دستگاه غیر فعال شد!")
        } else if (message == vortexStrings.sms_alarm_K_0.value) {
            showToast(device.title + " \n دمای کوره کمتر از کمترین میزان دمای مشخص شده است.!")
        } else if (message == vortexStrings.sms_alarm_fRelay_0.value) {
            showToast(device.title + " \n برق کوره متصل است ولی دما کمتر از محدوده مشخص است!")
        } else if (message == vortexStrings.sms_alarm_fPipe_0.value) {
            showToast(device.title + " \n لوله مایع دچار گرفتگی شده است!")
        } else if (message == vortexStrings.sms_alarm_robber.value) {
            showToast(device.title + " \n هشدار سرقت!")
        } else if (message == vortexStrings.sms_alarm_signal_0.value) {
            showToast(device.title + " \n هشدار ضعف آنتن!")
        } else if (message == vortexStrings.sms_alarm_rem1_b.value) {
            showToast(device.title + " \n افت باتری ریموت ۱!")
        } else if (message == vortexStrings.sms_alarm_rem2_b.value) {
            showToast(device.title + " \n افت باتری ریموت ۲!")
        } else if (message == vortexStrings.sms_alarm_K_1.value) {
            showToast(device.title + " \n دمای کوره بیش از محدوده تعیین شده است!")
        } else if (message == vortexStrings.sms_response_theft.value) {
            // Only the ok and not-ok words produce a toast; any other data[1] is ignored.
            if (data[1] == vortexStrings.sms_response_ok.value)
                showToast(device.title + " \n سناریو سرقت شروع شد!")
            else if (data[1] == vortexStrings.sms_response_not_ok.value)
                showToast(device.title + " \n سناریو سرقت به دلیل مشکل در بخش تولید دود شروع نشد!")
        } else if (message == vortexStrings.sms_response_wrong.value)
            showToast(device.title + " \n دستور ارسالی اشتباه است")
        else if (message == vortexStrings.sms_response_test.value)
            showToast(device.title + " \n مشکل در بخش تولید دود")
        else {
            // Unmatched messages are shown verbatim, except those containing "user", which are
            // suppressed.
            if (!message.contains("user"))
                showToast(device.title + " \n " + message)
        }
    }

    /**
     * Applies one MQTT message to the device and returns a text for the caller to show, which is
     * empty when the topic has nothing to report. The payload is split on '.' by default and on
     * ';' for the server topic.
     */
    fun updateWithMqtt(device: Device, topic: String, payload: String, date: String): String {
        var list: List<String> = payload.split(".")
        if (topic == vortexStrings.mqtt_topic_server_ip_port.value) {
            list = payload.split(";")
        }
        // busy and mqttLastDate are set before the try block for any topic, so a non-numeric date
        // throws out of this method rather than becoming the returned error text.
        device.busy = 0
        device.mqttLastDate = date.toLong()

        var result = ""

        // An exception inside the branches returns "Vortex Exception: " plus its message and skips
        // the final save, leaving the Device changed in memory but not stored.
        try {
            when (topic) {
                vortexStrings.mqtt_topic_mode.value -> {
                    // Unlike the SMS mode handler, codes 0 and 2 both clear theft and maintenance,
                    // and 3 clears theft while turning maintenance on. Other codes change nothing.
                    when (payload) {
                        "0" -> {
                            device.theftStatus = false
                            device.maintenanceMode = false
                        }

                        "1" -> {
                            device.theftStatus = true
                            device.maintenanceMode = false
                        }

                        "2" -> {
                            device.theftStatus = false
                            device.maintenanceMode = false
                        }

                        "3" -> {
                            device.maintenanceMode = true
                            device.theftStatus = false
                        }
                    }
                }

                vortexStrings.mqtt_topic_device_sim_number.value -> {
                    device.phone = payload
                }

                vortexStrings.mqtt_topic_server_ip_port.value -> {
                    // Expects a payload of the form domain;port, with dashes in the domain turned
                    // into dots.
                    device.serverDomain = list[0].replace('-','.')
                    device.serverPort = list[1]
                }

                vortexStrings.mqtt_topic_siren_active_status.value -> {
                    // This flag and the siren-status and remote flags below use "2" for true; any
                    // other payload sets false.
                    device.alarm = payload == "2"
                }

                vortexStrings.mqtt_topic_credit.value -> {
                    // Here the credit only clears flags and never sets them. 3000 or more clears
                    // critical and 5000 or more clears low, so "4000" clears critical and leaves
                    // low as it was.
                    device.simCredit = payload
                    device.simCreditDate = date.toLong()
                    if (device.simCredit.toInt() >= 3000) {
                        device.criticalSimCredit = false
                    }
                    if (device.simCredit.toInt() >= 5000) {
                        device.lowSimCredit = false
                    }
                    result = " میزان اعتبار سیم کارت  " + payload + " ریال است. "
                }

                vortexStrings.mqtt_topic_guarantee_serial.value -> {
                    // The payload is the guarantee and the serial joined by '.', stored in that
                    // order.
                    device.guarantee = list[0]
                    device.serial = list[1]
                }

                vortexStrings.mqtt_topic_siren_status.value -> {
                    device.alarmStatus = payload == "2"
                }

                vortexStrings.mqtt_topic_battery.value -> {
                    device.batteryValue = payload
                    device.batteryValueDate = date.toLong()
                }

                vortexStrings.mqtt_topic_temperature_max_min.value -> {
                    // Only the first dot-separated part is stored as the temperature.
                    device.temperature = list[0]
                    device.temperatureDate = date.toLong()
                }

                vortexStrings.mqtt_topic_remote1_status.value -> {
                    device.remote1 = payload == "2"
                }

                vortexStrings.mqtt_topic_remote2_status.value -> {
                    device.remote2 = payload == "2"
                }

                // Status bits: 1 pump, 2 fluid, 4 relay, 8 pipe, 16 door
                vortexStrings.mqtt_topic_device_status.value -> {
                    // Each set bit reports a problem, so a clear bit stores true. Bit 8 drives
                    // furnaceStatus, and bit 4 only produces a toast. Payload "17" sets bits 1 and
                    // 16, storing pump and door as false and fluid and furnace as true, with two
                    // warning toasts. This branch saves through updateDevice, and the device is
                    // saved again after the when.
                    device.pumpStatus = payload.toInt() and 1 == 0
                    device.pumpStatusDate = date.toLong()
                    device.fluidStatus = payload.toInt() and 2 == 0
                    device.fluidStatusDate = date.toLong()
                    device.furnaceStatus = payload.toInt() and 8 == 0
                    device.furnaceStatusDate = date.toLong()
                    device.doorStatus = payload.toInt() and 16 == 0
                    device.doorStatusDate = date.toLong()
                    updateDevice(device)
                    if (payload.toInt() and 1 != 0) showToast(device.title + " \n هشدار! پمپ خراب است!")
                    if (payload.toInt() and 2 != 0) showToast(device.title + " \n هشدار! سطح مایع کم است!")
                    if (payload.toInt() and 4 != 0) showToast(device.title + " \n هشدار! رله خراب است!")
                    if (payload.toInt() and 8 != 0) showToast(device.title + " \n هشدار! لوله مایع مشکل دارد!")
                    if (payload.toInt() and 16 != 0) showToast(device.title + " \n هشدار! درب باز است!")
                }

                // Each alarm code sets flags and a result text. Codes 1 and 3 act only for admin
                // devices, 14 and 22 change flags without a text, 24 and 25 leave result empty,
                // and codes not listed change nothing.
                vortexStrings.mqtt_topic_alarms.value -> {
                    when (payload.trim()) {
                        "1" -> {
                            if (device.isAdmin) {
                                device.lowSimCredit = true
                                result = "هشدار اعتبار سیم کارت کمتر از 5000 تومان است!"
                            }
                        }

                        "2" -> {
                            device.lowSimCredit = true
                            result = " هشدار! اعتبار سیم کارت را افزایش دهید.\n دستگاه دیگر قادر به ارسال پیام نمی باشد."
                        }

                        "3" -> {
                            if (device.isAdmin) {
                                device.lowBattery = true
                                result = " هشدار! دستگاه به دلیل قطع بودن برق و افت شارژ باتری \n قادر به ارسال پیام نمی باشد."
                            }
                        }

                        "4" -> {
                            device.theftStatus = false
                            result = "دستگاه غیرفعال شد"
                        }

                        "5" -> {
                            device.powerStatus = false
                            result = "هشدار تغذیه ورودی دستگاه قطع شد"
                        }

                        "6" -> {
                            device.powerStatus = true
                            result = "هشدار تغذیه ورودی دستگاه وصل شد"
                        }

                        "8" -> {
                            device.alarmStatus = true
                            result = "هشدار! خطر سرقت"
                        }

                        "10" -> {
                            device.doorStatus = false
                            result = "هشدار! باز شدن درب دستگاه"
                        }

                        "11" -> {
                            device.doorStatus = true
                            result = "هشدار! بسته شدن درب دستگاه"
                        }

                        "12" -> {
                            device.zone1Status = true
                            device.zone1StatusDate = date.toLong()
                            result = "هشدار! تشخیص حرکت توسط زون 1"
                        }

                        "13" -> {
                            device.zone2Status = true
                            device.zone2StatusDate = date.toLong()
                            result = "هشدار! تشخیص حرکت توسط زون 2"
                        }

                        "14" -> {
                            device.fluidStatus = true
                            device.fluidStatusDate = date.toLong()
                        }

                        "15" -> {
                            device.pumpStatus = false
                            device.pumpStatusDate = date.toLong()
                            result = "هشدار!  گرفتگی لوله پمپ"
                        }

                        "16" -> {
                            device.pumpStatus = false
                            device.pumpStatusDate = date.toLong()
                            result = "هشدار! خراب شدن پمپ"
                        }

                        "19" -> {
                            // Deactivates through the use case, yet the in-memory Device is still
                            // saved as it stands by the final updateDeviceProperties.
                            useCase.deActivateDevice(device)
                            result = "دستگاه ریست شد"
                        }

                        "20" -> {
                            result = "هشدار کمبود باتری ریموت 1"
                        }

                        "21" -> {
                            result = "هشدار کمبود باتری ریموت 2"
                        }

                        "22" -> {
                            device.criticalSimCredit = false
                            device.lowSimCredit = false
                        }

                        "24", "25" -> {
                            result = ""
                        }
                    }
                }

                vortexStrings.mqtt_topic_errors.value -> {
                    // result becomes the text for the numbered reply code, and any other payload
                    // is returned as it arrived.
                    device.busy = 0
                    result = when (payload.trim()) {
                        "1" -> "دستور ارسالی با موفقیت اجرا شد"
                        "2" -> "دستور ارسالی اشتباه است"
                        "3" -> "رمز عبور وارد شده اشتباه است."
                        "4" -> "امکان اضافه کردن کاربر جدید وجود ندارد."
                        "5" -> "این کاربر در دستگاه وجود دارد"
                        "6" -> "دستگاه از پیش فعال سازی شده است."
                        "7" -> "این کاربر در دستگاه وجود ندارد."
                        "8" -> "پیش از حذف، کاربر جدیدی اضافه کنید."
                        "9" -> "پیش از حذف این کاربر، کاربر دیگری را به عنوان  مدیر معرفی کنید."
                        "10" -> "سناریو تست به دلیل وجود مشکل در بخش دودزا فعال نشد."
                        "11" -> "رله 1 با موفقیت تغییر وضعیت یافت"
                        "12" -> "رله 2 با موفقیت تغییر وضعیت یافت"
                        "13" -> "نمی تواند رمز عبور برای کاربر مشخص شده ایجاد کند. (شماره تلفن اشتباه است)"
                        else -> payload
                    }
                }

                else -> {}
            }
        } catch (e: Exception) {

            return ("Vortex Exception: " + e.message)
        }
        // Saves through the use case directly rather than through updateDevice, so a failure here
        // propagates to the caller instead of producing a toast or a false result.
        useCase.updateDeviceProperties(device)
        return result
    }

}
