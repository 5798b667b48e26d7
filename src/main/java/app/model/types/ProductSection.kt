/*
 * Product page sections gallery and description, each coded by its name.
 */
package app.model.types

enum class ProductSection(val value: String) {
    gallery("gallery"),
    description("description")
}
