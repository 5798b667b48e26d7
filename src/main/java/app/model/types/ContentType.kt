/*
 * Two content kinds, tag and banner, coded "1" and "2".
 */
package app.model.types

enum class ContentType(val value: String) {
    tagType("1"),
    bannerType("2")

}
