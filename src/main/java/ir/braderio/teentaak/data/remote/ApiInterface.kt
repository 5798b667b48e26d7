/*
 * Declares the Retrofit contract for the app's backend. Each abstract method names one endpoint,
 * its HTTP verb and how its arguments are encoded, and Retrofit's generated proxy turns each call
 * into a Call that has not yet run. Arguments travel in three body styles: multipart parts for
 * uploads and small values, URL-encoded fields for login and device data, and JSON bodies for
 * wallet, match, log and search payloads. Paging and filters go in query parameters. Most methods
 * return a raw JsonObject for the caller to parse, while a few return BaseResponseModel wrappers
 * whose type argument picks the model class.
 */
package ir.braderio.teentaak.data.remote

import app.data.common.BaseResponseModel
import app.settings.AppConfig
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import ir.braderio.teentaak.Model.TitledPicture
import ir.braderio.teentaak.Model.Category
import ir.braderio.teentaak.Model.Comment
import ir.braderio.teentaak.Model.Comment2
import ir.braderio.teentaak.Model.ConsultantCategory
import ir.braderio.teentaak.Model.TreeNode
import ir.braderio.teentaak.Model.catalog.Comment as VitrinComment
import java.util.ArrayList
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.HeaderMap
import retrofit2.http.Headers
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Holds no state of its own. A Retrofit instance must create the implementation, and because no
 * path here starts with a slash, each path is resolved relative to that instance's base URL and
 * keeps any path segments the base URL ends with.
 */
interface ApiInterface {
    /**
     * Five registerUser overloads post a multipart form to user/profile and differ only in their
     * extra parts, and Kotlin picks one by argument count and types. This one sends just the seven
     * text fields, each as a form-data part named by its annotation. The static X-Cache header
     * with value 0 goes on every request this method builds, and methods without that annotation
     * send no such header.
     */
    @Multipart
    @POST("user/profile")
    @Headers("X-Cache: 0")
    fun registerUser(
        @Part("name") name: RequestBody,
        @Part("phone") phone: RequestBody,
        @Part("grade") grade: RequestBody,
        @Part("province") province: RequestBody,
        @Part("gender") gender: RequestBody,
        @Part("age") age: RequestBody,
        @Part("birthday") birthday: RequestBody,
    ): Call<JsonObject>

    /**
     * Adds one unnamed file part. Retrofit skips null part values, so passing null here sends the
     * same request as the seven-field overload.
     */
    @Multipart
    @POST("user/profile")
    @Headers("X-Cache: 0")
    fun registerUser(
        @Part("name") name: RequestBody,
        @Part("phone") phone: RequestBody,
        @Part("grade") grade: RequestBody,
        @Part("province") province: RequestBody,
        @Part("gender") gender: RequestBody,
        @Part("age") age: RequestBody,
        @Part("birthday") birthday: RequestBody,
        @Part part: MultipartBody.Part?,
    ): Call<JsonObject>

    /**
     * Takes two optional file parts, and a null one is left out. Passing (file, null) or (null,
     * file) therefore uploads only the non-null part.
     */
    @Multipart
    @POST("user/profile")
    @Headers("X-Cache: 0")
    fun registerUser(
        @Part("name") name: RequestBody,
        @Part("phone") phone: RequestBody,
        @Part("grade") grade: RequestBody,
        @Part("province") province: RequestBody,
        @Part("gender") gender: RequestBody,
        @Part("age") age: RequestBody,
        @Part("birthday") birthday: RequestBody,
        @Part part: MultipartBody.Part?,
        @Part part2: MultipartBody.Part?,
    ): Call<JsonObject>

    /**
     * This overload and the token overload both take nine arguments and first eight RequestBody
     * values. Only the type of the ninth argument (MultipartBody.Part? here, RequestBody there)
     * tells them apart, so a bare null literal in that slot does not compile and needs a typed
     * value.
     */
    @Multipart
    @POST("user/profile")
    @Headers("X-Cache: 0")
    fun registerUser(
        @Part("name") name: RequestBody,
        @Part("phone") phone: RequestBody,
        @Part("grade") grade: RequestBody,
        @Part("province") province: RequestBody,
        @Part("gender") gender: RequestBody,
        @Part("age") age: RequestBody,
        @Part("birthday") birthday: RequestBody,
        @Part("is_new_child") isNewChild: RequestBody,
        @Part part: MultipartBody.Part?,
    ): Call<JsonObject>

    /**
     * Sends is_new_child and token as text parts and has no file part.
     */
    @Multipart
    @POST("user/profile")
    @Headers("X-Cache: 0")
    fun registerUser(
        @Part("name") name: RequestBody,
        @Part("phone") phone: RequestBody,
        @Part("grade") grade: RequestBody,
        @Part("province") province: RequestBody,
        @Part("gender") gender: RequestBody,
        @Part("age") age: RequestBody,
        @Part("birthday") birthday: RequestBody,
        @Part("is_new_child") isNewChild: RequestBody,
        @Part("token") token: RequestBody,
    ): Call<JsonObject>

    /**
     * Sends only the mobile number as an application/x-www-form-urlencoded field and returns the
     * response body unparsed.
     */
    @FormUrlEncoded
    @POST("authenticate/login")
    @Headers("X-Cache: 0")
    fun login(
        @Field("mobile") mobile: String,
    ): Call<JsonObject>

    /**
     * Posts code and mobile as form fields to authenticate/verify. Both are non-null, so both keys
     * are always in the body.
     */
    @FormUrlEncoded
    @POST("authenticate/verify")
    @Headers("X-Cache: 0")
    fun verifyUser(
        @Field("code") code: String,
        @Field("mobile") mobile: String,
    ): Call<JsonObject>

