package ir.norsabex.lib.View

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText
import ir.norsabex.lib.Constants

/** An edit text whose input and hint are in the library's regular font (asset Constants.FONT_PATH). */
class MEditText @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = androidx.appcompat.R.attr.editTextStyle
) : AppCompatEditText(context, attrs, defStyleAttr) {

    init {
        setTypeface(Constants().getFont(context), typeface?.style ?: 0)
    }
}
