/*
 * One tile of a dynamic grid layout, parsed from JSON by Gson and exposed through AsymmetricItem's
 * columnSpan and rowSpan. It can also travel as a Parcel. writeToParcel writes the fifteen fields
 * in constructor order, and the Parcel constructor reads them back in that same order, so the two
 * lists must change together.
 */
package ir.braderio.teentaak.Model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import ir.norsabex.lib.View.Grid.AsymmetricItem
import java.io.Serializable

data class DynamicLayout(
    @SerializedName("columnspan")
    @Expose
    val columnspan: Int,
    @SerializedName("rowspan")
    @Expose
    var rowspan: Int,
    @SerializedName("position")
    @Expose
    val position: Int,
    @SerializedName("background")
    @Expose
    val background: String,
    @SerializedName("columns")
    @Expose
    val columns: Int,
    @SerializedName("rows")
    @Expose
    val rows: Int,
    @SerializedName("itemId")
    @Expose
    val itemId: Int,
    @SerializedName("event")
    @Expose
    val event: String,
    @SerializedName("eventData")
    @Expose
    val eventData: String,
    @SerializedName("clickable")
    @Expose
    val clickable: Int,
    @SerializedName("need_profile")
    @Expose
    val need_profile: Int,
    @SerializedName("is_free")
    @Expose
    val is_free: Int,
    @SerializedName("title")
    @Expose
    val title: String = "",
    @SerializedName("faq")
    @Expose
    val faq: String = "",
    @SerializedName("dynamic_data")
    @Expose
    val dynamic_data: String = ""
) : AsymmetricItem, Serializable, Parcelable {
    override val columnSpan: Int
        get() = columnspan

    /**
     * Writes through to rowspan, so a span changed through AsymmetricItem is the value that gets
     * parcelled and compared in the data class's equals.
     */
    override var rowSpan: Int
        get() = rowspan
        set(value) { rowspan = value }

    /** The names the screens read the flags and the tile's data under. */
    val isFree: Int get() = is_free
    val needProfile: Int get() = need_profile
    val dynamicData: String get() = dynamic_data

    /**
     * Each readString()!! throws NullPointerException if a null string was written for that slot.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!
    )

    override fun writeToParcel(parcel: Parcel?, flags: Int) {
        parcel!!.writeInt(columnspan)
        parcel.writeInt(rowspan)
        parcel.writeInt(position)
        parcel.writeString(background)
        parcel.writeInt(columns)
        parcel.writeInt(rows)
        parcel.writeInt(itemId)
        parcel.writeString(event)
        parcel.writeString(eventData)
        parcel.writeInt(clickable)
        parcel.writeInt(need_profile)
        parcel.writeInt(is_free)
        parcel.writeString(title)
        parcel.writeString(faq)
        parcel.writeString(dynamic_data)

    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * The companion is named CREATOR so it compiles to the static CREATOR field that Android looks
     * up when rebuilding the object from a Parcel.
     */
    companion object CREATOR : Parcelable.Creator<DynamicLayout> {
        override fun createFromParcel(parcel: Parcel): DynamicLayout {
            return DynamicLayout(parcel)
        }

        override fun newArray(size: Int): Array<DynamicLayout?> {
            return arrayOfNulls(size)
        }
    }


}