    /**
     * Unlike most methods here, the response is typed: the converter must build
     * BaseResponseModel<Category> from the payload for the given id.
     */
    @GET("analysis")
    fun getAnalysis(
        @Query("id") id: Int,
    ): Call<BaseResponseModel<Category>>

    /**
     * tile_id is nullable, and Retrofit drops a null query value. getAnalysisList(3, null, 1, 10)
     * therefore requests analysis/list?service_id=3&page=1&limit=10 with no tile_id key, while an
     * empty string would still send tile_id=.
     */
    @GET("analysis/list")
    fun getAnalysisList(
        @Query("service_id") service_id: Int,
        @Query("tile_id") tile_id: String?,
        @Query("page") page: Int,
        @Query("limit") limit: Int,
    ): Call<BaseResponseModel<List<Category>>>

    /**
     * Mixes a multipart body with URL query parameters. The categories filter goes in a form-data
     * part, while service_id, page and limit are appended to the URL in parameter order.
     */
    @Multipart
    @POST("analysis/list-categories")
    fun getAnalyzerCategory(
        @Part("categories") categories: RequestBody,
        @Query("service_id") service_id: Int,
        @Query("page") page: Int,
        @Query("limit") limit: Int,
    ): Call<BaseResponseModel<List<Category>>>

    /**
     * Same split as the category variant, with a tags part as the filter and paging in the query.
     */
    @Multipart
    @POST("analysis/list-tags")
    fun getAnalysisTags(
        @Part("tags") tags: RequestBody,
        @Query("service_id") service_id: Int,
        @Query("page") page: Int,
        @Query("limit") limit: Int,
    ): Call<BaseResponseModel<List<Category>>>

    /**
     * Returns TitledPicture items for one parent. parent is a required String, so an empty string
     * still sends parent= rather than omitting the key.
     */
    @GET("analysis/category")
    fun getAnalysisAllCategory(
        @Query("service_id") service_id: Int,
        @Query("parent") parent: String,
    ): Call<BaseResponseModel<List<TitledPicture>>>

    /**
     * Both values are RequestBody parts, so the caller chooses their media type when building
     * them.
     */
    @Headers("X-Cache: 0")
    @Multipart
    @POST("analysis/rate")
    fun ratingAnalysis(
        @Part("source_id") source_id: RequestBody,
        @Part("rate") rate: RequestBody,
    ): Call<JsonObject>

    /**
     * Consultation categories come back as TreeNode items under the given parent, not as the
     * TitledPicture items the analysis categories use.
     */
    @GET("consultation/category")
    fun getConsultantsAllCategory(
        @Query("parent") parent: String,
    ): Call<BaseResponseModel<List<TreeNode>>>

    /**
     * page and limit are Strings here, while the analysis lists take Int. Retrofit writes both as
     * text, so "2" and 2 give the same page=2. The categories part is fed from a parameter named
     * tags.
     */
    @Multipart
    @POST("course/list-categories")
    fun courseCategories(
        @Part("categories") tags: RequestBody,
        @Query("page") page: String,
        @Query("limit") limit: String,
        @Query("service_id") serviceId: Int,
    ): Call<JsonObject>

    /**
     * order is passed through unchanged as a query value, together with the same String paging and
     * Int service_id as the other course calls.
     */
    @GET("course/list-log")
    fun getCourseListLog(
        @Query("order") order: String,
        @Query("page") page: String,
        @Query("limit") limit: String,
        @Query("service_id") serviceId: Int,
    ): Call<JsonObject>

    @Multipart
    @POST("course/list-tags")
    fun courseTags(
        @Part("tags") tags: RequestBody,
        @Query("page") page: String,
        @Query("limit") limit: String,
        @Query("service_id") serviceId: Int,
    ): Call<JsonObject>

    /**
     * Shares service-market/list with getServiceMarketDetail, which sends only id. This one sends
     * category, tile_id, page and limit and no service_id.
     */
    @GET("service-market/list")
    fun getServiceMarketCategory(
        @Query("category") category: String,
        @Query("tile_id") tileId: String,
        @Query("page") page: String,
        @Query("limit") limit: String,
    ): Call<JsonObject>

    /**
     * Sends tags as a multipart part and only page and limit in the query, with no service filter.
     */
    @Multipart
    @POST("service-market/services")
    fun serviceTags(
        @Part("tags") tags: RequestBody,
        @Query("page") page: String,
        @Query("limit") limit: String,
    ): Call<JsonObject>

    /**
     * For example, getBookList(1, 20, "new", "", "", 5) requests
     * book/list?page=1&limit=20&order=new&category=&tags=&service_id=5. Empty strings are sent as
     * empty values, and only a null would drop a key, which these non-null parameters cannot be.
     * The game, music, package and video lists below take the same six parameters in the same
     * order and differ only in path.
     */
    @GET("book/list")
    fun getBookList(
        @Query("page") page: Int,
        @Query("limit") limit: Int,
        @Query("order") order: String,
        @Query("category") category: String,
        @Query("tags") tags: String,
        @Query("service_id") serviceId: Int,
    ): Call<JsonObject>

    @GET("game/list")
    fun getGameList(
        @Query("page") page: Int,
        @Query("limit") limit: Int,
        @Query("order") order: String,
        @Query("category") category: String,
        @Query("tags") tags: String,
        @Query("service_id") serviceId: Int,
    ): Call<JsonObject>

