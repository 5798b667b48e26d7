/*
 * Gson model for a named location with an ostanId link. The no-arg constructor copies id, which is
 * still 0 at that point, into ostanId, while the other constructors set the fields explicitly.
 */
package app.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class LocationItem : Serializable {
    @SerializedName("id")
    @Expose
    var id: Int? = 0
        private set

    @SerializedName("ostanId")
    @Expose
    var ostanId: Int? = 0
        private set

    @SerializedName("name")
    @Expose
    var name = ""
        private set

    /**
     * Leaves ostanId at its initial 0.
     */
    constructor(id: Int, name: String) {
        this.id = id
        this.name = name
    }

    constructor(id: Int, name: String, ostanId: Int) : super() {
        this.id = id
        this.name = name
        this.ostanId = ostanId
    }

    constructor() {
        ostanId = id
    }
}
