/*
 * Keeps a per-device list of users in a state flow and updates the stored users from three
 * sources: direct calls from the screen, SMS replies through updateWithMessage, and MQTT messages
 * through updateWithMqtt. All storage goes through UsersUseCase. The flow is refreshed only by
 * getDeviceUsers, which reads the device's users back from the use case. updateUser and most SMS
 * branches reload after writing, while clearDeviceUsers and updateWithMqtt do not, so their
 * callers must call getDeviceUsers when users needs to be current. Lookups in both message
 * handlers search users.value, so it should already hold the device's list when they run.
 */
package ir.torvivio.vortex.users.presentation

import ir.torvivio.vortex.BaseViewModel
import ir.torvivio.vortex.core.presentation.CoreViewModel
import ir.torvivio.vortex.devices.application.Device
import ir.torvivio.vortex.users.application.UserRaw
import ir.torvivio.vortex.users.application.UsersUseCase
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

class UsersViewModel(private val useCase: UsersUseCase) : BaseViewModel() {

    /**
     * Backing state for users. It starts empty and is replaced whole on each reload; the only
     * in-place change is updateWithMqtt setting a phone on a listed user.
     */
    private val _users = MutableStateFlow<List<UserRaw>>(emptyList())
    val users: StateFlow<List<UserRaw>>
        get() = _users

    fun getDeviceUsers(id: Int) {
        // tryEmit on a MutableStateFlow always succeeds and sets value at once, so users.value
        // holds the new list as soon as this returns; the index arithmetic in updateWithMessage
        // relies on that.
        _users.tryEmit(useCase.getDeviceUsers(id))
    }

    fun updateUser(userRaw: UserRaw) {
        useCase.updateUser(userRaw)
        getDeviceUsers(userRaw.deviceId)
    }

    fun clearDeviceUsers(id: Int) {
        useCase.clearDeviceUsers(id)
    }

    override fun updateWithMessage(
        message: String,
        device: Device,
        data: List<String>,
        date: String,
        extraData: String
    ) {

        // The reset reply clears the stored users but leaves users unchanged until the next
        // getDeviceUsers call.
        if (message == CoreViewModel.vortexStrings.sms_alarm_reset.value) {
            clearDeviceUsers(device.id)
            showToast(" دستگاه ریست شد!")

        } else if (message == "users") {

            // A first entry whose dash-separated prefix is "1" means the reply carries a full
            // list: stored users are cleared, then every entry whose prefix is not "1" is added.
            // Otherwise only the first entry is stored, always at index 5. data must not be empty,
            // and each entry read must contain a '-', or split(...)[1] throws.
            if (data[0].split('-')[0] == "1") {
                useCase.clearDeviceUsers(device.id)
                // Reloading after the clear and after every add keeps users.value.size current, so
                // entries are numbered by count: with two users loaded, the next one added gets
                // index 3.
                getDeviceUsers(device.id)
                for (s in data) {
                    if (s.split('-')[0] != "1") {
                        useCase.addUser(
                            UserRaw(
                                0,
                                device.id,
                                "",
                                s.split('-')[1],
                                users.value.size + 1
                            )
                        )
                        getDeviceUsers(device.id)
                    }
                }
            } else {
                useCase.addUser(
                    UserRaw(
                        0,
                        device.id,
                        "",
                        data[0].split('-')[1],
                        5
                    )
                )
            }

            // Both paths end with one more reload, so users shows the stored list when the toast
            // appears.
            getDeviceUsers(device.id)
            showToast("لیست کاربران به روز شد!")

        } else if (message == CoreViewModel.vortexStrings.sms_response_add_user.value) {

            // data[1] is taken as the phone. The index is one past the count in users.value at
            // this moment, for example 4 when three users are loaded, so the list should be
            // current before this reply is handled.
            useCase.addUser(UserRaw(0, device.id, "", data[1], users.value.size + 1))
            showToast(" کاربر جدید اضافه شد!")
            getDeviceUsers(device.id)

        } else if (message == CoreViewModel.vortexStrings.sms_response_remove_user.value) {

            // Only the first loaded user with a matching phone is removed. If none matches,
            // nothing is removed, but the list is still reloaded.
            for (user in users.value) {
                if (user.phone == data[1]) {
                    useCase.removeUser(user)
                    showToast("" + user + "")
                    break
                }
            }
            getDeviceUsers(device.id)
        }
    }

