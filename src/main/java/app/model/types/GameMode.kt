/*
 * Game modes League, Online and Offline, coded "3", "4" and "5".
 */
package app.model.types

enum class GameMode(val value: String) {
    League("3"),
    Online("4"),
    Offline("5")
}
