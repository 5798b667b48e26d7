/*
 * Grid tile for one media item. Gson fills every field, and all of them are nullable, while
 * AsymmetricItem receives non-null spans. The seven fields are parcelled in constructor order,
 * ints first, and read back in the same order.
 */
package ir.braderio.teentaak.Model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import ir.norsabex.lib.View.Grid.AsymmetricItem
import java.io.Serializable

data class MediaLayout(
    @SerializedName("columnspan")
    @Expose
    val columnspan: Int?,
    @SerializedName("rowspan")
    @Expose
    val rowspan: Int?,
    @SerializedName("position")
    @Expose
    val position: Int?,
    @SerializedName("id")
    @Expose
    val id: String? = "",
    @SerializedName("thumbnail")
    @Expose
    val thumbnail: String? = "",
    @SerializedName("media_type")
    @Expose
    val media_type: String? = "",
    @SerializedName("file")
    @Expose
    val file: String? = ""

) : AsymmetricItem, Serializable, Parcelable {
    /**
     * Throws NullPointerException when the JSON lacked columnspan or held null for it. rowSpan
     * does the same for rowspan.
     */
    override val columnSpan: Int
        get() = columnspan!!

    override val rowSpan: Int
        get() = rowspan!!

    /**
     * readString() may return null here, and the nullable string fields accept it as is.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    ) {
    }

    /**
     * A null parcel, columnspan, rowspan or position makes one of the !! calls throw before the
     * rest of the fields are written.
     */
    override fun writeToParcel(parcel: Parcel?, flags: Int) {
        parcel!!.writeInt(columnspan!!)
        parcel.writeInt(rowspan!!)
        parcel.writeInt(position!!)
        parcel.writeString(id)
        parcel.writeString(thumbnail)
        parcel.writeString(media_type)
        parcel.writeString(file)

    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<MediaLayout> {
        override fun createFromParcel(parcel: Parcel): MediaLayout {
            return MediaLayout(parcel)
        }

        override fun newArray(size: Int): Array<MediaLayout?> {
            return arrayOfNulls(size)
        }
    }


}