    @GET("music/list")
    fun getMusicList(
        @Query("page") page: Int,
        @Query("limit") limit: Int,
        @Query("order") order: String,
        @Query("category") category: String,
        @Query("tags") tags: String,
        @Query("service_id") serviceId: Int,
    ): Call<JsonObject>

    @GET("package/list")
    fun getPackageList(
        @Query("page") page: Int,
        @Query("limit") limit: Int,
        @Query("order") order: String,
        @Query("category") category: String,
        @Query("tags") tags: String,
        @Query("service_id") serviceId: Int,
    ): Call<JsonObject>

    @GET("video/list")
    fun getVideoList(
        @Query("page") page: Int,
        @Query("limit") limit: Int,
        @Query("order") order: String,
        @Query("category") category: String,
        @Query("tags") tags: String,
        @Query("service_id") serviceId: Int,
    ): Call<JsonObject>

    /**
     * Lists courses for one teacher, with String paging and an Int service_id like the other
     * course calls.
     */
    @GET("course/list-teacher")
    fun getCourseListTeacher(
        @Query("teacher") teacher: String,
        @Query("page") page: String,
        @Query("limit") limit: String,
        @Query("service_id") serviceId: Int,
    ): Call<JsonObject>

    /**
     * Sends type as the only filter, with no paging parameters.
     */
    @GET("course/list-favorite")
    @Headers("X-Cache: 0")
    fun getCourseFavorites(
        @Query("type") type: String,
    ): Call<JsonObject>

    /**
     * Returns ConsultantCategory items. The category and tag variants below return the same type,
     * so one model serves all three lists.
     */
    @GET("consultation/consultants")
    fun getConsultants(
        @Query("service_id") serviceId: Int,
        @Query("tile_id") tileId: String,
        @Query("page") page: Int,
        @Query("limit") limit: Int,
    ): Call<BaseResponseModel<List<ConsultantCategory>>>

    /**
     * The filter moves from the tile_id query to a categories part in a multipart POST, while
     * paging stays in the URL.
     */
    @Multipart
    @POST("consultation/consultants-categories")
    fun getConsultantsCategory(
        @Part("categories") categories: RequestBody,
        @Query("service_id") serviceId: Int,
        @Query("page") page: Int,
        @Query("limit") limit: Int,
    ): Call<BaseResponseModel<List<ConsultantCategory>>>

    @Multipart
    @POST("consultation/consultants-tags")
    fun getConsultantsTags(
        @Part("tags") tags: RequestBody,
        @Query("service_id") serviceId: Int,
        @Query("page") page: Int,
        @Query("limit") limit: Int,
    ): Call<BaseResponseModel<List<ConsultantCategory>>>

    /**
     * program is an Int here but a String in getProgramScores and getScoreBoard. Both end up as
     * the same decimal text in the URL.
     */
    @GET("lottery/lottery-program")
    @Headers("X-Cache: 0")
    fun convertScore(
        @Query("program") program: Int,
    ): Call<JsonObject>

    /**
     * Takes no arguments, so the request carries only the path and the static X-Cache header.
     */
    @GET("user/wallet-balance")
    @Headers("X-Cache: 0")
    fun getWalletBalance(): Call<JsonObject>

    @GET("steps/step-to-point")
    @Headers("X-Cache: 0")
    fun stepToPoint(): Call<JsonObject>


    /**
     * All four fields are nullable, and Retrofit leaves out any null field. updateNecessity(null,
     * id, name, ver) therefore posts only device_id, device_name and os_versions.
     */
    @FormUrlEncoded
    @POST("user/update-necessity")
    @Headers("X-Cache: 0")
    fun updateNecessity(
        @Field("token") token: String?,
        @Field("device_id") deviceId: String?,
        @Field("device_name") deviceName: String?,
        @Field("os_versions") osVersions: String?,
    ): Call<JsonObject>


    /**
     * The voice part is fed from a parameter named challenge. The file part is non-null, so every
     * call uploads a file.
     */
    @Headers("X-Cache: 0")
    @Multipart
    @POST("steps/save-voice")
    fun sendVoice(
        @Part("voice") challenge: RequestBody,
        @Part part: MultipartBody.Part,
    ): Call<JsonObject>

    @Headers("X-Cache: 0")
    @Multipart
    @POST("steps/steps-save")
    fun saveStep(
        @Part("steps") steps: RequestBody,
    ): Call<JsonObject>

    /**
     * The part named for is fed from the parameter named later, and all four parts are required.
     * Unlike saveStep, no X-Cache header is added.
     */
    @Multipart
    @POST("steps/use-steps")
    fun useSteps(
        @Part("steps") steps: RequestBody,
        @Part("for") later: RequestBody,
        @Part("sms") sms: RequestBody,
        @Part("name") name: RequestBody,
    ): Call<JsonObject>

    /**
     * Sends an id and a value part. Every vitrine rate, comment, bookmark and download call below
     * uses this same pair, and only the path and the X-Cache header vary.
     */
    @Headers("X-Cache: 0")
    @Multipart
    @POST("game/comment")
    fun commentVitrinGame(
        @Part("id") id: RequestBody,
        @Part("value") value: RequestBody,
    ): Call<JsonObject>


    /**
     * Looks up tile data for a deep-link item passed as a single required query value.
     */
    @GET("deep-link/tile-data")
    fun getDataDeepLink(
        @Query("item") item: String,
    ): Call<JsonObject>

    /**
     * Package rating posts id and value without the X-Cache header.
     */
    @Multipart
    @POST("package/rate")
    fun ratingVitrinPackage(
        @Part("id") id: RequestBody,
        @Part("value") value: RequestBody,
    ): Call<JsonObject>

