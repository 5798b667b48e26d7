/*
 * Opens an EpubReaderView under a status bar tinted with the vitrin_header color, with a back
 * button that calls onBackPressed. onCreate hands the reader the string form of
 * MainViewHolder.cacheFile, then calls i(0, 0) and sets an EpubReaderListener, so that file must
 * be set before this activity starts.
 */
package ir.braderio.teentaak.View.Activity.Vitrin

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import app.main.ColorRes
import app.main.LayoutIds
import app.main.ViewIds
import app.settings.MainViewHolder
import `in`.nashapp.epublibdroid.EpubReaderView
import ir.norsabex.lib.View.StatusBarUtil

class EpubReaderActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        window.decorView.layoutDirection = View.LAYOUT_DIRECTION_LTR
        super.onCreate(savedInstanceState)
        setContentView(LayoutIds.activity_epub_reader)

        val color = resources.getColor(ColorRes.vitrin_header)
        StatusBarUtil.setColor(this, color, (0))
        StatusBarUtil.setDarkMode(this)

        this.findViewById<AppCompatImageView>(ViewIds.imv_vitrin_back).setOnClickListener {
            this.onBackPressed()
        }

        // cacheFile!! throws here, ending onCreate, if no file was set.
        this.findViewById<EpubReaderView>(ViewIds.epub_reader_view).l(MainViewHolder.cacheFile!!.toString())

        this.findViewById<EpubReaderView>(ViewIds.epub_reader_view).i(0, 0)
        this.findViewById<EpubReaderView>(ViewIds.epub_reader_view).setEpubReaderListener(EpubReaderListener())

    }

}
