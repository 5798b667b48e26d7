/*
 * Event names; loginCompeleted is the single constant, with no value.
 */
package app.model.types

enum class EventType {
    loginCompeleted
}
