/*
 * Carries one event as three Int codes and a Long time, without the @Expose marks the other models
 * use.
 */
package ir.braderio.teentaak.Model

import com.google.gson.annotations.SerializedName

class EventLog {
    @SerializedName("loggable_type")
    var loggableType: Int = 0

    @SerializedName("loggable_id")
    var loggableId: Int = 0

    @SerializedName("event_type")
    var eventType: Int = 0

    @SerializedName("occurred_at")
    var occurredAt: Long = 0
}
