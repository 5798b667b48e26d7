package ir.braderio.teentaak.Controller.Core

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PointF
import android.util.AttributeSet
import android.view.View

/**
 * Laid over the camera preview of a QR scan: marks the points the reader found (in this view's
 * coordinates) with dots until new points are set.
 */
class PointsOverlayView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.YELLOW
        style = Paint.Style.FILL
    }

    private val radius = 5 * resources.displayMetrics.density

    private var shownPoints: Array<PointF> = emptyArray()

    fun setPoints(points: Array<PointF>) {
        shownPoints = points
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        for (point in shownPoints) {
            canvas.drawCircle(point.x, point.y, radius, paint)
        }
    }
}
