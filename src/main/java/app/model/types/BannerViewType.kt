/*
 * Banner view styles, each paired with a numeric string code.
 */
package app.model.types

enum class BannerViewType(val value:String){
    bannerView("1"),
    multiBannerView("2"),
    horizentalView("3"),
    verticalView("4"),
    listView("4")

}
