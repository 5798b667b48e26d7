/*
 * Two answer kinds, Option and Text, carrying codes "1" and "2".
 */
package app.model.types

enum class AnswerType(val value: String) {
    Option("1"),
    Text("2")
}
