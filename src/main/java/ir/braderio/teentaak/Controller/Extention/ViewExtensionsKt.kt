/*
 * Shows and hides views with an optional 300 ms alpha fade. Hiding fades to alpha 0 and applies
 * GONE or INVISIBLE only when the fade ends, which leaves alpha at 0. Showing cancels any running
 * fade and restores alpha 1. The other functions only forward to these.
 */
package ir.braderio.teentaak.Controller.Extention

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View

fun View.gone(animated: Boolean = true) {
    if (visibility == View.GONE) return
    setVisibilityAnimated(View.GONE, animated)
}

private fun View.setVisibilityAnimated(visibility: Int, animated: Boolean) {
    if (this.visibility == visibility) return
    if (animated) {
        // The new visibility is applied in onAnimationEnd, so until the 300 ms fade ends the view
        // still counts as visible, and a second hide call starts the fade again.
        this.animate().alpha(0f).setDuration(300).setListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                setVisibility(visibility)
            }
        })

    } else {
        this.setVisibility(visibility)
    }
}

fun View.invisible(animated: Boolean = true) {
    if (visibility == View.INVISIBLE) return
    setVisibilityAnimated(View.INVISIBLE, animated)
}

fun View.visible(animated: Boolean = true) {
    // Clearing the listener before cancelling keeps a running hide fade from setting GONE or
    // INVISIBLE after the view has been shown.
    animate().setListener(null).cancel()
    if (visibility == View.VISIBLE && alpha == 1f) return
    if (animated) {
        this.animate().alpha(1f).setDuration(300).setListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator) {
                super.onAnimationStart(animation)
                setVisibility(View.VISIBLE)
            }
        })
    } else {
        this.alpha = 1f
        this.setVisibility(View.VISIBLE)
    }
}

fun View.visibleOrGone(visible: Boolean, animated: Boolean = true) {
    if (visible) {
        visible(animated)
    } else {
        gone(animated)
    }
}

// The forms the fragments call: setGone/setInvisible/setVisible take the same "animated" flag.
fun View.setGone(animated: Boolean = true) = gone(animated)
fun View.setInvisible(animated: Boolean = true) = invisible(animated)
fun View.setVisible(animated: Boolean = true) = visible(animated)
fun View.show() = visible()
fun View.hide() = gone()
