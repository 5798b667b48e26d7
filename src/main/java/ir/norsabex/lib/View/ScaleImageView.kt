package ir.norsabex.lib.View

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

/**
 * An image view that takes its width from the layout and sets its height to keep the image's
 * aspect ratio, so a gallery picture or thumbnail shows whole at full width. Without an image (or
 * with a fixed height) it measures like a plain image view.
 */
class ScaleImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val d = drawable
        val iw = d?.intrinsicWidth ?: -1
        val ih = d?.intrinsicHeight ?: -1
        if (iw <= 0 || ih <= 0 || MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY ||
            MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
        ) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
            return
        }
        val width = MeasureSpec.getSize(widthMeasureSpec)
        val inner = width - paddingLeft - paddingRight
        var height = inner * ih / iw + paddingTop + paddingBottom
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
            height = minOf(height, MeasureSpec.getSize(heightMeasureSpec))
        }
        setMeasuredDimension(width, height)
    }
}
