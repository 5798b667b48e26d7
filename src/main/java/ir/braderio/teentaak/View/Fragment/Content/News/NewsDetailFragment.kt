/*
 * Shows one news article: it reads an Article from the arguments, records a view for it, fetches
 * the full article and then fills the header image, an HTML body in a WebView, title, counts,
 * date, share and comment buttons, plus either a video player or an image banner. Control runs
 * onCreate → readArguments, then onInitView → addNewsViews, whose view-count answer (success or
 * error) leads to getNewsDetail; that call's success replaces newsData and calls bindNewsDetail,
 * which ends in initCommentList. Comments are paged: the scroll listener raises currentPage and
 * calls loadComments, whose result goes to onCommentsLoaded, with hasMoreComments and
 * endlessScroll.isLoading shared between them. Video links from the Rahpo and Abr_arvan providers
 * are first resolved through their own API calls, other links play directly, and new comments are
 * sent from a bottom dialog as a multipart request.
 */
package ir.braderio.teentaak.View.Fragment.Content.News

import android.content.Context
import android.os.Bundle
import android.text.Html
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView

import cn.jzvd.JzvdStd

import com.google.gson.JsonObject

import ir.braderio.teentaak.Controller.Adapter.News.NewsCommentAdapter
import ir.braderio.teentaak.Controller.Http.ArvanApiClient as AbrArvanApiClient
import ir.braderio.teentaak.Controller.Http.ApiProvider as MainApiClient
import ir.braderio.teentaak.Controller.Http.MediaApiClient as RahpoApiClient
import ir.braderio.teentaak.Controller.Core.BaseFragment
import ir.braderio.teentaak.Controller.Extention.AgeFormatter
import ir.braderio.teentaak.Controller.Extention.getData
import ir.braderio.teentaak.Controller.Extention.getErrors
import ir.braderio.teentaak.Controller.Extention.loadImageWithCallback
import ir.braderio.teentaak.Controller.Extention.loadImageWithPlaceHolder
import ir.braderio.teentaak.Controller.Extention.parseCheck
import ir.braderio.teentaak.Controller.Recycler.EndlessScrollListener
import ir.braderio.teentaak.Model.Article
import ir.braderio.teentaak.Model.Comment2
import ir.norsabex.lib.Utils
import ir.norsabex.lib.View.BannerView
import ir.norsabex.lib.View.BottomDialog
import ir.norsabex.lib.View.MEditText
import ir.norsabex.lib.View.MTextView
import ir.norsabex.lib.View.MTextViewBold
import ir.norsabex.lib.View.MoreView.MoreAdapter
import ir.norsabex.lib.View.MoreView.link.RegisterItem
import ir.norsabex.lib.View.ProgressView
import ir.norsabex.lib.View.RtlGrid

import app.main.AppConfig
import app.core.main.R
import app.data.common.BaseRepo
import app.data.common.BaseResponseModel
import app.data.common.CustomResult
import app.media.repository.NewsRepo
import app.media.repository.NewsRepository
import app.navigation.support.ErrorFragment
import app.settings.MainViewHolder
import app.settings.AppConfig as PaginationHelper
import app.model.types.VideoProvider as VideoServer

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import okhttp3.MultipartBody
import okhttp3.RequestBody

import org.koin.android.ext.android.inject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Must be built through NewsDetailFactory, because readArguments in onCreate is the only place
 * that sets the lateinit newsData and every later step reads it.
 */
class NewsDetailFragment : BaseFragment() {
    /**
     * Starts as the argument Article, which may carry only an id, and is replaced by the server's
     * Article in getNewsDetail; bindNewsDetail dereferences pic, comments, logs and gallery with
     * !!, so it relies on the full article.
     */
    private lateinit var newsData : Article

    /**
     * One adapter per fragment instance; initCommentList clears it and registers the comment row
     * layout each time the article is bound.
     */
    private val commentAdapter = MoreAdapter()

    /**
     * Number of comments visible while the list is collapsed; used for the first page and whenever
     * toggleCommentsMore collapses the list.
     */
    private val showLessItemCount = 1

