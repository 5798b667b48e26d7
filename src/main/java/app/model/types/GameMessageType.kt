/*
 * Eight game message kinds, CONNECT through RESTART, with no values.
 */
package app.model.types

enum class GameMessageType {
    CONNECT, QUESTION, ANSWER, REJECT, END, WINNER,EXIT,RESTART
}