    /**
     * Applies an MQTT message to the device and the store and returns text for the caller to show,
     * or an empty string when there is nothing to report. busy and mqttLastDate are set before the
     * try, so a date that is not a whole number throws NumberFormatException out of this method.
     * Failures inside the try come back as a "Vortex Exception:" string instead. users is not
     * reloaded here.
     */
    fun updateWithMqtt(
        device: Device,
        topic: String,
        payload: String,
        date: String
    ): String {
        device.busy = 0
        device.mqttLastDate = date.toLong()
        try {
            // Each of the five phone topics maps to a fixed slot index from 1 to 5, and all of
            // them follow the same steps. The loaded user holding that slot on this device gets
            // the payload as its phone, or is removed when the trimmed payload is "10". If there
            // is no such user, a payload other than "10" is added as a new user in that slot.
            if (topic == CoreViewModel.vortexStrings.mqtt_topic_user_1_phone.value) {
                for (user in users.value) {
                    if (user.userIndex == 1 && user.deviceId == device.id) {
                        if (payload.trim() != "10") {
                            // The untrimmed payload is stored, and the change is also visible in
                            // the list object that users currently holds.
                            user.phone = payload
                            // updateUser keeps the stored phone, so the slot's user is stored anew.
                            useCase.removeUser(user)
                            useCase.addUser(user)
                        } else {
                            useCase.removeUser(user)
                        }
                        // Returning here skips the add after the loop, so a matched slot is not
                        // added a second time.
                        return ""
                    }
                }
                if (payload.trim() != "10") {
                    useCase.addUser(UserRaw(0, device.id, "", payload, 1))
                }
            } else if (topic == CoreViewModel.vortexStrings.mqtt_topic_user_2_phone.value) {
                for (user in users.value) {
                    if (user.userIndex == 2 && user.deviceId == device.id) {
                        if (payload.trim() != "10") {
                            user.phone = payload
                            useCase.removeUser(user)
                            useCase.addUser(user)
                        } else {
                            useCase.removeUser(user)
                        }
                        return ""
                    }
                }
                if (payload.trim() != "10") {
                    useCase.addUser(UserRaw(0, device.id, "", payload, 2))
                }
            } else if (topic == CoreViewModel.vortexStrings.mqtt_topic_user_3_phone.value) {
                for (user in users.value) {
                    if (user.userIndex == 3 && user.deviceId == device.id) {
                        if (payload.trim() != "10") {
                            user.phone = payload
                            useCase.removeUser(user)
                            useCase.addUser(user)
                        } else {
                            useCase.removeUser(user)
                        }
                        return ""
                    }
                }
                if (payload.trim() != "10") {
                    useCase.addUser(UserRaw(0, device.id, "", payload, 3))
                }
            } else if (topic == CoreViewModel.vortexStrings.mqtt_topic_user_4_phone.value) {
                for (user in users.value) {
                    if (user.userIndex == 4 && user.deviceId == device.id) {
                        if (payload.trim() != "10") {
                            user.phone = payload
                            useCase.removeUser(user)
                            useCase.addUser(user)
                        } else {
                            useCase.removeUser(user)
                        }
                        return ""
                    }
                }
                if (payload.trim() != "10") {
                    useCase.addUser(UserRaw(0, device.id, "", payload, 4))
                }
            } else if (topic == CoreViewModel.vortexStrings.mqtt_topic_user_5_phone.value) {
                for (user in users.value) {
                    if (user.userIndex == 5 && user.deviceId == device.id) {
                        if (payload.trim() != "10") {
                            user.phone = payload
                            useCase.removeUser(user)
                            useCase.addUser(user)
                        } else {
                            useCase.removeUser(user)
                        }
                        return ""
                    }
                }
                if (payload.trim() != "10") {
                    useCase.addUser(UserRaw(0, device.id, "", payload, 5))
                }
            } else if (topic == CoreViewModel.vortexStrings.mqtt_topic_alarms.value) {
                // Only the trimmed payload "19" on the alarms topic clears the device's users and
                // returns a notice; other alarm payloads fall through to the empty result.
                if (payload.trim() == "19") {
                    useCase.clearDeviceUsers(device.id)
                    return "دستگاه ریست شد"
                }
            } else if (topic == CoreViewModel.vortexStrings.mqtt_topic_errors.value) {
                device.busy = 0
                // Unknown error codes are passed back as the raw payload
                val response: String = when (payload.trim()) {
                    "4" -> "امکان اضافه کردن کاربر جدید وجود ندارد."
                    "5" -> "این کاربر در دستگاه وجود دارد"
                    "7" -> "این کاربر در دستگاه وجود ندارد."
                    "8" -> "پیش از حذف، کاربر جدیدی اضافه کنید."
                    "9" -> "پیش از حذف این کاربر، کاربر دیگری را به عنوان  مدیر معرفی کنید."
                    else -> payload
                }
                return response
            }
        } catch (exc: Exception) {
            return "Vortex Exception: " + exc.message
        }
        // Reached by phone-topic messages that found no matching slot user, by alarm payloads
        // other than "19", and by topics that match none of the branches.
        return ""
    }
}