    /**
     * Created in setupEndlessScroll; loadComments reads its currentPage, so it has to exist before
     * the first comment page is requested.
     */
    private lateinit var endlessScroll: EndlessScrollListener
    /**
     * Set from each page's size: with a defaultLimit of 10, a page of 10 keeps it true, while a
     * page of 7 makes it false and later onLoadMore calls return at once.
     */
    private var hasMoreComments = true


    /**
     * Both builders store the Article under "event_data", the key readArguments reads back.
     */
    companion object NewsDetailFactory {
        fun newInstance(newsDataHandler : Article): NewsDetailFragment {
            val fragment = NewsDetailFragment()
            val args = Bundle()
            args.putSerializable("event_data", newsDataHandler)
            fragment.arguments = args
            return fragment
        }
        /**
         * Only the id is set here; the other fields arrive through getNewsDetail before anything
         * is bound.
         */
        fun newInstanceWithId(newsId: String): NewsDetailFragment {
            val fragment = NewsDetailFragment()
            val args = Bundle()

            val article = Article()
            article.id = newsId
            args.putSerializable("event_data", article)
            fragment.arguments = args
            return fragment
        }

    }
    // lazy-inject repositories
    private val newsRepository: NewsRepository by inject()
    private val viewsRepository: NewsRepo by inject()
    /**
     * Layout id handed to BaseFragment for this screen.
     */
    override fun getLayoutId2(): Int {
        return R.layout.fragment_news

    }

    /**
     * A null id starts no request, so the loading view stays and nothing is bound.
     */
    override fun onInitView(savedInstanceState: Bundle?) {
        // Using let for possible null
        newsData.id?.let {
            // Begins the chain view count → detail → bind → comments.
            addNewsViews(it)
        }

    }

    /**
     * Looks the view up through the nullable view, so it does nothing once the fragment's view is
     * gone.
     */
    private fun hideLoading() {
        view?.findViewById<View>(R.id.pv_news_detail_loading)?.let {
            Utils.show(false, it)
        }
    }



    /**
     * With no arguments newsData stays unset and the first read of it throws.
     */
    private fun readArguments() {
        arguments?.let {
           newsData = it.getSerializable("event_data") as Article
        }

    }

