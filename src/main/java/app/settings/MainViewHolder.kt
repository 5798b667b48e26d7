package app.settings

import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import ir.norsabex.lib.View.Bottom.BottomBar
import java.io.File

/**
 * Holds shared main-screen views in a static object. Every view stays null until something assigns
 * it, so callers must check for null first.
 */
object MainViewHolder {

    // فقط المان‌های مربوط به UI اصلی
    var bottomBar: BottomBar? = null

    var iconHome: ImageView? = null
    var iconSearch: ImageView? = null
    var iconProfile: ImageView? = null
    var iconFavorites: ImageView? = null
    var iconMenu: ImageView? = null

    var iconBack: ImageView? = null
    var iconShare: ImageView? = null
    var iconSettings: ImageView? = null

    var iconNotification: ImageView? = null
    var iconCart: ImageView? = null
    var iconHelp: ImageView? = null

    var counter = 0

    /** The main screen's fragment container; error screens are shown in it. */
    var containerId = 0

    /** The form many callers use. */
    val instance: MainViewHolder get() = this

    /**
     * Empty body: calling this leaves inputText unchanged.
     */
    fun clearInput(inputText: EditText?) {
    }

    fun clearTitle(tv: TextView?) {
    }
    var cacheFile: File? = null

    /** The other toolbar views MainActivityBase registers in bindViews. */
    private var marketIcon: ImageView? = null
    private var labelView: TextView? = null
    fun setInfoIcon(v: ImageView?) { iconProfile = v }
    fun setFirstActionIcon(v: ImageView?) { iconSettings = v }
    fun setSecondActionIcon(v: ImageView?) { iconCart = v }
    fun setThirdActionIcon(v: ImageView?) { iconHelp = v }
    fun setHomeSearchIcon(v: ImageView?) { iconHome = v }
    fun setMarketIcon(v: ImageView?) { marketIcon = v }
    fun setLabelView(v: TextView?) { labelView = v }
}
