/*
 * Turns messages arriving for a device into stored report entries, and keeps two observable report
 * streams for the UI. updateWithMessage matches a message key against one long when and builds a
 * Persian report text from the key's data fields. If that text is non-empty, it stores the text
 * with the device id, a timestamp and a numeric type, then reloads the device's report list into
 * reports. Composite status messages call updateWithMessage again for each field, and the gc flag
 * message stores several reports itself. Storage goes through ReportUseCase with plain,
 * non-suspending calls on the calling thread, and each state change is pushed with tryEmit, which
 * replaces the current StateFlow value.
 */
package ir.torvivio.vortex.reports.presentation

import ir.torvivio.vortex.BaseViewModel
import ir.torvivio.vortex.core.presentation.CoreViewModel.vortexStrings
import ir.torvivio.vortex.devices.application.Device
import ir.torvivio.vortex.reports.application.ReportRaw
import ir.torvivio.vortex.reports.application.ReportUseCase
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.datetime.Clock

/**
 * Holds the report state for one screen and turns device messages into reports, delegating all
 * storage to the injected ReportUseCase.
 */
class ReportViewModel(private val useCase: ReportUseCase) : BaseViewModel() {
    /**
     * Starts empty and is replaced as a whole list on every reload, never appended to, so
     * observers always see the full list for one device.
     */
    private val _reports: MutableStateFlow<List<ReportRaw>> = MutableStateFlow(emptyList())
    /**
     * Stays null until getLastDeviceReport is first called. After that it holds whatever the use
     * case returned.
     */
    private val _lastReport: MutableStateFlow<ReportRaw?> = MutableStateFlow(null)

    /**
     * Read-only view of _reports, so only this view model can change the list.
     */
    val reports: StateFlow<List<ReportRaw>>
        get() = _reports
    val lastReport: StateFlow<ReportRaw?>
        get() = _lastReport

    /**
     * Widens the Int id to Long for the use case and replaces the list. tryEmit on a
     * MutableStateFlow always succeeds, so the Boolean this returns is always true.
     */
    fun getAllDeviceReports(id: Int) = _reports.tryEmit(useCase.getAllDeviceReports(id.toLong()))
    /**
     * Same pattern as getAllDeviceReports, but it only ever touches lastReport.
     */
    fun getLastDeviceReport(id: Int) = _lastReport.tryEmit(useCase.getLastDeviceReport(id.toLong()))
    /**
     * Clears storage first and then emits an empty list instead of querying again, so observers
     * see the cleared state at once. lastReport is left as it was.
     */
    fun clearAllDeviceReports(id: Int) {
        useCase.clearAllDeviceReports(id.toLong())
        _reports.tryEmit(emptyList())
    }

    /**
     * Stores the report and then reloads the list of reportRaw.deviceId. After any add, reports
     * therefore shows that device's reports, whichever device was shown before.
     */
    private fun addReport(reportRaw: ReportRaw) {
        useCase.addReport(reportRaw = reportRaw)
        getAllDeviceReports(reportRaw.deviceId)
    }

