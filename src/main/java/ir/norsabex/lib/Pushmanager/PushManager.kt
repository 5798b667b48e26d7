package ir.norsabex.lib.Pushmanager

import android.content.Context

/**
 * The push service as the app uses it: a registration token, an installation id and topic
 * subscriptions. Every result arrives through the callbacks, never as an exception.
 */
interface PushManager {
    fun register(context: Context, onTokenReceived: (String) -> Unit, onFailure: (Exception?) -> Unit)

    fun getId(context: Context, onIdReceived: (String) -> Unit, onFailure: (Exception?) -> Unit)

    fun subscribeToTopic(topic: String, onSuccess: () -> Unit, onFailure: (Exception?) -> Unit)

    fun unsubscribeFromTopic(topic: String, onSuccess: () -> Unit, onFailure: (Exception?) -> Unit)
}
