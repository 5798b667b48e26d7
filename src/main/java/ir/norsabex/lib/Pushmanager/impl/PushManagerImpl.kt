/*
 * Turns LocalPush's direct calls into the callback form that PushManager declares. Each method
 * makes one LocalPush call and sends any Exception from it to onFailure; otherwise it passes the
 * result to the success callback.
 */
package ir.norsabex.lib.Pushmanager.impl

import android.content.Context
import ir.norsabex.lib.Pushmanager.PushManager
import localpush.LocalPush

/**
 * The push manager over the push service (here its local stand-in, stubs/localpush). A failure
 * of the service goes to onFailure; the success callbacks run outside that check.
 */
object PushManagerImpl : PushManager {

    override fun register(context: Context, onTokenReceived: (String) -> Unit, onFailure: (Exception?) -> Unit) {
        val token = try {
            LocalPush.token(context.applicationContext)
        } catch (e: Exception) {
            // The catch branch returns from register, so onTokenReceived never runs after a
            // failure; the other three methods follow the same shape.
            return onFailure(e)
        }
        onTokenReceived(token)
    }

    override fun getId(context: Context, onIdReceived: (String) -> Unit, onFailure: (Exception?) -> Unit) {
        val id = try {
            LocalPush.installationId(context.applicationContext)
        } catch (e: Exception) {
            return onFailure(e)
        }
        onIdReceived(id)
    }

    override fun subscribeToTopic(topic: String, onSuccess: () -> Unit, onFailure: (Exception?) -> Unit) {
        try {
            // Only Exceptions are caught here: an Error thrown by subscribe propagates to the
            // caller instead of reaching onFailure.
            LocalPush.subscribe(topic)
        } catch (e: Exception) {
            return onFailure(e)
        }
        onSuccess()
    }

    override fun unsubscribeFromTopic(topic: String, onSuccess: () -> Unit, onFailure: (Exception?) -> Unit) {
        try {
            LocalPush.unsubscribe(topic)
        } catch (e: Exception) {
            return onFailure(e)
        }
        onSuccess()
    }
}
