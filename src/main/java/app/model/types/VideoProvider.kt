/*
 * Video providers Rahpo, Streaming and Abr_arvan, coded "3" to "5".
 */
package app.model.types

enum class VideoProvider(val value: String) {
    Rahpo("3"),
    Streaming("4"),
    Abr_arvan("5")
}
