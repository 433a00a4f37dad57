/*
 * Handles SMS traffic with a device: it sends command texts, records each command through
 * CoreViewModel.processMessage, listens for incoming SMS through an SmsListener tied to the same
 * view model, and reads the message history from the SMS content provider. Incoming messages reach
 * the view model only between registerReceiver and unRegisterReceiver.
 */
package com.torvivio.vortex

import android.content.Context
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Telephony
import android.telephony.SmsManager
import android.widget.Toast
import com.torvivio.vortex.listeners.SmsListener
import ir.torvivio.vortex.android.models.Message
import ir.torvivio.vortex.core.presentation.CoreViewModel
import java.util.Locale

class TakinSMS(context: Context?, private val coreViewModel: CoreViewModel) {
    /**
     * A null context throws a NullPointerException here, so construction fails at once instead of
     * at the first SMS call.
     */
    private val context: Context = context!!
    private val smsManager: SmsManager = SmsManager.getDefault()
    private val smsListener = SmsListener()

    init {
        smsListener.registerCallback(coreViewModel)
    }

    fun registerReceiver() {
        // Unregistering first makes repeated calls safe, so the listener is never registered
        // twice. The unregister call ignores the error raised when nothing is registered yet.
        unRegisterReceiver()
        context.registerReceiver(
            smsListener,
            IntentFilter(Telephony.Sms.Intents.SMS_RECEIVED_ACTION)
        )
    }

    fun unRegisterReceiver() {
        try {
            context.unregisterReceiver(smsListener)
        } catch (e: IllegalArgumentException) {
            // Not registered yet
        }
    }

    fun sendMessage(devicePhone: String, command: String) {
        // The text after the first '.' picks the action. For example, "Relay.Delete" gives
        // "delete". A command with no '.' makes smsType[1] throw IndexOutOfBoundsException.
        val smsType = command.lowercase(Locale.getDefault()).split('.')
        when (smsType[1]) {
            "delete" -> {
                // A delete sends no SMS. Only the word "delete" is passed on, with type 2, and it
                // is stamped with the current time in milliseconds.
                coreViewModel.processMessage(smsType[1], devicePhone, "${System.currentTimeMillis()}", 2)
            }
            else -> {
                smsManager.sendTextMessage(devicePhone, null, command, null, null)
                Toast.makeText(context, "دستور ارسال گردید \r\n لطفا تا دریافت پاسخ منتظر بمانید", Toast.LENGTH_LONG).show()
                coreViewModel.processMessage(command, devicePhone, "${System.currentTimeMillis()}", 1)
            }
        }
    }

    /**
     * The SMS exchanged with the sender's number (as +98..., 98... or 0...) since the current
     * device's last report (all when it has none), oldest first; type 1 is sent by the app, 2
     * received from the device.
     */
    fun getAllSms(sender: String, onSuccess: (List<Message>) -> Unit, onPermissionRequired: () -> Unit) {
        if (context.checkSelfPermission(android.Manifest.permission.READ_SMS) != PackageManager.PERMISSION_GRANTED) {
            onPermissionRequired()
            return
        }
        // This turns the number into a 98-prefixed form. For example, "0123" becomes "98123", and
        // the query then matches "+98123", "98123" or "0123".
        val number = if (sender.startsWith("0")) "98" + sender.substring(1) else sender.removePrefix("+")
        val messages = mutableListOf<Message>()
        // An empty last-report date becomes "0", so every message matches. A null currentDevice
        // throws here. Rows are sorted by date, oldest first.
        context.contentResolver.query(
            Uri.parse("content://sms"),
            arrayOf("address", "date", "body", "type"),
            "(address=? or address=? or address=?) and date > ?",
            arrayOf("+$number", number, "0" + number.removePrefix("98"),
                coreViewModel.getLastReportDate(coreViewModel.currentDevice.value!!.id).ifEmpty { "0" }),
            "date"
        )?.use { cursor ->
            while (cursor.moveToNext()) {
                messages.add(Message().apply {
                    this.sender = cursor.getString(cursor.getColumnIndexOrThrow("address"))
                    date = cursor.getString(cursor.getColumnIndexOrThrow("date"))
                    message = cursor.getString(cursor.getColumnIndexOrThrow("body"))
                    // Provider type 1 (inbox) becomes 2, meaning received from the device. Every
                    // other type, such as sent, becomes 1.
                    type = if (cursor.getInt(cursor.getColumnIndexOrThrow("type")) == 1) 2 else 1
                })
            }
        }
        // This is called even when the query returns null or finds no rows, so callers get an
        // empty list rather than no callback.
        onSuccess(messages)
    }
}