    /**
     * The order matters: the layout manager is set first because setupEndlessScroll reads it with
     * !!, and setupEndlessScroll runs before loadComments because loadComments reads
     * endlessScroll.currentPage.
     */
    private fun initCommentList() {

        requireView().findViewById<RecyclerView>(R.id.rc_news_comment)
            .layoutManager = RtlGrid(requireActivity(), RecyclerView.VERTICAL)

        requireView().findViewById<RecyclerView>(R.id.rc_news_comment).adapter =
            commentAdapter

        // Clears rows from any earlier bind so the first page starts from an empty list.
        commentAdapter.removeAllData()
        commentAdapter.register(
            RegisterItem(R.layout.item_comment, NewsCommentAdapter::class.java)
        )
        commentAdapter.startAnimPosition(1)
        commentAdapter.attachTo(requireView().findViewById<RecyclerView>(R.id.rc_news_comment))

        // toggle‑expand / collapse comments
        requireView().findViewById<LinearLayout>(R.id.ll_news_comment_more).setOnClickListener { toggleCommentsMore() }

        // wire scroll for pagination
        setupEndlessScroll()

        // first page
        loadComments()
    }


/**
 * Fills every article view from newsData and must run only after getNewsDetail has replaced it
 * with the full article.
 */
private fun bindNewsDetail() {
    Utils.show(true, requireView().findViewById(R.id.ll_news_article))
    requireView().findViewById<ImageView>(R.id.imv_news_detail_header_bgr)
        .loadImageWithCallback(requireActivity(), newsData.pic!!, requireView().findViewById<ProgressView>(R.id.pv_news_detail))

    Html.fromHtml(newsData.content.toString()).toString()

    // Wraps the article HTML in a page that loads a font from the app's assets and sets justified
    // right-to-left text.
    val htmlData = "<html><head><style type=\"text/css\">@font-face {font-family: MyFont;src: url(\"file:///android_asset/Fonts/sh_normal.ttf\")}body {font-family: MyFont;font-size: medium;text-align: justify;direction:rtl}</style></head><body>" + newsData.content + "</body></html>"

    requireView().findViewById<WebView>(R.id.wb_content).settings.javaScriptEnabled = true
    requireView().findViewById<WebView>(R.id.wb_content).settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.NORMAL
    // Loaded with an empty base URL; JavaScript is switched on just before.
    requireView().findViewById<WebView>(R.id.wb_content).loadDataWithBaseURL("", htmlData, "text/html", "UTF-8", "")



    requireView().findViewById<MTextViewBold>(R.id.tv_news_detail_title).text = "${newsData.title}"
    // The count is the size of the article's own comments list, not of the paged list loaded
    // below.
    requireView().findViewById<MTextView>(R.id.ic_comment_count).text = "${newsData.comments!!.size}"

    requireView().findViewById<AppCompatImageView>(R.id.share).setOnClickListener {
        // The shared link is built from the configured base URL and the article id.
        AgeFormatter.shareLink(requireActivity(), "${AppConfig.baseUrl}/news/${newsData.id}", getString(R.string.shared_news_text))
    }

    requireView().findViewById<RelativeLayout>(R.id.ly_fotter_comment_section).setOnClickListener {
        showCommentDialog(requireContext())
    }

    requireView().findViewById<MTextView>(R.id.ic_news_date).text = "${newsData.createdAt}"

    requireView().findViewById<MTextView>(R.id.tv_news_view_count).text = "${newsData.logs!!.views}"
    // The views count is read with !!, so an article with no logs fails here as well as on the
    // line above.
    Log.i("mainlog", "initView: ${newsData.logs!!.views}")


    // videoLink and providerType end up holding the last video item of the gallery; an empty
    // videoLink means there is none.
    var videoLink = ""
    val imageLinks = ArrayList<String>()

    var providerType = ""

    val galleryList = newsData.gallery!!
    // The header picture is always the first banner image, so imageLinks is never empty.
    imageLinks.add(newsData.pic!!)

    // Example: gallery [image a, video v1, image b, video v2] gives imageLinks [pic, a, b] and
    // videoLink v2 with v2's server.
    for (i in galleryList.indices) {
        if (AgeFormatter.isImageType(galleryList[i].type!!)) {
            imageLinks.add(galleryList[i].file!!)
        } else if (AgeFormatter.isVideoType(galleryList[i].type!!)) {
            videoLink = galleryList[i].file!!
            providerType = galleryList[i].server!!

        }

    }

    // A video takes priority: when one exists the banner is never filled.
    if (videoLink != "") {

        //video Setup


        Utils.show(
            true,
            requireView().findViewById<JzvdStd>(R.id.video_news)
        )
        //movie show

        if (providerType == VideoServer.Rahpo.value) {
            // Rahpo and Abr_arvan links need one more request to get a playable address; any other
            // provider value is played as given.
            playRahpo(videoLink)
        } else if (providerType == VideoServer.Abr_arvan.value) {
            playAbrArvan(videoLink)
        } else {
            requireView().findViewById<JzvdStd>(R.id.video_news).setUp(videoLink, "", 1)
            requireView().findViewById<JzvdStd>(R.id.video_news).startButton.performClick()
        }


        requireView().findViewById<JzvdStd>(R.id.video_news).posterImageView
            .loadImageWithPlaceHolder(requireContext(), newsData.pic!!)

        // Poster shows the header picture at half opacity.
        requireView().findViewById<JzvdStd>(R.id.video_news).posterImageView.setAlpha(0.5f)


    } else {
        // Always true here, because the header picture was added above.
        if (imageLinks.size != 0) {

            //slider Setup
            requireView().findViewById<BannerView>(R.id.banner).setImagesUrl(imageLinks)

            Utils.show(
                false,
                requireView().findViewById<JzvdStd>(R.id.video_news)
            )


        }
    }

    // A tap on the player runs the same provider routing again, so provider links are requested
    // anew on each tap.
    requireView().findViewById<JzvdStd>(R.id.video_news).setOnClickListener { v ->
        if (providerType.equals(VideoServer.Rahpo.value)) {
            playRahpo(videoLink)
        } else if (providerType.equals(VideoServer.Abr_arvan.value)) {
            playAbrArvan(videoLink)
        } else {

            requireView().findViewById<JzvdStd>(R.id.video_news).setUp(videoLink, "", 1)
            requireView().findViewById<JzvdStd>(R.id.video_news).startButton.performClick()
        }


    }

    // Comments are wired only after the article is bound, which is why getNewsDetail's error path
    // may find endlessScroll not yet set.
    initCommentList()

}





