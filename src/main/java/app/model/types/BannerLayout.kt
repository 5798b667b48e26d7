/*
 * Banner layout names, each value string identical to its constant name.
 */
package app.model.types

enum class BannerLayout(val value: String) {
    slider_banner("slider_banner"),
    one_banner("one_banner"),
    more_than_one_banner("more_than_one_banner")
}
