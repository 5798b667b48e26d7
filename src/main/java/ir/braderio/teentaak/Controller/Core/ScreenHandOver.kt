package ir.braderio.teentaak.Controller.Core

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.media.ExifInterface
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.main.AppConfig
import app.model.GradeItem
import app.model.LocationItem
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import ir.braderio.teentaak.Model.EventItem
import ir.braderio.teentaak.Model.catalog.BaseProduct
import ir.braderio.teentaak.Model.catalog.Book
import ir.braderio.teentaak.Model.catalog.Category
import ir.braderio.teentaak.Model.catalog.GameItem
import ir.braderio.teentaak.Model.catalog.Music
import ir.braderio.teentaak.Model.catalog.MusicItem
import ir.braderio.teentaak.Model.catalog.ProductDetails
import ir.braderio.teentaak.Model.catalog.Video
import ir.braderio.teentaak.Model.catalog.VideoWrapper

/**
 * What one screen hands to the next. Screens start each other with bare intents, so the chosen
 * item (or only its id), the category behind a "more" screen, the tapped service, the consult push
 * and the views rows register all pass through here, and the request bodies are built here. A
 * value set under one name is read back under the name the next screen uses. Nothing here needs
 * the application; DataLoader adds the members that do.
 */
open class ScreenHandOver {

    /**
     * The product a detail screen opens: the whole item when a list had it, or a blank item with
     * only the id (a deep link, a bookmark, a download row); the screen loads the rest by id.
     */
    class Selection<T : BaseProduct>(private val blank: () -> T) {
        var item: T = blank()

        /** A new id replaces the item held, unless that item has this id. */
        var id: String?
            get() = item.id
            set(value) {
                if (value.orEmpty() != item.id) item = blank().also { it.id = value.orEmpty() }
            }

        var selectedItemId: String? by this::id

        fun setSelectedId(id: String?) {
            this.id = id
        }

        /** The music player's form (getPlayerRequest()). */
        fun setMusicId(id: String?) {
            this.id = id
        }

        /** The game download row's form (downloader): GameDetailActivity downloads it. */
        fun download(id: String?) {
            this.id = id
        }
    }

    /**
     * The category a "more" screen lists: the whole category from its row, or the id a banner
     * gives with the title its row was bound with (the title is set on bind, the id on the tap).
     */
    class CategoryRequest {
        var category = Category()

        fun setCategoryId(id: String?) {
            category = copy(id.orEmpty(), category.title)
        }

        fun setCategoryTitle(title: String) {
            category = copy(category.id, title)
        }

        private fun copy(id: String, title: String) = Category().also {
            it.id = id
            it.title = title
        }
    }

    /** The service AdvanceLinkActivity shows: its page link, title and the text it shares. */
    class CurrentService(
        val serviceId: String,
        val title: String,
        val link: String,
        val shareText: String
    )

    // ----------- Products and categories -----------

    val gameDetail = Selection { GameItem() }
    val bookDetail = Selection { Book() }
    val videoDetail = Selection { Video() }
    val musicDetail = Selection { Music() }

    fun gameDetail() = gameDetail
    fun bookDetail() = bookDetail
    fun videoDetail() = videoDetail
    fun musicDetail() = musicDetail

    val downloader get() = gameDetail
    val selectedGame: GameItem get() = gameDetail.item

    fun setSelectedGame(game: GameItem) {
        gameDetail.item = game
    }

    fun setSelectedBook(book: Book) {
        bookDetail.item = book
    }

    fun getSelectedBook(): Book = bookDetail.item

    fun setCurrentVideo(video: Video) {
        videoDetail.item = video
    }

    fun getSelectedVideo(): Video = videoDetail.item

    fun setCurrentMusic(music: MusicItem) {
        musicDetail.item = music
    }

    fun getVitrinMusic(): MusicItem = musicDetail.item
    fun getPlayerRequest() = musicDetail

    private val moreCategory = CategoryRequest()

    fun setCurrentCategory(category: Category) {
        moreCategory.category = category
    }

    fun getMoreVitrin(): Category = moreCategory.category
    fun getSelectedCategory(): Category = moreCategory.category
    fun getMoreMusicRequest() = moreCategory

    private var moreVideo = VideoWrapper()

    fun setCurrentVideoEpisode(episodes: VideoWrapper) {
        moreVideo = episodes
    }

    fun getMoreVideoData(): VideoWrapper = moreVideo

    var cachedPackage = ProductDetails()

    // ----------- Tiles: the tapped service, the bound vitrine and service market rows -----------

    private var eventItem = EventItem()
    private var scannedCode = ""
    private var pendingTitle = ""

