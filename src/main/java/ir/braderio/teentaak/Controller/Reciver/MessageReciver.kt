/*
 * Handles incoming SMS broadcasts. It reads the sender and body of the first PDU, strips the body
 * down to its digits, and checks whether the sender contains the configured app or market id.
 */
package ir.braderio.teentaak.Controller.Reciver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.telephony.SmsMessage
import app.main.AppConfig

class MessageReciver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val bundle = intent.extras
        val pdus = bundle!!["pdus"] as Array<Any>
        val sms = SmsMessage.createFromPdu(pdus[0] as ByteArray)
        val msg_from: String? = sms.originatingAddress
        var msgBody: String = sms.messageBody
        val pattern = "[^0-9]"
        val r = Regex(pattern)
        // Every non-digit is removed, so "Code: 4821." becomes "4821".
        msgBody = r.replace(msgBody, "")
        if (msg_from != null)  {
            if (msg_from.contains(AppConfig.appId) || msg_from.contains(AppConfig.marketId)) {
            }
        }
    }
}
