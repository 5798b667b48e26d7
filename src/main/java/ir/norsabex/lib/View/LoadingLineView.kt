package ir.norsabex.lib.View

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator

/**
 * A countdown line: start() shrinks the bar (its background) from full width to nothing over the
 * time given to setAnimatorTime, in seconds, then tells the finish listener. The online match
 * shows it under each question.
 */
class LoadingLineView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    fun interface OnLoadingFinishListener {
        fun onLoadingFinish()
    }

    private var seconds = 0
    private var animator: ValueAnimator? = null
    private var finishListener: OnLoadingFinishListener? = null

    fun setAnimatorTime(seconds: Int) {
        this.seconds = seconds
    }

    /** Read when the time is up, so it may be set after start(). */
    fun setOnLoadingFinishListener(listener: OnLoadingFinishListener?) {
        finishListener = listener
    }

    /** Restarts from a full bar; a countdown still running is dropped without telling anyone. */
    fun start() {
        animator?.removeAllListeners()
        animator?.cancel()
        pivotX = if (layoutDirection == LAYOUT_DIRECTION_RTL) width.toFloat() else 0f
        scaleX = 1f
        animator = ValueAnimator.ofFloat(1f, 0f).apply {
            duration = seconds.coerceAtLeast(0) * 1000L
            interpolator = LinearInterpolator()
            addUpdateListener { scaleX = it.animatedValue as Float }
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    finishListener?.onLoadingFinish()
                }
            })
            start()
        }
    }

    override fun onDetachedFromWindow() {
        animator?.removeAllListeners()
        animator?.cancel()
        super.onDetachedFromWindow()
    }
}
