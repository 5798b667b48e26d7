/*
 * Media filters: All is "0"; Picture, Video and Voice are "1" to "3".
 */
package app.model.types

enum class MediaType ( val value : String ) {
    All ("0"),
    Picture ("1"),
    Video ("2"),
    Voice  ("3")
}
