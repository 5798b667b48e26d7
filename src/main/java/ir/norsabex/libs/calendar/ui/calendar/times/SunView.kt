package ir.norsabex.libs.calendar.ui.calendar.times

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View
import java.util.Calendar
import kotlin.math.cos
import kotlin.math.min

/**
 * The sun's path over the day, midnight to midnight from left to right: a curve that rises above
 * the horizon line to its top at noon, with the sun drawn where it is at the current time.
 */
class SunView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : View(context, attrs) {

    private val linePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = 2 * resources.displayMetrics.density
        color = Color.GRAY
    }
    private val sunPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.rgb(255, 193, 7) }
    private val path = Path()

    override fun onDraw(canvas: Canvas) {
        val w = width.toFloat()
        val h = height.toFloat()
        val radius = min(w, h) / 12
        val amplitude = h / 2 - radius
        val horizon = h / 2
        // the height of the sun at a fraction of the day: lowest at midnight, highest at noon
        fun y(dayFraction: Float) = horizon + amplitude * cos(2 * Math.PI * dayFraction).toFloat()

        canvas.drawLine(0f, horizon, w, horizon, linePaint)
        path.rewind()
        path.moveTo(0f, y(0f))
        for (i in 1..STEPS) path.lineTo(w * i / STEPS, y(i.toFloat() / STEPS))
        canvas.drawPath(path, linePaint)

        val now = Calendar.getInstance()
        val fraction = (now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE)) / (24f * 60)
        canvas.drawCircle(w * fraction, y(fraction), radius, sunPaint)
    }

    private companion object {
        const val STEPS = 48
    }
}