    /**
     * Handles one page of comments from loadComments.
     */
    private fun onCommentsLoaded(list: List<Comment2>) {

        // Updated before the visibility check, so paging stops correctly even if this page is
        // dropped.
        hasMoreComments = (list.size == PaginationHelper.getInstance().defaultLimit)
        if (!isVisible) return
        Utils.show(false, requireView().findViewById<ProgressView>(R.id.pvPagination))

        // An empty first page hides the more/less control.
        if (endlessScroll.currentPage == 1 && list.isEmpty()) {
            Utils.show(false, requireView().findViewById<LinearLayout>(R.id.ll_news_comment_more))

        } else {
            // Handle the case where endlessScroll.currentPage is 1
            if (endlessScroll.currentPage == 1) {
                commentAdapter.setShowLessItemCount(showLessItemCount)

                // A single comment fits inside the one-item collapsed view, so there is nothing to
                // expand.
                if (list.size == 1) {
                    Utils.show(false, requireView().findViewById<LinearLayout>(R.id.ll_news_comment_more))
                } else {
                    Utils.show(true, requireView().findViewById<LinearLayout>(R.id.ll_news_comment_more))

                    requireView().findViewById<MTextView>(R.id.tv_news_comment_more)
                        .setText(getString(R.string.deatail_comment_bt_more))
                }
            }
        }

        // Clears the flag set by onLoadMore so the scroll listener may ask for the next page.
        endlessScroll.isLoading = false
        commentAdapter.loadData(list)
    }

    /**
     * The label's text is the only record of the state: if it reads "more", the list expands to
     * every loaded comment and the label switches to "less"; otherwise it collapses back to
     * showLessItemCount.
     */
    private fun toggleCommentsMore() {
        if (requireView().findViewById<MTextView>(R.id.tv_news_comment_more).getText() == getString(R.string.deatail_comment_bt_more)) {
            requireView().findViewById<MTextView>(R.id.tv_news_comment_more).setText(getString(R.string.deatail_comment_bt_less))
            requireView().findViewById<AppCompatImageView>(R.id.bt_more_image).setImageResource(R.drawable.com_facebook_tooltip_black_topnub)
            commentAdapter.removeShowLessItemCount()
        } else {
            requireView().findViewById<MTextView>(R.id.tv_news_comment_more).setText(getString(R.string.deatail_comment_bt_more))
            requireView().findViewById<AppCompatImageView>(R.id.bt_more_image).setImageResource(R.drawable.com_facebook_tooltip_black_bottomnub)
            commentAdapter.setShowLessItemCount(showLessItemCount)
        }
        // Redraws every row because the visible count changed.
        commentAdapter.notifyDataSetChanged()
    }

    /**
     * Sends the article id and comment text as two form parts through the main API client.
     */
    private fun submitComment(id: String, comment: String) {
        val req_id = RequestBody.create(MultipartBody.FORM, id)
        val req_comment = RequestBody.create(MultipartBody.FORM, comment)

        val call: Call<JsonObject> = MainApiClient
            .apiService
            .newsComment(req_id, req_comment)
        call.enqueue(object : Callback<JsonObject?> {
            override fun onResponse(call: Call<JsonObject?>, response: Response<JsonObject?>) {
                try {
                    // A null body throws here and is caught below, where the error is shown.
                    if (parseCheck(response.body()!!).status == 1) {

                        Utils.showMessage(this@NewsDetailFragment.getActivity()!!,
                            getString(R.string.submit_comment_send),
                            "",
                            getString(R.string.ok)
                        )


                    } else {

                        val activity = this@NewsDetailFragment.getActivity()!!
                        val t = getErrors(response.body()!!).message

                        Utils.showMessage(activity, t.toString()
                            , "",
                            getString(R.string.ok)
                        )
                    }
                } catch (ex: Exception) {
                    ex.printStackTrace()
                    // Any exception in handling, such as a missing body or activity, ends in the
                    // generic server error.
                    showSendFailure()
                }
            }

            override fun onFailure(call: Call<JsonObject?>, t: Throwable) {
                showSendFailure()
            }
        })
    }



