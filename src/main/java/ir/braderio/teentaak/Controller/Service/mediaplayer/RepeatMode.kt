/*
 * Three repeat choices: CIRCLE, SHUFFLE and REPEAT_ONLY.
 */
package ir.braderio.teentaak.Controller.Service.mediaplayer

enum class RepeatMode {
    CIRCLE ,
    SHUFFLE,
    REPEAT_ONLY
}
