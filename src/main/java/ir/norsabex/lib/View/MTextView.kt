package ir.norsabex.lib.View

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import ir.norsabex.lib.Constants

/** A text view in the library's regular font (asset Constants.FONT_PATH); a layout's textStyle is kept. */
class MTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.textViewStyle
) : AppCompatTextView(context, attrs, defStyleAttr) {

    init {
        setTypeface(Constants().getFont(context), typeface?.style ?: 0)
    }
}