    @Multipart
    @POST("game/rate")
    fun ratingVitrinGame(
        @Part("id") id: RequestBody,
        @Part("value") value: RequestBody,
    ): Call<JsonObject>

    @Multipart
    @POST("package/comment")
    fun commentVitrinPackage(
        @Part("id") id: RequestBody,
        @Part("value") value: RequestBody,
    ): Call<JsonObject>

    /**
     * Fetches episodes for one video id as a raw JsonObject.
     */
    @GET("video/episodes")
    fun getVitrinVideoEpisodes(
        @Query("id") id: String,
    ): Call<JsonObject>


    /**
     * The show calls for book, game, package, music, video and story all send X-Cache: 0 and take
     * a String id.
     */
    @Headers("X-Cache: 0")
    @GET("book/show")
    fun getVitrinBookDetail(
        @Query("id") id: String,
    ): Call<JsonObject>

    @Headers("X-Cache: 0")
    @GET("game/show")
    fun getVitrinGameDetail(
        @Query("id") id: String,
    ): Call<JsonObject>

    @Headers("X-Cache: 0")
    @GET("package/show")
    fun getVitrinPackageDetail(
        @Query("id") id: String,
    ): Call<JsonObject>

    /**
     * Adds a second static header, ChangeVersionTo7: 1, next to X-Cache. Only music/show,
     * video/show and match/list send it.
     */
    @Headers("X-Cache: 0", "ChangeVersionTo7: 1")
    @GET("music/show")
    fun getVitrinMusicDetail(
        @Query("id") id: String,
    ): Call<JsonObject>

    @Headers("X-Cache: 0", "ChangeVersionTo7: 1")
    @GET("video/show")
    fun getVitrinVideoDetail(
        @Query("id") id: String,
    ): Call<JsonObject>

    @Headers("Content-Type: application/json", "Accept: application/json", "X-Cache: 0")
    @POST("wallet/generate")
    fun generateToken(
        @Body body: JsonObject,
    ): Call<JsonObject>

    /**
     * Headers come from the map on each call rather than from a fixed list. {id} is replaced by
     * the id argument in URL-encoded form, so an id containing a slash becomes %2F and stays one
     * path segment. secure_expire_time is a required query value.
     */
    @GET("videos/{id}")
    fun getAbrArvanLink(
        @HeaderMap headers: Map<String, String>,
        @Path("id") id: String,
        @Query("secure_expire_time") expireTime: String,
    ): Call<JsonObject>

    /**
     * Audio variant of the header-map lookup, with no expiry query parameter.
     */
    @GET("audios/{id}")
    fun getAudiosAbrArvan(
        @HeaderMap headers: Map<String, String>,
        @Path("id") id: String,
    ): Call<JsonObject>


    @GET("repo/get_media_handle")
    fun getVitrinRahpoLink(
        @Query("provider_code") provider_code: String,
        @Query("content_id") content_id: String,
        @Query("user_name") user_name: String,
        @Query("password") password: String,
    ): Call<JsonObject>


    /**
     * Passes the file name as a query value and returns the response as JsonObject.
     */
    @GET("match/play")
    fun getMatchMediaFile(
        @Query("file") file: String,
    ): Call<JsonObject>

    /**
     * The five category lookups take only service_id and differ only in path.
     */
    @GET("book/categories")
    fun getBookCategory(@Query("service_id") serviceId: Int): Call<JsonObject>

    @GET("game/categories")
    fun getGameCategory(@Query("service_id") serviceId: Int): Call<JsonObject>

    @GET("music/categories")
    fun getMusicCategory(@Query("service_id") serviceId: Int): Call<JsonObject>

    @GET("package/categories")
    fun getPackageCategory(@Query("service_id") serviceId: Int): Call<JsonObject>

    @GET("video/categories")
    fun getVideoCategory(@Query("service_id") serviceId: Int): Call<JsonObject>

    /**
     * The query key is id although the parameter is named page. Retrofit keeps the trailing slash,
     * so the URL becomes video/sub-category/?id=….
     */
    @GET("video/sub-category/")
    fun getSubCategoryVitrinVideo(@Query("id") page: String): Call<JsonObject>

    /**
     * pageId in the query comes from the parameter named page.
     */
    @GET("page/pages")
    fun getVitrinPage(
        @Query("vitrine") vitrine: String,
        @Query("pageId") page: String,
    ): Call<JsonObject>


    @GET("category/videos")
    fun getVitrinVideo(
        @Query("id") id: String,
        @Query("catId") catId: String,
    ): Call<JsonObject>

    /**
     * grade is an Int and is sent as its decimal text, next to the String match key.
     */
    @Headers("X-Cache: 0", "ChangeVersionTo7: 1")
    @GET("match/list")
    fun getMatch(
        @Query("match") match: String,
        @Query("grade") grade: Int,
    ): Call<JsonObject>

    /**
     * Sends category and league as two required query values.
     */
    @GET("match/leagues")
    fun getMatchLeagues(
        @Query("category") category: String,
        @Query("league") league: String,
    ): Call<JsonObject>

    @Headers("X-Cache: 0")
    @GET("match/detail")
    fun getOfflineMatch(
        @Query("match") match: String,
    ): Call<JsonObject>

    /**
     * chargeTci and checkVoucher share the user/charge path. This one sends only pin, and the
     * other adds phone.
     */
    @Headers("X-Cache: 0")
    @GET("user/charge")
    fun chargeTci(
        @Query("pin") query: String,
    ): Call<JsonObject>