    fun setEventItem(item: EventItem) {
        eventItem = item
    }

    /** The QR screen's form: the scanned text is the link when the tile has none. */
    fun setEventHandler(item: EventItem) = setEventItem(item)

    fun setScannedCode(code: String) {
        scannedCode = code
    }

    /** A non-empty pending title is shown instead of the tile's title. */
    fun setPendingTitle(title: String) {
        pendingTitle = title
    }

    fun getCurrentService(): CurrentService {
        val title = pendingTitle.ifEmpty { eventItem.title }
        val link = eventItem.link.ifEmpty { scannedCode }
        val shareText = listOf(title, link).filter { it.isNotEmpty() }.joinToString("\n")
        return CurrentService(eventItem.serviceId, title, link, shareText)
    }

    /** The vitrine row bound last; its categories open products of its vitrine. */
    var vitrinItem = EventItem()
        private set

    fun setVitrinItem(item: EventItem) {
        vitrinItem = item
    }

    fun getConfig() = this
    fun getVitrine(): String = vitrinItem.vitrine

    var serviceMarketItem = EventItem()
        private set

    fun setServiceMarketItem(item: EventItem) {
        serviceMarketItem = item
    }

    var bookmarkPage = false
        private set

    fun setBookmarkPage(bookmarkPage: Boolean) {
        this.bookmarkPage = bookmarkPage
    }

    // ----------- Consult push (SplashActivityDef writes, MainActivityBase reads) -----------

    /** The push's type: "cancel" or "call"; empty when no push opened the app. */
    var type = ""
    private var reserveId = ""
    private var consultantName = ""
    private var consultantAvatar = ""

    fun setReserveId(reserveId: String) {
        this.reserveId = reserveId
    }

    fun getReserveId() = reserveId

    fun setConsultantName(name: String) {
        consultantName = name
    }

    fun setConsultantAvatar(avatar: String) {
        consultantAvatar = avatar
    }

    fun getConsultStatus() = type
    fun getCounselorName() = consultantName
    fun getCounselorImage() = consultantAvatar

    // ----------- Views -----------

    private var toolbarTitle: TextView? = null
    private var toolbarSubtitle: TextView? = null

    /** The main toolbar's title, which fragments set. */
    val titleView: TextView? get() = toolbarTitle

    fun setTitleView(view: TextView?) {
        toolbarTitle = view
    }

    fun setSubtitleView(view: TextView?) {
        toolbarSubtitle = view
    }

    /** VowAdapter adds each option row, VowFragment highlights one by position. */
    val vowLayouts = ArrayList<View>()

    /** Views the downloads list's rows register (images, play buttons); the list clears them. */
    val downloads = ArrayList<View>()
    val musicImageViews get() = downloads
    val pendingViews get() = downloads

    /** The account rows' delete icons; SettingsFragment clears them as its cache. */
    val cache = ArrayList<ImageView>()
    fun getDeleteImageViews() = cache

    /** The offline match's option rows, added by MatchAdapter and read by position. */
    var gridItems = ArrayList<View>()
    var voiceItems = ArrayList<View>()

    fun getOptionViews() = gridItems

    fun setOptionViews(views: ArrayList<View>) {
        gridItems = views
    }

    private var answers = JsonArray()

    fun getAnswers() = answers

    fun setAnswers(answers: JsonArray) {
        this.answers = answers
    }

    // ----------- Server config values -----------

    var uploadAbrArvan = "https://upload.example/"
    var uploadMedia = "https://media.example/"
    private val streaming get() = AppConfig.baseUrl
    var latitude = 0.0
    var longitude = 0.0

    /** The streaming base, the app's server (its stored base URL); a file's name, "/", and name plus extension follow it. */
    fun getStreamingMedia() = streaming
    val streamingMedia @JvmName("streamingMedia") get() = streaming

    // ----------- Request bodies -----------

    private fun body(vararg fields: Pair<String, Any>) = JsonObject().apply {
        for ((name, value) in fields) when (value) {
            is JsonArray -> add(name, value)
            is Number -> addProperty(name, value)
            else -> addProperty(name, value.toString())
        }
    }

    /**
     * wallet/reduce for a product: the keys of the online payment body for a product
     * (PaymentLauncher.payProduct), so one product is paid the same way from either.
     */
    fun getWalletReduceBody(id: String, type: String) = body("product" to id, "product_type" to type)

