/*
 * Opens the screen a deep link points to, once, when the handler is built and a flag in AppConfig
 * is set. The URI is taken from the activity's intent and routed in a fixed order: query
 * parameters first, then path segments. Most routes either push a fragment through the given
 * navigation or store an id in DataLoader and start a detail activity. An "item" query instead
 * fetches the item from the server, turns the first result into a DynamicLayout and passes it to
 * handleLayoutClick, the same handling a layout tap gets.
 */
package app.navigation.support

import android.app.Activity
import android.content.Intent
import android.view.View
import com.google.gson.JsonObject
import ir.braderio.teentaak.Controller.Core.BaseFragment
import ir.braderio.teentaak.Controller.Core.DataLoader
import ir.braderio.teentaak.Controller.Extention.AgeFormatter
import ir.braderio.teentaak.Controller.Extention.handleLayoutClick
import ir.braderio.teentaak.Controller.Extention.getDataArray
import ir.braderio.teentaak.Controller.Extention.getErrors
import ir.braderio.teentaak.Controller.Extention.parseCheck
import ir.braderio.teentaak.Controller.Http.ApiProvider.ApiClient as Http
import ir.braderio.teentaak.Controller.MApp
import ir.braderio.teentaak.Model.DynamicLayout
import ir.braderio.teentaak.Model.GridItem
import ir.braderio.teentaak.View.Activity.Vitrin.BookDetailActivity
import ir.braderio.teentaak.View.Activity.Vitrin.GameDetailActivity
import ir.braderio.teentaak.View.Activity.Vitrin.MusicPlayerActivity
import ir.braderio.teentaak.View.Activity.Vitrin.VideoDetailActivity
import ir.braderio.teentaak.View.Fragment.Content.Media.MediaDetailFragment
import ir.braderio.teentaak.View.Fragment.Content.ServiceMarket.ServiceMarketFragment
import ir.braderio.teentaak.View.Fragment.Content.education.CoursePageFragment
import ir.braderio.teentaak.View.Fragment.Content.News.NewsDetailFragment
import ir.braderio.teentaak.data.remote.ApiInterface
import ir.norsabex.lib.Core.ExpensiveObject
import ir.norsabex.lib.Utils
import app.main.AppConfig
import app.main.StringIds
import app.settings.MainViewHolder
import java.util.Locale
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Opens the screen that a deep link in the activity's intent points to.
 */
