package ir.norsabex.lib.View

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

/**
 * An image view that shows its image centre-cropped into the largest circle that fits; the
 * corners outside the circle stay transparent (anti-aliased edge). Used for avatars.
 */
class CircleImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    private val outside = Path().apply { fillType = Path.FillType.INVERSE_WINDING }
    private val clearPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
    }

    init {
        scaleType = ScaleType.CENTER_CROP
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        val cw = w - paddingLeft - paddingRight
        val ch = h - paddingTop - paddingBottom
        outside.reset()
        outside.addCircle(paddingLeft + cw / 2f, paddingTop + ch / 2f, minOf(cw, ch) / 2f, Path.Direction.CW)
    }

    override fun onDraw(canvas: Canvas) {
        // Draw into a layer, then clear everything outside the circle.
        val layer = canvas.saveLayer(0f, 0f, width.toFloat(), height.toFloat(), null)
        super.onDraw(canvas)
        canvas.drawPath(outside, clearPaint)
        canvas.restoreToCount(layer)
    }
}