    /**
     * Returns silently when the fragment is no longer attached to an activity.
     */
    private fun showSendFailure() {
        val activity = activity ?: return
        Utils.showMessage(activity, getString(R.string.server_error), "", getString(R.string.ok))
    }

    // EndlessScrollListener wiring
    private fun setupEndlessScroll() {
        // Built on the comment RecyclerView's layout manager, which initCommentList has already
        // set.
        endlessScroll = object : EndlessScrollListener(requireView().findViewById<RecyclerView>(R.id.rc_news_comment).getLayoutManager()!!) {
            override fun onLoadMore() {
                if (!hasMoreComments) return               // guard for “no‑more” page
                isLoading = true
                // The page number is raised before loadComments reads it; loadComments lowers it
                // again if that page fails.
                currentPage++
                Utils.show(true, requireView().findViewById<ProgressView>(R.id.pvPagination))
                loadComments()
            }

            override fun onFirstVisibleItemChanged(i: Int) {}
        }
        // Attached after the adapter and first request are wired.
        requireView().findViewById<RecyclerView>(R.id.rc_news_comment).addOnScrollListener(endlessScroll)
    }

    // ------------------------------------------------------------------
    // VIEW‑LOGIC
    // ------------------------------------------------------------------
    private fun addNewsViews(m: String) {
        // Shows the full-screen loading view while the view count and detail requests run.
        if (view?.findViewById<View>(R.id.pv_news_detail_loading) != null) {
            Utils.show(true, requireView().findViewById<View>(R.id.pv_news_detail_loading))
        }

        // The view count is sent first; its answer, success or error, leads on to the detail request.
        CoroutineScope(Dispatchers.Main).launch {
            // Both outcomes continue to getNewsDetail, so a failed view count never blocks the
            // article.
            val callback = object : BaseRepo.ApiCallback<BaseResponseModel<Any>> {
                override fun onSuccess(response: BaseResponseModel<Any>) {
                    // Uses newsData.id, the same id passed in as m when onInitView started this.
                    val id = newsData.id
                    if (id != null) {
                        getNewsDetail(id)

                        // At this point newsData is still the argument Article, so this shows its
                        // old view count until bindNewsDetail sets the new one.
                        newsData.logs?.let { logs ->
                            view?.findViewById<MTextView>(R.id.tv_news_view_count)?.text = "${logs.views}"
                        }
                    }

                    Log.i("mainlog", "onSuccess -> data: ${response?.data} views: ${newsData.logs?.views}")
                }

                override fun onError(error: CustomResult.ErrorMessage?) {
                    Log.i("mainlog", "onError: $error")
                    // A failed view count still goes on to the article.
                    getNewsDetail(m)
                }

                // Loading state is driven by this fragment's own views instead.
                override fun setLoading(loading: Boolean) {
                }
            }

            // Runs inside a Main-thread coroutine; the callback decides the next step.
            viewsRepository.getNewsViews(m, callback)
        }
    }