    fun getWalletReduceParams(id: String, type: String) = getWalletReduceBody(id, type)
    fun createReduceBody(id: String, type: String) = getWalletReduceBody(id, type)
    fun walletReduceParams(id: String, type: String) = getWalletReduceBody(id, type)
    fun createReduceRequest(id: String, type: String) = getWalletReduceBody(id, type)
    fun buildWalletReduceBody(id: String, type: String) = getWalletReduceBody(id, type)

    /** wallet/buy-by-point: the product fields of the wallet body and a discount code. */
    fun getBuyByPointBody(id: String, type: String, discount: String) =
        getWalletReduceBody(id, type).apply { addProperty("discount", discount) }

    fun createBuyBody(id: String, type: String, discount: String) = getBuyByPointBody(id, type, discount)
    fun buyByPointParams(id: String, type: String, discount: String) = getBuyByPointBody(id, type, discount)
    fun createBuyRequest(id: String, type: String, discount: String) = getBuyByPointBody(id, type, discount)
    fun buyRequest(id: String, type: String, discount: String) = getBuyByPointBody(id, type, discount)

    /** The other things bought from the wallet, keyed as in their payment bodies. */
    fun createReduceRequest(webinarId: String) = body("webinar" to webinarId)
    fun buildWalletReduce(reserveId: String) = body("reserve_id" to reserveId)
    fun reduceRequest(subscriptionId: String) = body("subscription" to subscriptionId)
    fun walletReduceBody(courseId: String, amount: Int) = body("course" to courseId, "amount" to amount)

    fun courseLogBody(type: String, courseId: String, value: String) =
        body("type" to type, "course" to courseId, "value" to value)

    fun courseLogPlayBody(fileId: String, value: String, lastSeen: String) =
        body("file" to fileId, "value" to value, "lastSeen" to lastSeen)

    /** consultation/reserve for a time slot (reserveId is the slot's id) of a day. */
    fun buildConsultReserve(reserveId: String, day: String, title: String) =
        body("reserve_id" to reserveId, "day" to day, "title" to title)

    /** consultation/reserve asking a consultant for a session, with no slot. */
    fun buildConsultRequest(consultantId: String, title: String) =
        body("consultant" to consultantId, "title" to title)

    /** search/search: the kinds searched (e.g. "tiles") and the text. */
    fun buildSearchParams(types: JsonArray, keyword: String) = body("type" to types, "keyword" to keyword)

    // ----------- Grades (from the settings' setting_class: MainActivityBase, RegisterFragmentDef) -----------

    var gradeItems = ArrayList<GradeItem>()

    fun getGrades(): List<GradeItem> = gradeItems
    fun getGradeList(): List<GradeItem> = gradeItems

    /** The grades as picker items (id = the grade's id). */
    fun getGrades(context: Context): ArrayList<LocationItem> =
        gradeItems.mapTo(ArrayList()) { LocationItem(it.gradeId ?: 0, it.gradeName) }

    fun loadGrades(context: Context) = getGrades(context)

    // ----------- Picked pictures -----------

    /** The picture at path, decoded at the smallest power-of-two scale not under width x height. */
    fun decodeBitmap(path: String, width: Int, height: Int): Bitmap? {
        val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(path, options)
        var scale = 1
        while (options.outWidth / (scale * 2) >= width && options.outHeight / (scale * 2) >= height) {
            scale *= 2
        }
        options.inJustDecodeBounds = false
        options.inSampleSize = scale
        return BitmapFactory.decodeFile(path, options)
    }

    fun decodeSampledBitmap(path: String, width: Int, height: Int) = decodeBitmap(path, width, height)

    /** The bitmap turned upright for an EXIF orientation value (0 or 1 leave it as it is). */
    fun rotateBitmap(bitmap: Bitmap?, orientation: Int): Bitmap? {
        if (bitmap == null) return null
        val matrix = Matrix()
        when (orientation) {
            ExifInterface.ORIENTATION_FLIP_HORIZONTAL -> matrix.setScale(-1f, 1f)
            ExifInterface.ORIENTATION_ROTATE_180 -> matrix.setRotate(180f)
            ExifInterface.ORIENTATION_FLIP_VERTICAL -> matrix.setScale(1f, -1f)
            ExifInterface.ORIENTATION_TRANSPOSE -> matrix.apply { setRotate(90f); postScale(-1f, 1f) }
            ExifInterface.ORIENTATION_ROTATE_90 -> matrix.setRotate(90f)
            ExifInterface.ORIENTATION_TRANSVERSE -> matrix.apply { setRotate(-90f); postScale(-1f, 1f) }
            ExifInterface.ORIENTATION_ROTATE_270 -> matrix.setRotate(-90f)
            else -> return bitmap
        }
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
    }
}
