// Stand-in for Firebase Cloud Messaging (the push service: registration token, installation id,
// topic subscriptions, message delivery), which can't be had here. It keeps the subscribed
// topics of this install in memory and delivers the messages handed to send() on this device:
// to the app's service that handles ACTION (the way FCM starts a messaging service by intent).
package localpush

import android.content.Context
import android.content.Intent
import android.os.Bundle
import java.util.UUID

object LocalPush {
    const val ACTION = "localpush.MESSAGING_EVENT"
    private const val EXTRA_TITLE = "localpush.title"
    private const val EXTRA_BODY = "localpush.body"
    private const val EXTRA_DATA = "localpush.data"
    // FCM's topic name rule
    private val TOPIC = Regex("[a-zA-Z0-9-_.~%]{1,900}")

    private val topics = mutableSetOf<String>()

    /** A message as the device receives it. */
    class Message(val title: String?, val body: String?, val data: Map<String, String>)

    /** The registration token of this install, made once and kept in its preferences. */
    fun token(context: Context): String = stored(context, "token")

    /** The installation id of this install, made once and kept in its preferences. */
    fun installationId(context: Context): String = stored(context, "id")

    fun subscribe(topic: String) {
        require(TOPIC.matches(topic)) { "Invalid topic name: $topic" }
        synchronized(topics) { topics += topic }
    }

    fun unsubscribe(topic: String) {
        require(TOPIC.matches(topic)) { "Invalid topic name: $topic" }
        synchronized(topics) { topics -= topic }
    }

    /**
     * Hands a message to the device: to a topic (delivered only while subscribed) or, with a null
     * topic, to this install directly. Returns whether it was delivered.
     */
    fun send(context: Context, topic: String?, message: Message): Boolean {
        if (topic != null && synchronized(topics) { topic !in topics }) return false
        val data = Bundle()
        message.data.forEach { (k, v) -> data.putString(k, v) }
        val intent = Intent(ACTION).setPackage(context.packageName)
            .putExtra(EXTRA_TITLE, message.title)
            .putExtra(EXTRA_BODY, message.body)
            .putExtra(EXTRA_DATA, data)
        return context.startService(intent) != null
    }

    /** The message an intent of send() carries, or null for any other intent. */
    fun messageOf(intent: Intent?): Message? {
        if (intent?.action != ACTION) return null
        val data = intent.getBundleExtra(EXTRA_DATA)
        return Message(
            intent.getStringExtra(EXTRA_TITLE),
            intent.getStringExtra(EXTRA_BODY),
            data?.keySet()?.associateWith { data.getString(it).orEmpty() }.orEmpty()
        )
    }

    private fun stored(context: Context, key: String): String {
        val prefs = context.getSharedPreferences("localpush", Context.MODE_PRIVATE)
        return prefs.getString(key, null)
            ?: UUID.randomUUID().toString().also { prefs.edit().putString(key, it).apply() }
    }
}
