/*
 * List styles mapped to service_-prefixed codes such as service_square.
 */
package app.model.types

enum class ListOrientation(val value:String){
    Category("service_category"),
    Vertical("service_vertical"),
    Horizontal("service_horizontal"),
    Square("service_square")
}
