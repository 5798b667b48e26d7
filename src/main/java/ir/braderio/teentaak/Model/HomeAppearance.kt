/*
 * Holds decoded home-screen appearance values: a background colour, an icon, a background and
 * nested AppearanceSettings. Each has a getter except icon, which has none. equals and hashCode
 * cover all four fields, so two instances match only when every field is equal.
 */
package ir.braderio.teentaak.Model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class HomeAppearance {
    @Expose
    @SerializedName("bg_color")
    private var bgColor: String? = null

    @Expose
    @SerializedName("icon")
    private var icon: String? = null

    @Expose
    @SerializedName("background")
    private var background: String? = null

    @Expose
    @SerializedName("settings")
    private var settings: AppearanceSettings? = null

    fun getBackground(): String? {
        return background
    }



    fun getBgColor(): String? {
        return bgColor
    }



    fun getSettings(): AppearanceSettings?
    {
        return settings
    }



    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is HomeAppearance) return false

        if (bgColor != other.bgColor) return false
        if (icon != other.icon) return false
        if (background != other.background) return false
        // This check calls AppearanceSettings.equals, so it compares only as deeply as that method
        // does.
        if (settings != other.settings) return false

        return true
    }

    override fun hashCode(): Int {
        // Each null field contributes 0, which keeps hashCode consistent with equals for unset
        // values.
        var result = bgColor?.hashCode() ?: 0
        result = 31 * result + (icon?.hashCode() ?: 0)
        result = 31 * result + (background?.hashCode() ?: 0)
        result = 31 * result + (settings?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        // The label reads HomeAppearanceDataModel and uses the JSON key bg_color, not the class or
        // property name.
        return "HomeAppearanceDataModel(bg_color=$bgColor, icon=$icon, background=$background, settings=$settings)"
    }
}