    @Headers("X-Cache: 0")
    @GET("user/charge")
    fun checkVoucher(
        @Query("pin") query: String, @Query("phone") phone: String

    ): Call<JsonObject>

    @GET("otp/check?")
    fun checkTci(
        @Query("mobile") query: String,
    ): Call<JsonObject>

    /**
     * Takes no arguments, so the request depends only on the path and on whatever headers the
     * client adds.
     */
    @GET("user/active")
    fun loginTci(): Call<JsonObject>


    @GET("user/points-program")
    @Headers("X-Cache: 0")
    fun getProgramScores(
        @Query("program") program: String,
    ): Call<JsonObject>

    /**
     * username and password have defaults and id comes last without one. Kotlin callers can
     * therefore write getUserDemo(id = x), and the defaults are filled in before Retrofit sees the
     * call. A single positional argument would bind to username and fail to compile, and Java
     * callers must pass all three.
     */
    @FormUrlEncoded
    @POST("authenticate/renew")
    @Headers("X-Cache: 0")
    fun getUserDemo(
        @Field("username") username: String = "xHuEK+3txNqF800Akbtu9w==",
        @Field("password") password: String = "YOUR_DEMO_PASSWORD",
        @Field("id") id: String,
    ): Call<JsonObject>

    /**
     * Reads points for one Int program, with caching turned off by the X-Cache header.
     */
    @GET("lottery/program-points")
    @Headers("X-Cache: 0")
    fun getUserPoint(
        @Query("program") program: Int,
    ): Call<JsonObject>

    /**
     * part here is a plain query value, not a multipart part, and is sent next to String paging
     * and an Int service_id.
     */
    @GET("backpack/more")
    fun getBackpackMore(
        @Query("part") part: String,
        @Query("service_id") serviceId: Int,
        @Query("page") page: String,
        @Query("limit") limit: String,
    ): Call<JsonObject>

    /**
     * isBanner is typed as String, so the caller picks the exact text that goes into the URL.
     */
    @GET("page/tags")
    fun getVitrinTag(
        @Query("vitrine") key: String,
        @Query("sourceID") id: String,
        @Query("isBanner") isBanner: String,
    ): Call<JsonObject>


    /**
     * Like the video link calls, this sends headers taken from the map, plus the static X-Cache
     * header.
     */
    @Headers("X-Cache: 0")
    @GET("user/renew")
    fun getNewToken(
        @HeaderMap headers: Map<String, String>,
    ): Call<JsonObject>

    /**
     * Camp comments post the text in a part named message rather than value.
     */
    @Headers("X-Cache: 0")
    @Multipart
    @POST("camp/comment")
    fun commentCamp(
        @Part("id") id: RequestBody,
        @Part("message") message: RequestBody,
    ): Call<JsonObject>

    /**
     * Uses the same id and message parts as commentCamp but adds no X-Cache header.
     */
    @Multipart
    @POST("camp/complain")
    fun complainCamp(
        @Part("id") id: RequestBody,
        @Part("message") message: RequestBody,
    ): Call<JsonObject>

    /**
     * Camp rating uses the id and value pair of the vitrine rate calls.
     */
    @Multipart
    @POST("camp/rate")
    fun ratingCamp(
        @Part("id") id: RequestBody,
        @Part("value") value: RequestBody,
    ): Call<JsonObject>

    @GET("camp/detail")
    fun getCampDetail(
        @Query("id") id: String,
    ): Call<JsonObject>

    @GET("camp/list")
    fun getCampList(): Call<JsonObject>

    /**
     * program is a String here and limit an Int, and both are required.
     */
    @GET("competitions/scoreboard-program")
    @Headers("X-Cache: 0")
    fun getScoreBoard(
        @Query("program") program: String,
        @Query("limit") limit: Int,
    ): Call<JsonObject>

    /**
     * Shares static-pages/contactus with getServiceContactUs, which adds a service_id query.
     */
    @GET("static-pages/contactus")
    fun getContactUs(): Call<JsonObject>


    @GET("user/getprofile")
    @Headers("X-Cache: 0")
    fun getSimpleUserDetail(): Call<JsonObject>

    @GET("static-pages/aboutus")
    fun getAbout(): Call<JsonObject>


    /**
     * Sends limit and service_id as required Int query values.
     */
    @GET("competitions/competition")
    @Headers("X-Cache: 0")
    fun getData(
        @Query("limit") limit: Int,
        @Query("service_id") serviceId: Int,
    ): Call<JsonObject>


    @GET("authenticate/setting")
    fun getSetting(): Call<JsonObject>

    @GET("lottery/all-program-points")
    @Headers("X-Cache: 0")
    fun getScores(): Call<JsonObject>

    @GET("authenticate/version")
    @Headers("X-Cache: 0")
    fun getVersion(): Call<JsonObject>

    /**
     * A DELETE with the id as a query parameter and no body.
     */
    @DELETE("user/delete-user")
    @Headers("X-Cache: 0")
    fun deleteAccount(@Query("id") id: String): Call<JsonObject>

    /**
     * page and limit are fed from parameters named type and number. Analysis comments are typed as
     * Comment2, consultation comments as Comment, and vitrine comments as the catalog Comment
     * imported as VitrinComment, so the three lists do not share a model.
     */
    @GET("analysis/comment-list")
    @Headers("X-Cache: 0")
    fun getAnalysisComment(
        @Query("source_id") id: String,
        @Query("page") type: Int,
        @Query("limit") number: Int,
    ): Call<BaseResponseModel<List<Comment2>>>

