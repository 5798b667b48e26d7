/*
 * Target kinds product, category and tags, each value equal to its name.
 */
package app.model.types

enum class TargetKind(val value: String) {
    product("product"),
    category("category"),
    tags("tags")
}
