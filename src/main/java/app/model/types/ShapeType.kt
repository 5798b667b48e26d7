/*
 * Two rectangle orientations, vertical and horizontal, each coded by its name.
 */
package app.model.types

enum class ShapeType(val value: String) {
    rectangle_vertical("rectangle_vertical"),
    rectangle_horizontal("rectangle_horizontal")
}