class DeepLinkHandler(
    private val activity: Activity,
    private val navigation: BaseFragment.FragmentNavigation,
) {

    /**
     * Because this runs in the constructor, building the handler may push a fragment or start an
     * activity at once; later calls do nothing until the flag is set again.
     */
    init {
        checkPendingDeepLink()
    }

    /**
     * Only the first matching branch runs, so a URI with both a "service" query and a "/course/"
     * path opens the service screen.
     */
    private fun handleIntent() {
        val appLinkIntent = activity.intent ?: return
        val appLinkData = appLinkIntent.data ?: return

        val scheme = appLinkData.scheme
        val host = appLinkData.host?.lowercase(Locale.getDefault()).toString()
        val config = AppConfig
        val virtualHost = config.callbackUrl
        // contains is a substring match: host "app" passes when callbackUrl is "myapp.example".
        if (!virtualHost.contains(host) && host != "develop.app.example") return

        // An "item" value of "0" counts as absent and falls through to the later checks, so
        // "?item=0&course=5" opens course 5.
        if (appLinkData.getQueryParameter("item") != null && appLinkData.getQueryParameter("item") != "0") {
            loadDeepLinkItem(appLinkData.getQueryParameter("item")!!)
        } else if (appLinkData.getQueryParameter("service") != null) {
            val serviceId = appLinkData.getQueryParameter("service")!!
            val frag = ServiceMarketFragment.newInstance("", serviceId)
            // The toolbar icons are read with !!, so this branch throws if MainViewHolder has not
            // set them yet.
            val views = arrayOf<View>(
                MainViewHolder.iconSettings!!,
                MainViewHolder.iconCart!!,
                MainViewHolder.iconHelp!!)
            frag.setToolbar("", views)
            navigation.pushFragment(frag)
        } else if (appLinkData.getQueryParameter("Game") != null) {
            // The id goes into the shared DataLoader slot, not into the Intent. Query names are
            // case-sensitive, so "Game" must be capitalised here while "course" below is lower
            // case.
            DataLoader.instance.gameDetail().selectedItemId =
                appLinkData.getQueryParameter("Game")
            activity.startActivity(
                Intent(MApp.app, GameDetailActivity::class.java))
        } else if (appLinkData.getQueryParameter("Book") != null) {
            DataLoader.instance.bookDetail().selectedItemId =
                appLinkData.getQueryParameter("Book")
            activity.startActivity(
                Intent(MApp.app, BookDetailActivity::class.java))
        } else if (appLinkData.getQueryParameter("Video") != null) {
            DataLoader.instance.videoDetail().selectedItemId =
                appLinkData.getQueryParameter("Video")
            activity.startActivity(
                Intent(MApp.app, VideoDetailActivity::class.java))
        } else if (appLinkData.getQueryParameter("Music") != null) {
            DataLoader.instance.musicDetail().selectedItemId =
                appLinkData.getQueryParameter("Music")
            activity.startActivity(
                Intent(MApp.app, MusicPlayerActivity::class.java))
        } else if (appLinkData.getQueryParameter("course") != null) {
            val courseId = appLinkData.getQueryParameter("course")!!
            navigation.pushFragment(CoursePageFragment.newInstance(courseId))
        } else if (appLinkData.toString().contains("/course/")) {
            try {
                // Takes the segment right after "/course/": path "/course/42/intro" gives "42".
                val courseId = (appLinkData.encodedPath ?: "").split("/course/")[1].split("/")[0]
                navigation.pushFragment(CoursePageFragment.newInstance(courseId))
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else if (appLinkData.toString().contains("/news/")) {
            try {
                // Same extraction as for courses: "/news/7/" gives "7".
                val newsId = (appLinkData.encodedPath ?: "").split("/news/")[1].split("/")[0]
                navigation.pushFragment(NewsDetailFragment.newInstanceWithId(newsId))
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else if (appLinkData.toString().contains("/media/")) {
            try {
                // Keeps the rest of the path after "/media/", only dropping a trailing slash:
                // "/media/a/b/" gives "a/b".
                val mediaId = (appLinkData.encodedPath ?: "").split("/media/")[1].removeSuffix("/")
                navigation.pushFragment(MediaDetailFragment.newInstanceByMediaId(mediaId))
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else if (appLinkData.toString().contains("/service/")) {
            try {
                // Like media, this keeps everything after "/service/", so "/service/a/b" gives
                // "a/b".
                val serviceId = (appLinkData.encodedPath ?: "").split("/service/")[1].removeSuffix("/")
                navigation.pushFragment(ServiceMarketFragment.newInstance("", serviceId))
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * The request is queued and returns at once; the screen opens later from the callback, or not
     * at all.
     */
    private fun loadDeepLinkItem(itemId: String) {
        val apiInterface: ApiInterface = Http.apiService
        val service = apiInterface
        val call = service.getDataDeepLink(itemId)

        call.enqueue(object : Callback<JsonObject> {
            override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                try {
                    // An unsuccessful HTTP status or an empty body ends quietly, without the
                    // message that onFailure shows.
                    if (!response.isSuccessful() || response.body() == null) return
                    val root = response.body()
                    val status = parseCheck(root!!).status
                    // Any status other than 1 shows the server's error message with an OK button
                    // and opens nothing.
                    if (status != 1) {
                        val error = getErrors(root).message.toString()
                        Utils.showMessage(
                            activity,
                            error,
                            "",
                            activity.getString(StringIds.ok))
                        return
                    }
                    val dataJa = getDataArray(root)
                    // Only the first element is used. An empty array throws, the catch prints it,
                    // and no screen opens.
                    val itemObj = dataJa[0].asJsonObject
                    val deepLinkItem = ExpensiveObject.mGson
                        .fromJson(itemObj, GridItem::class.java)
                    // eventData and dynamic_data are read from the raw JSON and turned back into
                    // strings rather than taken from GridItem. If either key is missing or has
                    // another type, this throws and is caught below.
                    val dynamicLayout = DynamicLayout(
                        columnspan = deepLinkItem.columnSpan,
                        rowspan = deepLinkItem.rowSpan,
                        position = deepLinkItem.position,
                        background = deepLinkItem.background,
                        columns = deepLinkItem.columns,
                        rows = deepLinkItem.rows,
                        itemId = deepLinkItem.itemId,
                        event = deepLinkItem.event,
                        eventData = itemObj["eventData"].asJsonObject.toString(),
                        clickable = deepLinkItem.clickable,
                        need_profile = deepLinkItem.needProfile,
                        is_free = deepLinkItem.isFree,
                        title = deepLinkItem.title,
                        faq = deepLinkItem.faq,
                        dynamic_data = itemObj["dynamic_data"].asJsonArray.toString(),
                    )

                    // The click is reported before it is handled, so it is counted even if
                    // handleLayoutClick then fails.
                    AgeFormatter.reportItemClick(
                        activity,
                        dynamicLayout.itemId)
                    handleLayoutClick(dynamicLayout, navigation, activity)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            // Transport failures, such as no connection, show a fixed server-error title instead
            // of any server text.
            override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                val title = activity.getString(StringIds.server_error)
                val msg = activity.getString(StringIds.ok)
                Utils.showMessage(
                    activity, title, "", msg)
            }
        })
    }

    /** Handles the activity's intent once while the flag is set, then clears the flag. */
    fun checkPendingDeepLink() {
        // handleIntent runs before the flag is cleared, so if it throws, the flag stays set and
        // the next check tries again.
        val config = AppConfig
        if (config.isLoggedIn) {
            handleIntent()
            config.isLoggedIn = false
        }
    }
}
