/*
 * Two call actions, disconnect and answer, with no attached values.
 */
package app.model.types

enum class CallAction {
    disconnect, answer
}
