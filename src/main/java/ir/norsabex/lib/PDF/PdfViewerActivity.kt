/*
 * Opens the file named by EXTRA_PATH read-only, wraps it in a PdfRenderer and builds the layout in
 * code: an optional title above a RecyclerView of page images. PageAdapter takes its count from
 * the renderer and renders a page into a new bitmap each time a row is bound. The descriptor and
 * renderer live as long as the activity and are closed in onDestroy.
 */
package ir.norsabex.lib.PDF

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.pdf.PdfRenderer
import android.os.Bundle
import android.os.ParcelFileDescriptor
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import java.io.File

/**
 * Shows a PDF file's pages, each rendered by Android's PdfRenderer to the screen's width when
 * it comes into view. A file that can't be opened shows a toast and closes the viewer.
 */
class PdfViewerActivity : Activity() {

    /**
     * Kept open while the renderer reads from it.
     */
    private var descriptor: ParcelFileDescriptor? = null
    private var renderer: PdfRenderer? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val path = intent.getStringExtra(EXTRA_PATH)
        val horizontal = intent.getBooleanExtra(EXTRA_HORIZONTAL, false)
        try {
            // A null path fails here at !! and is handled by the catch, like an unreadable file.
            descriptor = ParcelFileDescriptor.open(File(path!!), ParcelFileDescriptor.MODE_READ_ONLY)
            renderer = PdfRenderer(descriptor!!)
        } catch (e: Exception) {
            e.printStackTrace()
            // If the file opened but PdfRenderer rejected it, the descriptor is closed here. Both
            // fields end up null, so onDestroy has nothing to close.
            descriptor?.close()
            descriptor = null
            // Shows the exception's message, or the path when the exception has none.
            Toast.makeText(this, e.message ?: path, Toast.LENGTH_LONG).show()
            finish()
            return
        }

        // 12 dp in pixels for this screen, e.g. 36 px at density 3.
        val padding = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, 12f, resources.displayMetrics
        ).toInt()
        val root = LinearLayout(this)
        root.orientation = LinearLayout.VERTICAL
        root.setBackgroundColor(Color.DKGRAY)
        val title = intent.getStringExtra(EXTRA_TITLE)
        if (!title.isNullOrEmpty()) {
            root.addView(TextView(this).apply {
                text = title
                gravity = Gravity.CENTER
                setTextColor(Color.WHITE)
                setPadding(padding, padding, padding, padding)
            })
        }
        val pages = RecyclerView(this)
        pages.layoutManager = LinearLayoutManager(
            this,
            if (horizontal) RecyclerView.HORIZONTAL else RecyclerView.VERTICAL,
            false
        )
        // In horizontal mode the list settles on one page at a time, like a pager.
        if (horizontal) PagerSnapHelper().attachToRecyclerView(pages)
        pages.adapter = PageAdapter(horizontal)
        // Height 0 with weight 1 gives the list all the height the title leaves.
        root.addView(pages, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))
        setContentView(root)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The renderer is closed before the descriptor it reads from.
        renderer?.close()
        descriptor?.close()
    }

    private inner class PageAdapter(private val horizontal: Boolean) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        /**
         * With no renderer the list is empty instead of failing.
         */
        override fun getItemCount(): Int = renderer?.pageCount ?: 0

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val image = ImageView(parent.context)
            image.adjustViewBounds = true
            image.scaleType = ImageView.ScaleType.FIT_CENTER
            // Horizontal pages fill the list's height, one per screen. Vertical pages take the
            // image's height, so they stack into one scroll.
            image.layoutParams = RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                if (horizontal) ViewGroup.LayoutParams.MATCH_PARENT else ViewGroup.LayoutParams.WRAP_CONTENT
            )
            return object : RecyclerView.ViewHolder(image) {}
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val image = holder.itemView as ImageView
            // PdfRenderer allows one open page at a time, so the page is closed in finally even
            // when rendering throws.
            val page = renderer!!.openPage(position)
            try {
                val width = resources.displayMetrics.widthPixels
                // Keeps the page's aspect ratio at screen width: a 612×792 page on a 1080 px
                // screen gives 1080*792/612 = 1397 px (integer division). Both max(1, …) calls
                // guard against a zero-width page and a zero-height bitmap.
                val height = Math.max(1, width * page.height / Math.max(1, page.width))
                val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
                // Filled white first, because render draws over the bitmap's existing pixels and
                // transparent parts would show the dark background.
                bitmap.eraseColor(Color.WHITE)
                page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY)
                image.setImageBitmap(bitmap)
            } finally {
                page.close()
            }
        }
    }

    companion object {
        const val EXTRA_PATH = "path"
        const val EXTRA_TITLE = "title"
        const val EXTRA_HORIZONTAL = "horizontal"
    }
}
