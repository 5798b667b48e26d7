/*
 * Gson and Serializable model of a marketplace service with its text fields, creator name, tags,
 * gallery, stats, the current user's status, comments, related services and subscription plans.
 * Gson fills it from snake_case keys, and every property starts with a non-null default, so a key
 * absent from the JSON leaves an empty string or empty list.
 */
package ir.braderio.teentaak.Model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * This refers to itself through otherServices, and every nested type, such as Stats,
 * ServiceStatus, ServiceAttachment and Plan, must be Serializable too.
 */
class MarketService : Serializable {
    @Expose
    @SerializedName("id")
    var id: String = ""

    @Expose
    @SerializedName("title")
    var title: String = ""

    @Expose
    @SerializedName("status")
    var status: String = ""

    @Expose
    @SerializedName("created_at")
    var createdAt: String = ""

    @Expose
    @SerializedName("updated_at")
    var updatedAt: String = ""

    @Expose
    @SerializedName("topic")
    var topic: String = ""

    @Expose
    @SerializedName("category_id")
    var categoryId: String = ""

    @Expose
    @SerializedName("category_name")
    var categoryName: String = ""

    @Expose
    @SerializedName("icon")
    var icon: String = ""

    /**
     * Counts and ages arrive as strings, e.g. "25"; parse them before comparing, since as text "9"
     * sorts after "25".
     */
    @Expose
    @SerializedName("users_count")
    var usersCount: String = ""

    @Expose
    @SerializedName("brief_description")
    var briefDescription: String = ""

    @Expose
    @SerializedName("description")
    var description: String = ""

    @Expose
    @SerializedName("motto")
    var motto: String = ""

    @Expose
    @SerializedName("facilities")
    var facilities: String = ""

    @Expose
    @SerializedName("min_age")
    var minAge: String = ""

    @Expose
    @SerializedName("max_age")
    var maxAge: String = ""

    @Expose
    @SerializedName("banner")
    var banner: String = ""

    @Expose
    @SerializedName("created_by_name")
    var createdByName: String = ""

    @Expose
    @SerializedName("tags")
    var tags: ArrayList<ServiceTag> = ArrayList()

    @Expose
    @SerializedName("gallery")
    var gallery: ArrayList<ServiceAttachment> = ArrayList()

    @Expose
    @SerializedName("operations_count")
    var operationsCount: Stats = Stats()

    @Expose
    @SerializedName("user_log")
    var userLog: ServiceStatus = ServiceStatus()

    @Expose
    @SerializedName("comments")
    var comments: ArrayList<ServiceComment> = ArrayList()

    /**
     * Each related service is a full MarketService with its own otherServices list, empty unless
     * the JSON nests deeper.
     */
    @Expose
    @SerializedName("other_services")
    var otherServices: ArrayList<MarketService> = ArrayList()

    @Expose
    @SerializedName("subscriptions")
    var subscriptions: ArrayList<Plan> = ArrayList()

}
