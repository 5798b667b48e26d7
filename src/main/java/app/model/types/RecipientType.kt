/*
 * Recipient kinds User, Admin, Users and All, coded "0" through "3".
 */
package app.model.types

enum class RecipientType ( val value : String ) {
    User ("0"),
    Admin ("1"),
    Users ("2"),
    All  ("3")
}
