/*
 * Turns each SMS_RECEIVED broadcast into one callback per sender. The message parts in the intent
 * are grouped by originating address, their bodies are joined in arrival order, and the text goes
 * to whichever CoreViewModel was registered last.
 */
package com.torvivio.vortex.listeners

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.provider.Telephony
import ir.torvivio.vortex.core.presentation.CoreViewModel

/**
 * Receives SMS_RECEIVED and hands each message, its parts joined, with its sender to the
 * CoreViewModel's smsReceiver.
 */
class SmsListener : BroadcastReceiver() {
    /**
     * Null until registerCallback runs; messages that arrive before then are dropped without
     * error.
     */
    private var coreViewModel: CoreViewModel? = null

    fun registerCallback(coreViewModel: CoreViewModel) {
        this.coreViewModel = coreViewModel
    }

    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action != Telephony.Sms.Intents.SMS_RECEIVED_ACTION) return
        Telephony.Sms.Intents.getMessagesFromIntent(intent)
            .groupBy { it.originatingAddress ?: "" }
            .forEach { (sender, parts) ->
                coreViewModel?.smsReceiver?.invoke(sender, parts.joinToString("") { it.messageBody ?: "" })
            }
    }
}