    @GET("consultation/comment-list")
    @Headers("X-Cache: 0")
    fun getConsultationComment(
        @Query("source_id") id: String,
        @Query("page") type: Int,
        @Query("limit") number: Int,
    ): Call<BaseResponseModel<List<Comment>>>

    /**
     * The book, story, video, music and game comment lists share this shape: id, page and limit
     * in, a VitrinComment list out.
     */
    @GET("book/comments")
    @Headers("X-Cache: 0")
    fun getBookComment(
        @Query("id") id: String,
        @Query("page") type: Int,
        @Query("limit") number: Int,
    ): Call<BaseResponseModel<List<VitrinComment>>>

    @GET("story/comments")
    @Headers("X-Cache: 0")
    fun getStoryComment(
        @Query("id") id: String,
        @Query("page") type: Int,
        @Query("limit") number: Int,
    ): Call<BaseResponseModel<List<VitrinComment>>>

    @GET("video/comments")
    @Headers("X-Cache: 0")
    fun getVideoComment(
        @Query("id") id: String,
        @Query("page") type: Int,
        @Query("limit") number: Int,
    ): Call<BaseResponseModel<List<VitrinComment>>>

    @GET("music/comments")
    @Headers("X-Cache: 0")
    fun getMusicComment(
        @Query("id") id: String,
        @Query("page") type: Int,
        @Query("limit") number: Int,
    ): Call<BaseResponseModel<List<VitrinComment>>>

    @GET("game/comments")
    @Headers("X-Cache: 0")
    fun getGameComment(
        @Query("id") id: String,
        @Query("page") type: Int,
        @Query("limit") number: Int,
    ): Call<BaseResponseModel<List<VitrinComment>>>

    /**
     * Service, consultation, analysis and news comments post source_id and comment parts, while
     * vitrine comments post id and value instead.
     */
    @Headers("X-Cache: 0")
    @Multipart
    @POST("service-market/comment-save")
    fun commentService(
        @Part("source_id") source_id: RequestBody,
        @Part("comment") comment: RequestBody,
    ): Call<JsonObject>

    @Headers("X-Cache: 0")
    @Multipart
    @POST("consultation/comment-save")
    fun commentConsult(
        @Part("source_id") source_id: RequestBody,
        @Part("comment") comment: RequestBody,
    ): Call<JsonObject>

    @Headers("X-Cache: 0")
    @Multipart
    @POST("analysis/comment-save")
    fun commentAnalysis(
        @Part("source_id") source_id: RequestBody,
        @Part("comment") comment: RequestBody,
    ): Call<JsonObject>

    @Headers("X-Cache: 0")
    @Multipart
    @POST("news/comment-save")
    fun newsComment(
        @Part("source_id") source_id: RequestBody,
        @Part("comment") comment: RequestBody,
    ): Call<JsonObject>

    /**
     * Sends program and id as Strings and service_id as an Int.
     */
    @GET("news/category")
    fun getCategoryNews(
        @Query("program") program: String,
        @Query("id") id: String,
        @Query("service_id") serviceId: Int,
    ): Call<JsonObject>

    /**
     * tileId is nullable, so complain(body, null) posts only the content part.
     */
    @Headers("X-Cache: 0")
    @Multipart
    @POST("complains/complain")
    fun complain(
        @Part("content") target: RequestBody,
        @Part("tileId") tileId: RequestBody?,
    ): Call<JsonObject>

    /**
     * Posts to the same path as complain, but its optional second part is named service_id
     * although the parameter is tileId, and it adds no X-Cache header.
     */
    @Multipart
    @POST("complains/complain")
    fun serviceComplain(
        @Part("content") target: RequestBody,
        @Part("service_id") tileId: RequestBody?,
    ): Call<JsonObject>

    /**
     * The game, music, book, story and video bookmarks each send id and value with X-Cache: 0.
     */
    @Headers("X-Cache: 0")
    @Multipart
    @POST("game/bookmark")
    fun gameBookMark(
        @Part("id") id: RequestBody,
        @Part("value") value: RequestBody,
    ): Call<JsonObject>

    @Headers("X-Cache: 0")
    @Multipart
    @POST("music/bookmark")
    fun musicBookMark(
        @Part("id") id: RequestBody,
        @Part("value") value: RequestBody,
    ): Call<JsonObject>

    @Headers("X-Cache: 0")
    @Multipart
    @POST("book/bookmark")
    fun bookBookMark(
        @Part("id") id: RequestBody,
        @Part("value") value: RequestBody,
    ): Call<JsonObject>

    @Headers("X-Cache: 0")
    @Multipart
    @POST("story/bookmark")
    fun storyBookMark(
        @Part("id") id: RequestBody,
        @Part("value") value: RequestBody,
    ): Call<JsonObject>

    @Headers("X-Cache: 0")
    @Multipart
    @POST("video/bookmark")
    fun videoBookMark(
        @Part("id") id: RequestBody,
        @Part("value") value: RequestBody,
    ): Call<JsonObject>

    @Headers("X-Cache: 0")
    @Multipart
    @POST("book/comment")
    fun commentVitrinBook(
        @Part("id") id: RequestBody,
        @Part("value") value: RequestBody,
    ): Call<JsonObject>

    /**
     * Records a book download with the same id and value parts the other vitrine calls use.
     */
    @Headers("X-Cache: 0")
    @Multipart
    @POST("book/download")
    fun downloadVitrinBook(
        @Part("id") id: RequestBody,
        @Part("value") value: RequestBody,
    ): Call<JsonObject>

