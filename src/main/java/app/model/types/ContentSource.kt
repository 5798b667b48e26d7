/*
 * Content source names; each value string repeats its constant's name.
 */
package app.model.types

enum class ContentSource(val value:String){
    products("products"),
    banners("banners"),
    static_detail("static_detail"),
    categories("categories"),
    product("product")
}
