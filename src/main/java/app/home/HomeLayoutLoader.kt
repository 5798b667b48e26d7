/*
 * Turns the server's home-screen JSON into a HomeScreenModel and paints the home background view.
 * populateModel reads the data object: it sets the column count, stores the faq string in
 * AppConfig.settings and copies it back, rebuilds layouts with one DynamicLayout per entry of
 * items, and last maps the whole data object to a HomeAppearance with Gson. applyBackground takes
 * such a HomeAppearance, for example pageContent, and applies to the view, in order, a theme
 * colour, an image, a parsed colour and a gradient.
 */
package app.home

import android.graphics.Color
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import app.main.AppConfig
import app.main.ColorRes
import com.google.gson.JsonObject
import ir.braderio.teentaak.Controller.Extention.isNightMode
import ir.braderio.teentaak.Controller.Extention.loadImageWithCallback
import ir.braderio.teentaak.Model.DynamicLayout
import ir.braderio.teentaak.Model.HomeAppearance
import ir.norsabex.lib.Core.ExpensiveObject

class HomeLayoutLoader {

    /**
     * مدل داده داشبورد صفحه اصلی.
     * فقط پاسخ سرور و DynamicLayoutها را نگه می‌دارد.
     */
    class HomeScreenModel {
        var columns: Int = 1
        var faqText: String = ""
        val layouts: ArrayList<DynamicLayout> = ArrayList()
        var pageContent: HomeAppearance? = null
    }

    /**
     * تبدیل پاسخ سرور به مدل داده داشبورد.
     */
    fun populateModel(dataModel: HomeScreenModel, results: JsonObject) {
        // Every key read here but need_profile is required: a missing key makes the read throw and
        // leaves the model partly filled.
        val root = results.get("data").asJsonObject

        // Read first because every DynamicLayout built below receives this same page-wide column
        // count.
        dataModel.columns = root.get("columns").asInt
        val settings = AppConfig.settings
        settings.lastSearch = root.get("faq").asString
        // Reads back the value just stored; a null there becomes an empty string.
        dataModel.faqText = settings.lastSearch ?: ""

        // Cleared first so a second call replaces the old layouts instead of appending to them.
        dataModel.layouts.clear()
        val items = root.get("items").asJsonArray
        for (i in 0 until items.size()) {
            val item = items[i].asJsonObject
            // Each item also gets the page's columns and rows. need_profile falls back to 0 when
            // absent. eventData and dynamic_data are passed as JSON text, and faq as the element's
            // JSON form, so a string keeps its quotes.
            val layout = DynamicLayout(
                item.get("columnSpan").asInt,
                item.get("rowSpan").asInt,
                item.get("position").asInt,
                item.get("background").asString,
                dataModel.columns,
                root.get("rows").asInt,
                item.get("itemId").asInt,
                item.get("event").asString,
                item.get("eventData").asJsonObject.toString(),
                item.get("clickable").asInt,
                item.get("need_profile")?.asInt ?: 0,
                item.get("is_free").asInt,
                item.get("title").asString,
                root.get("faq").toString(),
                item.get("dynamic_data").asJsonArray.toString()
            )
            dataModel.layouts.add(layout)
        }

        // Runs after the loop, so if an item read throws, pageContent keeps its earlier value.
        dataModel.pageContent = ExpensiveObject.mGson.fromJson(root, HomeAppearance::class.java)
    }

    /**
     * اعمال تصویر، رنگ و گرادینت پس‌زمینه روی home_background.
     */
    fun applyBackground(home_background: AppCompatImageView, appearance: HomeAppearance?) {
        // The theme colour is set first so it stays when appearance is null or its bgColor is
        // blank or shorter than seven characters after trimming, as "#RRGGBB" is not.
        home_background.setBackgroundColor(ContextCompat.getColor(home_background.context, ColorRes.homeBackground))

        // تصویر اصلی
        if (home_background.context.isNightMode) {
            // Night mode takes the settings image URL and day mode the background URL; a URL that
            // is blank after trimming loads nothing.
            appearance?.getSettings()?.imageUrl?.trim()?.takeIf { it.isNotEmpty() }?.let { url ->
                home_background.loadImageWithCallback(home_background.context, url)
            }
        } else {
            appearance?.getBackground()?.trim()?.takeIf { it.isNotEmpty() }?.let { url ->
                home_background.loadImageWithCallback(home_background.context, url)
            }
        }

        // رنگ پس‌زمینه
        appearance?.getBgColor()?.trim()?.takeIf { it.isNotEmpty() && it.length >= 7 }?.let { color ->
            home_background.setBackgroundColor(Color.parseColor(color))
        }

        // گرادینت
        appearance?.getSettings()?.gradient?.applyBackground(home_background)
    }
}
