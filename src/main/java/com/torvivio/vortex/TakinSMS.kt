package com.torvivio.vortex

import android.content.BroadcastReceiver
import android.content.Context
import android.content.IntentFilter
import android.telephony.SmsManager
import android.widget.Toast
import com.torvivio.vortex.listeners.SmsListener
import ir.torvivio.vortex.core.presentation.CoreViewModel
import java.util.Locale

class TakinSMS(context: Context?, private val coreViewModel: CoreViewModel) {
    private val context: Context = context!!
    private val smsManager: SmsManager = SmsManager.getDefault()
    private val smsListener = SmsListener()

    init {
        smsListener.registerCallback(coreViewModel)
    }

    fun registerReceiver() {
        unRegisterReceiver()
        context.registerReceiver(
            smsListener,
            IntentFilter("android.provider.Telephony.SMS_RECEIVED")
        )
    }

    fun unRegisterReceiver() {
        try {
            context.unregisterReceiver(smsListener as BroadcastReceiver)
        } catch (e: IllegalArgumentException) {
            // Not registered yet
        }
    }

    fun sendMessage(devicePhone: String, command: String) {
        val smsType = command.lowercase(Locale.getDefault()).split('.')
        when (smsType[1]) {
            "delete" -> {
                coreViewModel.processMessage(smsType[1], devicePhone, "${System.currentTimeMillis()}", 2)
            }
            else -> {
                smsManager.sendTextMessage(devicePhone, null, command, null, null)
                Toast.makeText(context, "دستور ارسال گردید \r\n لطفا تا دریافت پاسخ منتظر بمانید", Toast.LENGTH_LONG).show()
                coreViewModel.processMessage(command, devicePhone, "${System.currentTimeMillis()}", 1)
            }
        }
    }
}
