package ir.norsabex.lib.Pushmanager.models

/** An incoming push message: its notification title and body, and its data (may be absent). */
data class RemoteMessageData(
    val title: String?,
    val body: String?,
    val data: Map<String, String>?
)