    /**
     * data holds the message's fields, and most branches read the value at index 1, so a short
     * list throws IndexOutOfBoundsException. extraData is parsed as the report type at the end,
     * and nested calls always pass "2".
     */
    override fun updateWithMessage(
        message: String,
        device: Device,
        data: List<String>,
        date: String,
        extraData: String
    ) {
        // Every branch assigns this. An empty string means the common block after the when stores
        // nothing.
        var response: String

        // Handle empty date as current time
        val currentTime =
            if (date == "") Clock.System.now().toEpochMilliseconds().toString() else date

        // Branches are tried top to bottom and only the first match runs, so the exact "users"
        // check and the vortexStrings checks must stay above the contains("user") branch near the
        // end.
        when {
            message == vortexStrings.sms_alarm_reset.value ->
                response = " دستگاه ریست شد!"

            message == "users" ->
                response = "لیست کاربران به روز شد!"

            // data[1] is the added user's name, placed into the text.
            message == vortexStrings.sms_response_add_user.value ->
                response = " کاربر جدید ${data[1]} اضافه شد!"
            // The device's own text in data[1] becomes the report unchanged.
            message == vortexStrings.sms_response_remove_user.value ->
                response = data[1]
            message == "delete" ->
                response = "دستگاه حذف شد!"

            // The mode code is trimmed first, so " 3" counts as "3". Codes 1, 4 and 5 give the
            // same text, and an unknown code gives "", so nothing is stored.
            message == vortexStrings.sms_response_device_mode.value ->
                response = when (data[1].trim()) {
                    "1" -> "دستگاه فعال شد!"
                    "2" -> "دستگاه غیر فعال شد!"
                    "3" -> "مد تعمیرات فعال شد!"
                    "4" -> "دستگاه فعال شد!"
                    "5" -> "دستگاه فعال شد!"
                    "6" -> "اعتبار سیم کارت دستگاه کم است!"
                    "pass" -> "رمز عبور اشتباه است!"
                    else -> ""
                }

            message == vortexStrings.sms_alarm_admin.value ->
                response = "اکنون شما مدیر دستگاه هستید!"

            message == vortexStrings.sms_response_server.value ->
                response = "اطلاعات سرور اینترنت به روز شد!"

            message == vortexStrings.sms_response_change_device_admin.value ->
                response = "دسترسی مدیریتی شما حذف شد!"

            // Each of the first two fields is split on '.' and its second part is used. For
            // example, data ["min.20", "max.80"] yields "… 20 - 80". A field without a '.' throws.
            message == vortexStrings.sms_response_temperature_min_max.value ->
                response = "حداقل و حداکثر دما تغییر یافت. ${data[0].split('.')[1]} - ${
                    data[1].split(
                        '.'
                    )[1]
                }"

            message == vortexStrings.sms_alarm_reset.value ->
                response = " دستگاه ریست شد!"

            // Requires exactly four dotted fields. Each field is split into a [key, value] list
            // and handled by a nested call with type "2", so each part is stored as its own
            // report. The summary text below is stored even when the size check fails.
            message == "status1" -> {
                if (data.size == 4) {
                    updateWithMessage(
                        vortexStrings.sms_response_device_mode.value,
                        device,
                        data[0].split('.'),
                        currentTime,
                        "2"
                    )
                    updateWithMessage(
                        vortexStrings.sms_response_gc.value,
                        device,
                        data[1].split('.'),
                        currentTime,
                        "2"
                    )
                    // This call passes date rather than currentTime. When date is empty, the
                    // nested call therefore takes its own current time, a few milliseconds later
                    // than the sibling reports.
                    updateWithMessage(
                        vortexStrings.sms_response_guarantee.value,
                        device,
                        data[2].split('.'),
                        date,
                        "2"
                    )
                    updateWithMessage(
                        vortexStrings.sms_response_version.value,
                        device,
                        data[3].split('.'),
                        currentTime,
                        "2"
                    )
                }
                response = "وضعیت دستگاه به روز شد!"
            }

            // Requires exactly three dotted fields, each handled by a nested call with type "2".
            message == "status2" -> {
                if (data.size == 3) {
                    updateWithMessage(
                        vortexStrings.sms_response_credit.value,
                        device,
                        data[0].split('.'),
                        currentTime,
                        "2"
                    )
                    updateWithMessage(
                        vortexStrings.sms_response_battery.value,
                        device,
                        data[1].split('.'),
                        date,
                        "2"
                    )
                    updateWithMessage(
                        vortexStrings.sms_response_serial.value,
                        device,
                        data[2].split('.'),
                        currentTime,
                        "2"
                    )
                }
                // No summary report for status2: only the nested reports are stored.
                response = ""
            }

            // Treats data[1] as a flag string with at least five characters, where any character
            // other than '0' raises that position's alarm.
            message == vortexStrings.sms_response_gc.value -> {
                // For example, "01001" stores the liquid-level alarm and the door-open report.
                // Each alarm is stored directly with type 2, independent of extraData.
                val gcStatus = data[1].toCharArray()

                if (gcStatus[0] != '0') {
                    response = "هشدار! پمپ خراب است!"
                    addReport(
                        ReportRaw(
                            id = 0,
                            deviceId = device.id,
                            date = currentTime,
                            message = response,
                            type = 2
                        )
                    )
                } else {
                    response = ""
                }
                if (gcStatus[1] != '0') {
                    response = "هشدار! سطح مایع کم است!"
                    addReport(
                        ReportRaw(
                            id = 0,
                            deviceId = device.id,
                            date = currentTime,
                            message = response,
                            type = 2
                        )
                    )
                }
                if (gcStatus[2] != '0') {
                    response = "هشدار! رله خراب است!"
                    addReport(
                        ReportRaw(
                            id = 0,
                            deviceId = device.id,
                            date = currentTime,
                            message = response,
                            type = 2
                        )
                    )
                }
                if (gcStatus[3] != '0') {
                    response = "هشدار! لوله مایع مشکل دارد!"
                    addReport(
                        ReportRaw(
                            id = 0,
                            deviceId = device.id,
                            date = currentTime,
                            message = response,
                            type = 2
                        )
                    )
                }
                // Position 4 always stores exactly one report: door open when it is not '0', door
                // closed otherwise.
                if (gcStatus[4] != '0') {
                    response = "هشدار! درب باز  است!"
                    addReport(
                        ReportRaw(
                            id = 0,
                            deviceId = device.id,
                            date = currentTime,
                            message = response,
                            type = 2
                        )
                    )
                } else if (gcStatus[4] == '0') {
                    response = "هشدار! درب بسته است!"
                    addReport(
                        ReportRaw(
                            id = 0,
                            deviceId = device.id,
                            date = currentTime,
                            message = response,
                            type = 2
                        )
                    )
                }
                // Each alarm is reported above; the common block below adds none again.
                response = ""
            }

            // data[1] is the serial value, shown after the text.
            message == vortexStrings.sms_response_serial.value -> {
                response = "سریال دستگاه به روز شد! ${data[1]}"
            }

            message == vortexStrings.sms_response_guarantee.value -> {
                response = "گارانتی دستگاه به روز شد! ${data[1]}"
            }

            message == vortexStrings.sms_response_version.value -> {
                // Dashes in the version become dots, so "1-2-3" is shown as "1.2.3".
                response = "نسخه نرم افزار دستگاه به روز شد! ${data[1].replace('-', '.')}"
            }

            message == vortexStrings.sms_alarm_fin_cred.value -> {
                response =
                    " هشدار! اعتبار سیم کارت را افزایش دهید.\n دستگاه دیگر قادر به ارسال پیام نمی باشد."
            }

            message == vortexStrings.sms_alarm_cred_0.value -> {
                response = "هشدار اعتبار سیم کارت کمتر از 5000 تومان است!"
            }

            message == vortexStrings.sms_alarm_fin_b.value -> {
                response =
                    " هشدار! دستگاه به دلیل قطع بودن برق و افت شارژ باتری \n قادر به ارسال پیام نمی باشد."
            }

            message == vortexStrings.sms_alarm_fluidL_0.value -> {
                response = "هشدار! خطا در بخش مایع"
            }

            message == vortexStrings.sms_alarm_pump_0.value -> {
                response = "هشدار! خطای پمپ!"
            }

            message == vortexStrings.sms_alarm_door_0.value -> {
                response = "هشدار! درب باز شد"
            }
            message == vortexStrings.sms_alarm_door_1.value -> {
                response = "هشدار! درب بسته شد"
            }
            // data[1] is the new SIM value.
            message == vortexStrings.sms_response_device_sim_change.value -> {
                response = " سیم کارت دستگاه تغییر کرد!=> ${data[1]}"
            }
            // Only the ok value produces a report. Any other value yields "", and nothing is
            // stored.
            message == vortexStrings.sms_response_relay1.value -> {
                response = when (data[1]) {
                    vortexStrings.sms_response_ok.value -> "رله 1 روشن شد!"
                    else -> ""
                }
            }
            // data[1] is the spray duration, shown as received.
            message == vortexStrings.sms_response_fluid_pump.value -> {
                response = " مدت زمان پاشش مایع!=> ${data[1]}"
            }
            message == vortexStrings.sms_response_relay2.value -> {
                response = when (data[1]) {
                    vortexStrings.sms_response_ok.value -> "رله 2 روشن شد!"
                    else -> ""
                }
            }
            message == vortexStrings.sms_response_siren.value -> {
                var sirenFlag = 0
                response = when (data[1]) {
                    vortexStrings.sms_response_siren_on.value -> {
                        sirenFlag = 1
                        ""
                    }

                    vortexStrings.sms_response_siren_off.value -> {
                        sirenFlag = 1
                        ""
                    }

                    vortexStrings.sms_response_siren_active.value -> {
                        ""
                    }

                    else -> {
                        ""
                    }
                }
                response += if (data.size > 2) {
                    when (data[1]) {
                        vortexStrings.sms_response_siren_active.value -> ""
                        else -> ""
                    } + when (data[2]) {
                        vortexStrings.sms_response_siren_on.value -> ""
                        else -> ""
                    }
                } else if (sirenFlag == 0) {
                    when (data[1]) {
                        vortexStrings.sms_response_siren_active.value -> ""
                        else -> ""
                    }
                } else {
                    when (data[1]) {
                        vortexStrings.sms_response_siren_on.value -> ""
                        else -> ""
                    }
                }
            }
            message == vortexStrings.sms_response_battery.value -> {
                // Any '%' in the value is removed and one " %" is appended, so "85%" becomes "85
                // %".
                response = "شارژ باتری به روز شد! ${data[1].replace("%", "")} %"
            }
            // data[1] is the credit value, shown as received.
            message == vortexStrings.sms_response_credit.value -> {
                response = " اعتبار سیم کارت به روز شد! ${data[1]}"
            }
            message == vortexStrings.sms_response_temperature.value -> {
                response = " دمای کوره به روز شد!${data[1]}"
            }
            // Needs at least four entries, since data[1] through data[3] are joined with " - ".
            message == vortexStrings.sms_response_user_password.value -> {
                response = "اطلاعات ارتباط اینترنتی به روز شد! \n " +
                        "${data[1]} - ${data[2]} - ${data[3]} "
            }
            message == vortexStrings.sms_response_user_new_password.value -> {
                response = "رمز اینترنتی به روز شد! ${data[1]}"
            }
            // With more than two fields, a type-2 "remote 2 added" report is stored at once. Then
            // data[1] of "1" or "2" overwrites response for the common block. For example, three
            // fields with data[1] = "1" stores the remote 2 report now and the remote 1 report
            // later. Two fields with data[1] = "9" store nothing.
            message == vortexStrings.sms_response_remote.value -> {
                if (data.size > 2) {
                    response = "ریموت 2 اضافه شد!"
                    addReport(
                        ReportRaw(
                            id = 0,
                            deviceId = device.id,
                            date = currentTime,
                            message = "ریموت 2 اضافه شد!",
                            type = 2
                        )
                    )
                } else {
                    response = ""
                }
                when (data[1]) {
                    "1"
                    -> {
                        response = "ریموت 1 اضافه شد!"
                    }

                    "2" -> {
                        response = "ریموت 2 اضافه شد!"
                    }

                    else -> {}
                }
            }
            message == vortexStrings.sms_alarm_rem1_add.value -> {
                response = "ریموت 1 اضافه شد!"
            }
            message == vortexStrings.sms_alarm_rem2_add.value -> {
                response = "ریموت 2 اضافه شد!"

            }

            message == vortexStrings.sms_response_remote1_removed.value -> {
                response = "ریموت 1 حذف شد!"
            }

            message == vortexStrings.sms_response_remote2_removed.value -> {
                response = "ریموت 2 حذف شد!"
            }

            message == vortexStrings.sms_alarm_rem2_add.value -> {
                response = "ریموت 2 اضافه شد!"
            }

            message == vortexStrings.sms_alarm_PWR_1.value -> {
                response = "برق دستگاه وصل شد!"
            }

            message == vortexStrings.sms_alarm_PWR_0.value -> {
                response = "برق دستگاه قطع شد!"
            }

            // Recognised on purpose but mapped to "", so no report is stored.
            message == vortexStrings.sms_alarm_need_upgrade.value -> {
                response = ""
            }

            message == vortexStrings.sms_alarm_dev_2.value -> {
                response = "دستگاه غیر فعال شد!"
            }

            message == vortexStrings.sms_alarm_K_0.value -> {
                response = "دمای کوره کمتر از کمترین میزان دمای مشخص شده است.!"
            }

            message == vortexStrings.sms_alarm_fRelay_0.value -> {
                response = "برق کوره متصل است ولی دما کمتر از محدوده مشخص است!"
            }

            message == vortexStrings.sms_alarm_fPipe_0.value -> {
                response = "لوله مایع دچار گرفتگی شده است!"
            }

            message == vortexStrings.sms_alarm_robber.value -> {
                response = "هشدار سرقت!"
            }

            message == vortexStrings.sms_alarm_signal_0.value -> {
                response = "هشدار ضعف آنتن!"
            }

            message == vortexStrings.sms_alarm_rem1_b.value -> {
                response = "افت باتری ریموت ۱!"
            }

            message == vortexStrings.sms_alarm_rem2_b.value -> {
                response = "افت باتری ریموت ۲!"
            }

            message == vortexStrings.sms_alarm_K_1.value -> {
                response = "دمای کوره بیش از محدوده تعیین شده است!"
            }

            // The ok and not-ok values give different texts, and any other value stores nothing.
            message == vortexStrings.sms_response_theft.value -> {
                response = when (data[1]) {
                    vortexStrings.sms_response_ok.value -> "سناریو سرقت شروع شد!"
                    vortexStrings.sms_response_not_ok.value -> "سناریو سرقت به دلیل مشکل در بخش تولید دود شروع نشد!"
                    else -> ""
                }
            }

            // Same ok / not-ok mapping as the theft branch, for the air pump result.
            message == vortexStrings.sms_response_air_pump.value -> {
                response = when (data[1]) {
                    vortexStrings.sms_response_ok.value -> "پمپ هوا با موفقیت فعال شد"
                    vortexStrings.sms_response_not_ok.value -> "پمپ هوا به دلیل مشکل در بخش تولید دود فعال نشد!"
                    else -> ""
                }
            }

            message == vortexStrings.sms_response_wrong.value -> {
                response = "دستور ارسالی اشتباه است"
            }

            message == vortexStrings.sms_response_test.value -> {
                response = "مشکل در بخش تولید دود"
            }

            // Catches any remaining message containing "user" that no exact check above matched,
            // and suppresses it.
            message.contains("user") -> {
                response = ""
            }

            else -> {
                // Unrecognised messages are reported as received
                response = message
            }
        }
        // Shared storing step for all branches that left a non-empty text. extraData.toShort()
        // throws NumberFormatException unless extraData is a whole number within Short range. For
        // example, "2" stores the report with type 2.
        if (response != "") {
            addReport(
                ReportRaw(
                    id = 0,
                    deviceId = device.id,
                    date = currentTime,
                    message = response,
                    type = extraData.toShort()
                )
            )
            // addReport has already reloaded this device's list. This call queries it once more
            // and emits the same device's list again.
            getAllDeviceReports(device.id)
        }
    }
}
