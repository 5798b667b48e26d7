package ir.norsabex.lib.View

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import ir.norsabex.lib.Constants

/** A text view in the library's bold font (asset Constants.FONT_PATH_BOLD). */
class MTextViewBold @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.textViewStyle
) : AppCompatTextView(context, attrs, defStyleAttr) {

    init {
        typeface = Constants().getBoldFont(context)
    }
}
