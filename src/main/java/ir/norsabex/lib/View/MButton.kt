package ir.norsabex.lib.View

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatButton
import ir.norsabex.lib.Constants

/** A button whose label is in the library's regular font (asset Constants.FONT_PATH). */
class MButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = androidx.appcompat.R.attr.buttonStyle
) : AppCompatButton(context, attrs, defStyleAttr) {

    init {
        setTypeface(Constants().getFont(context), typeface?.style ?: 0)
    }
}
