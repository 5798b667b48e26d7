/*
 * Link kinds; category and type_page use the shorter codes cat and page.
 */
package app.model.types

enum class LinkType(val value: String) {
    direct("direct"),
    category("cat"),
    type_page("page")
}
