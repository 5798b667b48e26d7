/*
 * One shared object holding fixed string keys. Each val gives the same literal every time, and
 * instance returns the object itself, so EventKeys.instance.link and EventKeys.link are the same
 * value.
 */
package app.settings

object EventKeys {
    /** The form many callers use. */
    val instance: EventKeys get() = this

    val link = "link"
    val complains = "complains"
    val webinar = "webinar"
    /**
     * The value is all lowercase, unlike the property name; comparisons on these strings are
     * case-sensitive.
     */
    val formBuilder = "formbuilder"
    val telegram = "telegram"
    val browser = "browser"
    val audioVideoLive = "audioVideoLive"
    val lottery = "lottery"
    val polls = "polls"
    val vitrine = "vitrine"
    /**
     * Several values use snake_case while their names use camelCase, so the literal, not the name,
     * must be copied.
     */
    val staticPages = "static_pages"
    val wallet = "wallet"
    /**
     * A separate key from vitrine; the two strings never match each other.
     */
    val vitrine2 = "vitrine2"
    val service = "service"
    val newsDetail = "news_detail"
    val userProfile = "user_profile"
    val editProfile = "edit_profile"
    val leagueDetail = "league_detail"
    val fileDetail = "file_detail"
    val fileDownload = "file_download"
    val showLoading = "showLoading"
    val hideLoading = "hideLoading"
    val refresh = "refresh"
    val competitionTable = "competitionTable"
    val eventBusScore = "eventBusScore"
    val eventBusStep = "eventBusStep"
    val simple = "simple"
    val news = "news"
    val media = "media"
    val addChild = "addChild"
    val keyword = "keyword"
    val map = "map"
    val camp = "camp"
    val steps = "steps"
    val vow = "vow"
    val download = "download"
    val profile = "profile"
    val status = "status"
    val translate = "translate"
    /**
     * liveStreamVideo and liveStreamAudio are keys distinct from audioVideoLive.
     */
    val liveStreamVideo = "liveStreamVideo"
    val liveStreamAudio = "liveStreamAudio"
    val serviceMarket = "service_market"
    val consultation = "consultation"
    val analyzer = "analyzer"
    val education = "education"
    val inviteFriends = "inviteFriends"
    val inviteCode = "inviteCode"
    val reportInviteFriends = "reportInviteFriends"
    val banners = "banners"
    val match = "match"
    val competition = "competition"
    val empty = ""
}
