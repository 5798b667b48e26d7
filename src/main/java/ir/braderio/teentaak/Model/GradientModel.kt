/*
 * Turns a JSON list of colour strings and an orientation name into a linear GradientDrawable that
 * becomes a View background. applyBackground builds the drawable once from getOrientation and
 * getColors, caches it and reuses that same instance for later views. equals and hashCode use only
 * the raw strings.
 */
package ir.braderio.teentaak.Model

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.View
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class GradientModel : Serializable {

    @Expose
    @SerializedName("colors")
    private var colors: List<String>?=null

    @Expose
    @SerializedName("orientation")
    private var orientation: String?= null

    /**
     * Transient, so it is left out of serialization and is null after decoding, which forces a
     * rebuild on first use.
     */
    @Transient
    private var cachedDrawable: GradientDrawable? = null

    fun applyBackground(ivEffect: View) {
        if (cachedDrawable == null) {
            val drawable = GradientDrawable()
            drawable.gradientType = GradientDrawable.LINEAR_GRADIENT
            drawable.orientation = getOrientation()
            // The background is set and cached only when at least two colours parse; otherwise the
            // view is left untouched and the next call tries again.
            getColors()?.let { colors ->
                drawable.colors = colors.toIntArray()
                ivEffect.setBackgroundDrawable(drawable)
                cachedDrawable = drawable
            }
        } else {
            ivEffect.setBackgroundDrawable(cachedDrawable)
        }
    }

    fun getOrientation() : GradientDrawable.Orientation {
        // Any other name, or null, gives BOTTOM_TOP.
        return when(orientation) {
            "RIGHT_LEFT"-> GradientDrawable.Orientation.RIGHT_LEFT
            "LEFT_RIGHT"-> GradientDrawable.Orientation.LEFT_RIGHT
            "TOP_BOTTOM"-> GradientDrawable.Orientation.TOP_BOTTOM
            else-> GradientDrawable.Orientation.BOTTOM_TOP
        }
    }

    fun getColors() : List<Int>? {
        val colorList = mutableListOf<Int>()
        colors?.forEach {
            // A string that parseColor rejects is logged and skipped, so ["#FF0000", "bad"] yields
            // one colour and the method returns null.
            try {
                colorList.add(Color.parseColor(it))

            } catch (e : Exception) {
                e.printStackTrace()
            }
        }
        return if (colorList.size > 1) colorList else null
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is GradientModel) return false
        if (colors != other.colors) return false
        return orientation == other.orientation
    }

    override fun hashCode(): Int {
        // Kotlin's nullable hashCode gives 0 for a null list or orientation.
        var result = colors.hashCode()
        result = 31 * result + orientation.hashCode()
        return result
    }

    override fun toString(): String {
        return "GradientModel(colors=$colors, orientation=$orientation)"
    }
}