    /**
     * Requests the page in endlessScroll.currentPage and observes the result with the fragment
     * itself as lifecycle owner.
     */
    private fun loadComments() {
        newsRepository.getNewsComment(lifecycleScope, newsData.id!!, endlessScroll.currentPage)
            .observe(this, Observer<CustomResult<List<Comment2>>> { status ->
                    when (status.status) {
                        CustomResult.Status.ERROR -> {
                            Utils.show(
                                false,
                                requireView().findViewById<ProgressView>(R.id.pvPagination)
                            )
                            // Captured before any flag is cleared, so the page number can be
                            // undone below.
                            val wasPaging = endlessScroll.isLoading
                            val error = status.errorMessage
                            if (error != null) {
                                // an error with code 1001 and a message is not reported here
                                if (error.code != 1001 || error.message == null) {
                                    if (error.message != null) {
                                        if (!endlessScroll.isLoading) {
                                            Utils.showMessage(
                                                requireActivity(),
                                                error.message.toString(),
                                                "",
                                                getString(R.string.ok)
                                            )
                                        }
                                    } else {
                                        endlessScroll.isLoading = false
                                    }
                                }
                            } else {
                                endlessScroll.isLoading = false
                            }
                            // Example: page 1 is shown, a scroll raises currentPage to 2 and that
                            // request fails, so currentPage returns to 1 and the next scroll asks
                            // for page 2 again.
                            if (wasPaging) {
                                endlessScroll.currentPage--
                            }
                            // Always cleared on error so scrolling can trigger another request.
                            endlessScroll.isLoading = false
                        }

                        CustomResult.Status.SUCCESS -> {
                            val commentsList = status.data
                            // A success with no data is ignored, and other statuses do nothing.
                            if (commentsList != null) {
                                onCommentsLoaded(commentsList)
                            }
                        }

                        else -> {

                        }
                    }
            })
    }

    /**
     * Asks the Abr_arvan API for a playable link, using a token built from the app config and an
     * expiry time.
     */
    private fun playAbrArvan(videoLink: String) {
        val call = AbrArvanApiClient
            .apiService
            .getAbrArvanLink(
                Utils.getAbrArvanToken(AppConfig.ApiConfig.getConfig()),
                videoLink,
                Utils.getAbrArvanExpireTime()
            )
        call.enqueue(object : Callback<JsonObject?> {
            override fun onResponse(
                call: Call<JsonObject?>,
                response: Response<JsonObject?>,
            ) {
                // Ignores answers that arrive after the view is gone.
                if (view == null) return
                if (response.isSuccessful && response.body() != null) {
                    // Only a "complete" status carries a usable hls_playlist; any other status
                    // shows the provider error text.
                    if (getData(response.body()!!)["status"].asString == "complete"
                    ) {
                        val link = getData(response.body()!!)["hls_playlist"].asString


                        requireView().findViewById<JzvdStd>(R.id.video_news)
                            .setUp(link, newsData.title, 1)


                        requireView().findViewById<JzvdStd>(R.id.video_news).startButton
                            .performClick()

                    } else {

                        Utils.showMessage(requireContext(),
                            getString(R.string.abr_arvan_error),
                            "",
                            getString(R.string.ok)
                        )
                    }
                }
            }

            // Network failures are ignored, so the player simply stays idle.
            override fun onFailure(call: Call<JsonObject?>, t: Throwable) {}
        })
    }

    /**
     * Fetches the full article by id on a Main-thread coroutine and binds it.
     */
    private fun getNewsDetail(m:String) {
        CoroutineScope(Dispatchers.Main).launch {
                viewsRepository.getNewsDetail(m,
                    object : BaseRepo.ApiCallback<BaseResponseModel<Article>> {
                        override fun onSuccess(response: BaseResponseModel<Article>) {
                            hideLoading()
                            // A success without data keeps the current newsData and still binds
                            // it.
                            response?.data?.let { newsData = it }
                            if (view != null) bindNewsDetail()
                        }

                        override fun onError(error: CustomResult.ErrorMessage?) {

                            hideLoading()
                            if (view == null) return

                            // Only an error with code 1001 and a message opens the ErrorFragment;
                            // its retry callback runs this request again with the same id.
                            val sessionMessage = if (error?.code == 1001) error.message else null
                            if (sessionMessage != null) {
                                ErrorFragment.show(
                                    MainViewHolder.containerId,
                                    requireActivity(),
                                    sessionMessage
                                ) {
                                    getNewsDetail(newsData.id!!)
                                }
                            } else if (error?.message != null) {
                                // Other messages are suppressed while a comment page is loading (no
                                // comment list exists before the article's first bind).
                                if (!::endlessScroll.isInitialized || !endlessScroll.isLoading) {
                                    Utils.showMessage(
                                            requireActivity(),
                                            error.message.toString(),
                                        "",
                                        getString(R.string.ok)
                                    )
                                }
                            }
                        }

                        override fun setLoading(loading: Boolean) {
                        }
                    })

        }
    }