    @Multipart
    @POST("book/rate")
    fun ratingVitrinBook(
        @Part("id") id: RequestBody,
        @Part("value") value: RequestBody,
    ): Call<JsonObject>

    @Headers("X-Cache: 0")
    @Multipart
    @POST("music/comment")
    fun commentVitrinMusic(
        @Part("id") id: RequestBody,
        @Part("value") value: RequestBody,
    ): Call<JsonObject>

    @Headers("X-Cache: 0")
    @Multipart
    @POST("music/download")
    fun downloadVitrinMusic(
        @Part("id") id: RequestBody,
        @Part("value") value: RequestBody,
    ): Call<JsonObject>

    @Multipart
    @POST("music/rate")
    fun ratingVitrinMusic(
        @Part("id") id: RequestBody,
        @Part("value") value: RequestBody,
    ): Call<JsonObject>

    /**
     * Unlike the book, music, story and video download calls, the game download adds no X-Cache
     * header.
     */
    @Multipart
    @POST("game/download")
    fun downloadVitrinGame(
        @Part("id") id: RequestBody,
        @Part("value") value: RequestBody,
    ): Call<JsonObject>

    @Headers("X-Cache: 0")
    @Multipart
    @POST("story/comment")
    fun commentVitrinStory(
        @Part("id") id: RequestBody,
        @Part("value") value: RequestBody,
    ): Call<JsonObject>

    @Headers("X-Cache: 0")
    @Multipart
    @POST("video/comment")
    fun commentVitrinVideo(
        @Part("id") id: RequestBody,
        @Part("value") value: RequestBody,
    ): Call<JsonObject>

    @Headers("X-Cache: 0")
    @Multipart
    @POST("story/download")
    fun downloadVitrinStory(
        @Part("id") id: RequestBody,
        @Part("value") value: RequestBody,
    ): Call<JsonObject>

    @Headers("X-Cache: 0")
    @Multipart
    @POST("video/download")
    fun downloadVitrinVideo(
        @Part("id") id: RequestBody,
        @Part("value") value: RequestBody,
    ): Call<JsonObject>

    @Multipart
    @POST("story/rate")
    fun ratingVitrinStory(
        @Part("id") id: RequestBody,
        @Part("value") value: RequestBody,
    ): Call<JsonObject>

    @Multipart
    @POST("video/rate")
    fun ratingVitrinVideo(
        @Part("id") id: RequestBody,
        @Part("value") value: RequestBody,
    ): Call<JsonObject>

    /**
     * The camp bookmark sends only an id part and no value.
     */
    @Headers("X-Cache: 0")
    @Multipart
    @POST("camp/bookmark")
    fun campBookMark(
        @Part("id") id: RequestBody,
    ): Call<JsonObject>

    @Headers("X-Cache: 0")
    @GET("user-activities/bookmarked")
    fun getBookMarked(): Call<JsonObject>

    /**
     * When limit is omitted, AppConfig.getInstance().defaultLimit is read again on each call, so
     * a changed page limit applies to the next request. Only Kotlin callers get this default.
     */
    @Headers("X-Cache: 0")
    @GET("user-activities/downloaded")
    fun getDownloaded(
        @Query("vitrine") vitrine: String,
        @Query("page") page: Int,
        @Query("limit") limit: Int = AppConfig.getInstance().defaultLimit,
    ): Call<JsonObject>

    /**
     * Sends key and intent as required query values.
     */
    @GET("formbuilder/getlink")
    fun getFormLink(
        @Query("key") key: String,
        @Query("intent") intent: String,
    ): Call<JsonObject>

    @GET("story/show")
    @Headers("X-Cache: 0")
    fun getVitrinStoryDetail(
        @Query("id") id: String,
    ): Call<JsonObject>

    @GET("html-game/generate")
    fun HtmlGameGenerate(
        @Query("id") id: String,
    ): Call<JsonObject>


    @GET("static-pages/faq")
    fun getServiceFaq(
        @Query("service_id") id: String,
    ): Call<JsonObject>

    @GET("static-pages/contactus")
    fun getServiceContactUs(
        @Query("service_id") id: String,
    ): Call<JsonObject>

    /**
     * Shares service-market/list with getServiceMarketCategory but sends only id and adds X-Cache:
     * 0.
     */
    @GET("service-market/list")
    @Headers("X-Cache: 0")
    fun getServiceMarketDetail(
        @Query("id") id: String,
    ): Call<JsonObject>

    /**
     * Pages through the user's own services with String page and limit values.
     */
    @GET("service-market/my-service")
    @Headers("X-Cache: 0")
    fun getMyServices(
        @Query("page") page: String,
        @Query("limit") limit: String,
    ): Call<JsonObject>

    @GET("consultation/consultant-status")
    @Headers("X-Cache: 0")
    fun getConsultantStatus(
        @Query("consultant") id: String,
    ): Call<JsonObject>

    @GET("consultation/consultation")
    @Headers("X-Cache: 0")
    fun getConsultation(
        @Query("consultant") id: String,
    ): Call<JsonObject>

    @GET("static-pages/page")
    fun getStaticPage(
        @Query("id") id: String,
    ): Call<JsonObject>

    @GET("service-market/bookmarks")
    @Headers("X-Cache: 0")
    fun getMyBookmarkService(
        @Query("page") page: String,
        @Query("limit") limit: String,
    ): Call<JsonObject>

    @GET("service-market/bookmark")
    fun getServiceBookMark(
        @Query("source_id") id: String,
    ): Call<JsonObject>

    @GET("service-market/category")
    fun getServiceCategory(): Call<JsonObject>

