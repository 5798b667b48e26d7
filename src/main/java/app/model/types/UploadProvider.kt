/*
 * Upload providers coded "1", "2" and "4"; no constant uses "3".
 */
package app.model.types

enum class UploadProvider(val value: String) {
    Rahpo("1"),
    Abr_arvan("2"),
    Internal("4")
}