    // --------------------------------------------------------------------------------------------
    // ———————————————————————————————  VIDEO SOURCE HELPERS  ———————————————————————————————
    // --------------------------------------------------------------------------------------------
    private fun playRahpo(videoLink: String) {

        // Requests a playable address from the Rahpo API for this video link.
        val call = RahpoApiClient.apiService.getVitrinRahpoLink("YOUR_RAHPO_VITRIN_ID",
                videoLink, "Free", "Free"
            )

        call.enqueue(object : Callback<JsonObject?> {
            override fun onResponse(
                call: Call<JsonObject?>,
                response: Response<JsonObject?>,
            ) {
                if (response.isSuccessful && response.body() != null) {
                    try {
                        // An error_code of "0" means full_addr holds the stream; otherwise
                        // error_desc is shown to the user.
                        if (response.body()!!["error_code"]
                                .asString == "0"
                        ) {
                            val link = response.body()!!["full_addr"].asString
                            requireView().findViewById<JzvdStd>(R.id.video_news)
                                .setUp(link, newsData.title, 1)
                            requireView().findViewById<JzvdStd>(R.id.video_news).startButton
                                .performClick()
                        } else {

                            Utils.showMessage(requireContext(),
                                response.body()!!["error_desc"]
                                    .asString,
                                "",
                                getString(R.string.ok)
                            )
                        }
                    } catch (ex: Exception) {
                    }
                }
            }

            // Network failures and parse exceptions above both leave the player idle without a
            // message.
            override fun onFailure(call: Call<JsonObject?>, t: Throwable) {}
        })
    }

    // --------------------------------------------------------------------------------------------
    // ———————————————————————————————  COMMENT DIALOGS  ———————————————————————————————
    // --------------------------------------------------------------------------------------------
    private fun showCommentDialog(context: Context) {
        // Setup the dialog view
        val view: View = (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater)
            .inflate(R.layout.reply_comment_dailog, null)

        // Initialize the comment string as an empty string
        var comment = ""

        // Create the BottomDialog and set it up
        BottomDialog.Builder(context)
            .setContent(context.getString(R.string.title_comment_dialog)) // Set the content message
            .setCustomView(view) // Attach the custom view to the dialog
            .setNegativeText(context.getString(R.string.submit_rating_dialog)) // Set the send button text
            .setPositiveText(context.getString(R.string.permission_cancel)) // Set the cancel button text
            .setNegativeTextColor(
                ContextCompat.getColor(
                    context,
                    ir.norsabex.lib.R.color.colorAccent
                )
            ) // Set the send button text color
            .setPositiveTextColor(
                ContextCompat.getColor(
                    context,
                    ir.norsabex.lib.R.color.colorBlack
                )
            ) // Set the cancel button text color
            .autoDismiss(false) // Dialog won't auto-dismiss
            .setCancelable(true) // Make the dialog cancelable
            .onPositive(object : BottomDialog.ButtonCallback {
                // Cancel closes the dialog without reading the text.
                override fun onClick(dialog: BottomDialog) {
                    // Handle the "Cancel" button click
                    dialog.dismiss()
                }
            })
            .onNegative(object : BottomDialog.ButtonCallback {
                // Sends the trimmed text with no length check, so an empty string is sent as it
                // is; the dialog closes without waiting for the reply.
                override fun onClick(dialog: BottomDialog) {
                    // Handle the click of the "Send" button
                    val commentText: MEditText = view.findViewById(R.id.et_comment_dialog)
                    comment = commentText.text!!.trim().toString()


                    // Submit the comment using the function
                    submitComment(newsData.id!!, comment)

                    // Dismiss the dialog
                    dialog.dismiss()
                }
            })
            .show() // Show the dialog
    }

    /**
     * Arguments are read here so newsData is set before onInitView runs.
     */
    override fun onCreate(savedInstanceState: Bundle?) {


        super.onCreate(savedInstanceState)

        readArguments()
    }


    /**
     * Releases no state of its own; the async callbacks above check view before touching it.
     */
    override fun onDestroyView() {

        super.onDestroyView()



    }
}