    /**
     * Unlike the other comment lists, paging values are Strings and the result is a raw
     * JsonObject.
     */
    @GET("service-market/comment-list")
    @Headers("X-Cache: 0")
    fun getServiceComments(
        @Query("source_id") id: String,
        @Query("page") type: String,
        @Query("limit") number: String,
    ): Call<JsonObject>

    /**
     * The rate part is fed from a parameter named comment.
     */
    @Multipart
    @POST("service-market/rate")
    fun ratingService(
        @Part("source_id") id: RequestBody,
        @Part("rate") comment: RequestBody,
    ): Call<JsonObject>

    @Multipart
    @POST("consultation/rate")
    fun ratingConsult(
        @Part("source_id") id: RequestBody,
        @Part("rate") rate: RequestBody,
    ): Call<JsonObject>

    @GET("provider-service/list")
    fun getProviderService(
        @Query("id") id: String,
        @Query("data") data: String,
    ): Call<JsonObject>


    /**
     * Posts a single reagent part, with X-Cache: 0.
     */
    @POST("user/apply-reagent")
    @Headers("X-Cache: 0")
    @Multipart
    fun applyReagent(
        @Part("reagent") reagent: RequestBody,
    ): Call<JsonObject>

    @GET("user/generate-reagent")
    @Headers("X-Cache: 0")
    fun generateReagent(
    ): Call<JsonObject>


    /**
     * The service_id query key is fed from the parameter named id.
     */
    @GET("consultation/reserve-dates")
    @Headers("X-Cache: 0")
    fun getReserveDate(
        @Query("service_id") id: String,
        @Query("consultant") consultant: String,
    ): Call<JsonObject>

    @GET("consultation/reserve-cancel")
    @Headers("X-Cache: 0")
    fun getCancelReserve(
        @Query("id") id: String,
    ): Call<JsonObject>

    @GET("consultation/call")
    @Headers("X-Cache: 0")
    fun getCall(
        @Query("id") id: String,
    ): Call<JsonObject>

    /**
     * Posts consultant and date as multipart parts rather than query values.
     */
    @POST("consultation/reserve-times")
    @Headers("X-Cache: 0")
    @Multipart
    fun reserveTimes(
        @Part("consultant") consultant: RequestBody,
        @Part("date") date: RequestBody,
    ): Call<JsonObject>

    /**
     * Sends the reservation as a JSON body, whose media type is set by the Content-Type entry.
     */
    @POST("consultation/reserve")
    @Headers("Content-Type: application/json", "Accept: application/json", "X-Cache: 0")
    fun consultationReserve(
        @Body body: JsonObject,
    ): Call<JsonObject>


    @POST("wallet/buy-by-point")
    @Headers("Content-Type: application/json", "Accept: application/json", "X-Cache: 0")
    fun buyByPoint(
        @Body body: JsonObject,
    ): Call<JsonObject>

    @POST("wallet/reduce")
    @Headers("Content-Type: application/json", "Accept: application/json", "X-Cache: 0")
    fun getWalletReduce(
        @Body body: JsonObject,
    ): Call<JsonObject>

    /**
     * The voucher goes in the query of a GET, with caching turned off.
     */
    @GET("wallet/sharj")
    @Headers("X-Cache: 0")
    fun checkWalletVoucher(
        @Query("voucher") voucher: String,
    ): Call<JsonObject>


    /**
     * Sends the search text as the single param query value to camp/search.
     */
    @GET("camp/search")
    @Headers("X-Cache: 0")
    fun mokebSearch(
        @Query("param") param: String,
    ): Call<JsonObject>

    /**
     * Combines a URL query (match) with a JSON array body sent as application/json.
     */
    @POST("match/answer")
    @Headers("Content-Type: application/json", "Accept: application/json", "X-Cache: 0")
    fun sendAnswer(
        @Query("match") match: String,
        @Body body: JsonArray,
    ): Call<JsonObject>

    @POST("match/submit")
    @Headers("Content-Type: application/json", "Accept: application/json", "X-Cache: 0")
    fun leagueSubmit(
        @Body body: JsonObject,
    ): Call<JsonObject>


    /**
     * Looks up products by name within one vitrine, with caching turned off.
     */
    @GET("page/products")
    @Headers("X-Cache: 0")
    fun searchByName(
        @Query("vitrine") vitrine: String,
        @Query("product") product: String,
    ): Call<JsonObject>


    /**
     * The body is a java.util.ArrayList<String> rather than a JsonArray. The converter serializes
     * the list, and the header fixes its media type. No X-Cache header is added.
     */
    @POST("ussd-user/show-ussd")
    @Headers("Content-Type: application/json", "Accept: application/json")
    fun showStatus(
        @Body body: ArrayList<String>,
    ): Call<JsonObject>


    /**
     * Posts activity records in bulk as one JSON array.
     */
    @POST("client-activity/bulk")
    @Headers("Content-Type: application/json", "Accept: application/json", "X-Cache: 0")
    fun sendUserLog(
        @Body body: JsonArray,
    ): Call<JsonObject>

    @POST("polls/answer")
    @Headers("Content-Type: application/json", "Accept: application/json", "X-Cache: 0")
    fun sendpollAnswer(
        @Body body: JsonArray,
    ): Call<JsonObject>

    /**
     * page and limit go in the URL while the search criteria go in the JSON body. No X-Cache
     * header is added.
     */
    @POST("search/search")
    @Headers("Content-Type: application/json", "Accept: application/json")
    fun search(
        @Body body: JsonObject,
        @Query("page") page: Int,
        @Query("limit") limit: Int,
    ): Call<JsonObject>
}
