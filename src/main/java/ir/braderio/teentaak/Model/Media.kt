/*
 * A media post parsed from JSON by Gson, shown as a grid tile through AsymmetricItem and passed
 * around as a Parcel. Gson builds it through the empty constructor, so keys missing from the JSON
 * keep the empty-string, zero, false and empty-list defaults. The Parcel constructor and
 * writeToParcel must keep the same field order. columnSpan, rowSpan and comments are not
 * parcelled, so a copy rebuilt from a Parcel has 0, 0 and an empty list for them.
 */
package ir.braderio.teentaak.Model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import ir.norsabex.lib.View.Grid.AsymmetricItem
import java.io.Serializable

class Media : Serializable, Parcelable, AsymmetricItem {
    @SerializedName("columnspan")
    @Expose
    override var columnSpan = 0
    @SerializedName("rowspan")
    @Expose
    override var rowSpan = 0
    @SerializedName("id")
    @Expose
    var id: String = ""
    @SerializedName("title")
    @Expose
    var title: String = ""
    @SerializedName("thumbnail")
    @Expose
    var thumbnail: String = ""
    @SerializedName("service")
    @Expose
    var service: String = ""
    @SerializedName("media_type")
    @Expose
    var mediaType: String = ""
    @SerializedName("file")
    @Expose
    var file: String = ""
    @SerializedName("category_id")
    @Expose
    var categoryId: String = ""
    @SerializedName("category_title")
    @Expose
    var categoryTitle: String = ""
    @SerializedName("parent_category_id")
    @Expose
    var parentCategoryId: String = ""
    @SerializedName("description")
    @Expose
    var description: String = ""
    @SerializedName("created_timestamp")
    @Expose
    var createdTimestamp: String = ""
    @SerializedName("created")
    @Expose
    var created: String = ""
    @SerializedName("user_name")
    @Expose
    var userName: String = ""
    @SerializedName("user_pic")
    @Expose
    var userPic: String = ""
    @SerializedName("user_score")
    @Expose
    var userScore: String = ""
    /**
     * Every Comment must be Serializable for Java serialization of a Media to succeed.
     */
    @SerializedName("comments")
    @Expose
    var comments: ArrayList<Comment> = ArrayList()
    @SerializedName("likes")
    @Expose
    var likes = 0
    @SerializedName("views")
    @Expose
    var views = 0
    @SerializedName("user_liked")
    @Expose
    var userLiked = false


    constructor()
    /**
     * Reads in writeToParcel's order: twelve strings, then likes and views, then userName and
     * userPic, then the liked byte, then userScore. Each readString()!! throws on a null slot.
     */
    constructor(parcel: Parcel) : this() {
        id = parcel.readString()!!
        title = parcel.readString()!!
        thumbnail = parcel.readString()!!
        service = parcel.readString()!!
        mediaType = parcel.readString()!!
        file = parcel.readString()!!
        categoryId = parcel.readString()!!
        categoryTitle = parcel.readString()!!
        parentCategoryId = parcel.readString()!!
        description = parcel.readString()!!
        createdTimestamp = parcel.readString()!!
        created = parcel.readString()!!
        likes = parcel.readInt()
        views = parcel.readInt()
        userName = parcel.readString()!!
        userPic = parcel.readString()!!
        // Any nonzero byte reads as true. writeToParcel writes 1 for true and 0 for false.
        userLiked = parcel.readByte() != 0.toByte()
        userScore = parcel.readString()!!
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(title)
        parcel.writeString(thumbnail)
        parcel.writeString(service)
        parcel.writeString(mediaType)
        parcel.writeString(file)
        parcel.writeString(categoryId)
        parcel.writeString(categoryTitle)
        parcel.writeString(parentCategoryId)
        parcel.writeString(description)
        parcel.writeString(createdTimestamp)
        parcel.writeString(created)
        parcel.writeInt(likes)
        parcel.writeInt(views)
        parcel.writeString(userName)
        parcel.writeString(userPic)
        parcel.writeByte(if (userLiked) 1 else 0)
        parcel.writeString(userScore)
    }

    /**
     * The companion is named CREATOR so Android finds it as the class's static CREATOR field when
     * it rebuilds a Media from a Parcel.
     */
    companion object CREATOR : Parcelable.Creator<Media> {
        override fun createFromParcel(parcel: Parcel): Media {
            return Media(parcel)
        }

        override fun newArray(size: Int): Array<Media?> {
            return arrayOfNulls(size)
        }
    }

}
