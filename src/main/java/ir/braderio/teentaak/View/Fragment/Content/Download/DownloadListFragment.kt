/*
 * Shows the user's downloaded items of one catalog kind (game, video, book or music, chosen by the
 * "key_id" argument) in a paged grid, keeping only entries whose file exists on disk, except
 * videos. onInitView reads the kind, registers one row layout and click listener on the adapter
 * and installs the endless-scroll listener. The first time the fragment becomes visible it
 * requests page 1, and each onResponse parses a ProductGroup, filters it into the adapter, then
 * updates the empty view and the scroll listener's loading flag. A row tap opens the local file
 * when present, or else a detail screen after storing the item id in DataLoader. For music it
 * binds a media service through MediaPlayerConnector and acts as its PlayerControls, and event-bus
 * messages received between onResume and onPause can force a reload from the first page.
 */
package ir.braderio.teentaak.View.Fragment.Content.Download

import android.content.Intent
import android.os.Bundle
import android.view.MotionEvent
import android.view.View

import com.google.android.exoplayer2.ui.PlayerView
import com.google.gson.JsonObject

import ir.braderio.teentaak.Controller.Adapter.DownloadAdapter
import ir.braderio.teentaak.Controller.Adapter.SongAdapter
import ir.braderio.teentaak.Controller.Core.BaseFragment
import ir.braderio.teentaak.Controller.Core.DataLoader
import ir.braderio.teentaak.Controller.Extention.AgeFormatter
import ir.braderio.teentaak.Controller.Extention.checkStoragePermission
import ir.braderio.teentaak.Controller.Extention.getData
import ir.braderio.teentaak.Controller.Extention.getErrors
import ir.braderio.teentaak.Controller.Extention.loadImageWithCallback
import ir.braderio.teentaak.Controller.Extention.parseCheck
import ir.braderio.teentaak.Controller.Http.ApiProvider.ApiClient
import ir.braderio.teentaak.Controller.MApp
import ir.braderio.teentaak.Controller.Service.mediaplayer.MediaPlayerConnector
import ir.braderio.teentaak.Controller.Service.mediaplayer.MediaPlayerController
import ir.braderio.teentaak.Controller.Service.mediaplayer.PlayerControls
import ir.braderio.teentaak.Controller.Recycler.EndlessScrollListener
import ir.braderio.teentaak.Model.catalog.Product as DownloadItem
import ir.braderio.teentaak.Model.catalog.ProductGroup
import ir.braderio.teentaak.Model.MusicCoverLoader
import ir.braderio.teentaak.Model.MusicTrack as Song
import ir.braderio.teentaak.Model.ResponseData
import ir.braderio.teentaak.View.Activity.VideoPlayerActivity
import ir.braderio.teentaak.View.Activity.Vitrin.BookDetailActivity
import ir.braderio.teentaak.View.Activity.Vitrin.EpubReaderActivity
import ir.braderio.teentaak.View.Activity.Vitrin.MusicPlayerActivity
import ir.braderio.teentaak.View.Activity.Vitrin.VideoDetailActivity
import ir.norsabex.lib.Core.ExpensiveObject
import ir.norsabex.lib.PDF.PDFView
import ir.norsabex.lib.Utils
import ir.norsabex.lib.View.MoreView.MoreAdapter
import ir.norsabex.lib.View.MoreView.action.MoreClickListener
import ir.norsabex.lib.View.MoreView.link.RegisterItem
import ir.norsabex.lib.View.RtlGrid

import app.main.DrawableIds
import app.main.LayoutIds
import app.main.StringIds
import app.main.ViewIds
import app.model.types.VitrinType
import app.settings.EventKeys
import app.settings.getBookFile
import app.settings.getMusicFile
import app.settings.getVideoFile
import app.settings.getVitrinAppApkFile

import java.io.File

import kotlinx.android.synthetic.main.fragment_download_list.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Implements Callback<JsonObject> so loadDownloads can hand itself to enqueue; one callback serves
 * every page, so all paging state lives in endlessScroll.
 */
class DownloadListFragment : BaseFragment(), Callback<JsonObject>, View.OnClickListener,
    PlayerControls {
    private var playerView: PlayerView? = null
    /**
     * Set in startMediaService's connector callback once the service is bound; until then it is
     * null, so every use goes through ?.
     */
    private var mediaPlayer: MediaPlayerController? = null
    private var mediaServiceBinder: MediaPlayerConnector? = null
    private lateinit var endlessScroll: EndlessScrollListener
    /**
     * Becomes true once a track has been shown in the now-playing strip; onEvent unbinds the media
     * service on showLoading only when this is set.
     */
    private var titleShown = false
    private val adapter: MoreAdapter = MoreAdapter()
    /**
     * Bundle keys that restoreState reads the player's saved window, position and fullscreen flag
     * from.
     */
    private val keyResumeWindow = "resumeWindow"
    private val keyResumePosition = "resumePosition"
    private val keyPlayerFullscreen = "playerFullscreen"

    /**
     * Catalog kind compared with VitrinType values to pick layout, loader and filter; stays "1"
     * when the fragment has no arguments, and becomes "" when a bundle lacks "key_id", in which
     * case setupList registers no row layout.
     */
    private var type: String = "1"
    /**
     * Handles taps on a book row's more view: the local PDF is opened first, then the EPUB, and
     * the detail screen only when neither file exists.
     */
    private val bookClickListener = object : MoreClickListener {
        override fun onItemClick(view: View, position: Int) {

            when (view.id) {

                ViewIds.ll_book_more -> {
                    try {
                        // The PDF check comes first, so for a title with both files on disk the
                        // EPUB branch is never reached.
                        if (getBookFile(getItem(position).title!!, ".pdf").exists()) {
                            var file = File(getBookFile(getItem(position).title!!, ".pdf").toString())
                            AgeFormatter.prepareFile(file)
                            openPdf(file, getItem(position).title!!)
                        } else {
                            if (getBookFile(getItem(position).title!!, ".epub").exists()) {
                                var file =
                                    File(getBookFile(getItem(position).title!!, ".epub").toString())
                                AgeFormatter.prepareFile(file)

                                openEpubReader(file)
                            } else {
                                // The detail screen takes its id from the shared DataLoader
                                // singleton, so the id must be stored before the activity starts.
                                DataLoader.getInstance().bookDetail.id = getItem(position).id
                                startActivity(Intent(MApp.app, BookDetailActivity::class.java))
                            }


                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                }
            }
        }

        override fun onItemLongClick(view: View, position: Int): Boolean {

            return false
        }

        override fun onItemTouch(view: View, event: MotionEvent, position: Int): Boolean {

            return true
        }

    }
    private val videoClickListener = object : MoreClickListener {
        override fun onItemClick(view: View, position: Int) {

            when (view.id) {

                ViewIds.ll_video_more -> {
                    // Plays the local .mp4 named after the title when it exists; otherwise stores
                    // the id in DataLoader and opens VideoDetailActivity.
                    if (getVideoFile(getItem(position).title!!, ".mp4").exists()) {
                        VideoPlayerActivity.launch(
                            activity!!,
                            getItem(position).title!!, 2
                        )

                    } else {
                        DataLoader.getInstance().videoDetail.id = getItem(position).id
                        startActivity(Intent(MApp.app, VideoDetailActivity::class.java))

                    }
                }
            }
        }

        override fun onItemLongClick(view: View, position: Int): Boolean {

            return false
        }

        override fun onItemTouch(view: View, event: MotionEvent, position: Int): Boolean {

            return true
        }

    }
    private val musicClickListener = object : MoreClickListener {
        override fun onItemClick(view: View, position: Int) {

            when (view.id) {

                // Only the play/pause icon inside a music row starts playback; other views in the
                // row are ignored.
                ViewIds.imv_player_puase_download -> {
                    playMusic(position)
                }
            }
        }

        override fun onItemLongClick(view: View, position: Int): Boolean {

            return false
        }

        override fun onItemTouch(view: View, event: MotionEvent, position: Int): Boolean {

            return true
        }

    }


    /**
     * The viewer opens only after the storage permission check passes, paging horizontally and
     * showing the given title.
     */
    private fun openPdf(file: File, title: String) {

        requireActivity().checkStoragePermission {
            PDFView.with(activity)
                .fromfilepath(file.toString())
                .fromfileName(title)
                .swipeHorizontal(true)
                .start()
        }
    }


    /**
     * A visible seek-bar strip means startMediaService has already run, so the position goes
     * straight to the bound player; otherwise the service is bound first and the position applied
     * in its callback.
     */
    private fun seekTo(pos: Int) {
        if (ll_seekbar.visibility == View.VISIBLE) {
            mediaPlayer?.setRepeatMode(pos)
        } else {
            startMediaService(pos)
        }

    }


    /**
     * Needs setupList to have run first, since it reads the layout manager that setupList assigns.
     */
    private fun setupPagination() {

        val layoutManager = rc_download.layoutManager!!
        endlessScroll = object : EndlessScrollListener(layoutManager) {
            override fun onFirstVisibleItemChanged(firstPosition: Int) {
            }

            // Sets isLoading before the request so the same page is not requested twice, then
            // advances the page, for example from 1 to 2; onFailure steps it back if the request
            // fails.
            override fun onLoadMore() {
                endlessScroll.isLoading = true
                endlessScroll.currentPage = endlessScroll.currentPage + 1
                Utils.show(true, pvPagination)
                loadDownloads()
            }
        }
        rc_download.addOnScrollListener(endlessScroll)
    }

    /**
     * These PlayerControls callbacks are empty; the fragment reacts only to release,
     * onPlaybackEnded and onTimelineChanged.
     */
    override fun showControls() {

    }

    override fun hideControls() {

    }

    override fun toggleFullscreen() {

    }

    override fun setResizeMode(mode: Int) {

    }

    override fun onPlaybackStateChanged(state: Int) {

    }

    override fun prepare() {

    }

    override fun seekToPosition(pos: Int) {
    }

    private fun unbindMediaService() {
        mediaServiceBinder?.unbindFromService()
    }

    /**
     * Casts the row to Product (imported as DownloadItem), which holds for game, video and book
     * lists; music rows hold Song objects and are cast directly in playMusic.
     */
    private fun getItem(position: Int): DownloadItem {
        return adapter.getData(position) as DownloadItem
    }

    private fun readArguments() {
        val args = arguments
        if (args != null) {
            // getString with a default returns "" when "key_id" is absent.
            type = args.getString("key_id", "")
        }
    }


    private fun showNowPlaying(song: Song) {
        imv_thumbnail.loadImageWithCallback(
            requireContext(), song.thumbnails
        )
        tv_player_title.text = song.title
        if (!titleShown) {
            titleShown = true
        }
    }


    /**
     * Picks grid width and row layout per kind: 4 columns for games, 3 for the rest; games get no
     * click listener. One layout is registered per fragment, as type is set only in readArguments.
     */
    private fun setupList() {

        if (type == VitrinType.vitrin_game.value) {

            rc_download.layoutManager = RtlGrid(requireActivity(), 4)
            adapter.register(RegisterItem(LayoutIds.gameItem, DownloadAdapter::class.java))

        } else if (type == VitrinType.vitrin_video.value) {
            rc_download.layoutManager = RtlGrid(requireActivity(), 3)
            adapter.register(
                RegisterItem(
                    LayoutIds.videoItem,
                    DownloadAdapter::class.java,
                    videoClickListener
                )
            )

        } else if (type == VitrinType.vitrin_book.value) {

            rc_download.layoutManager = RtlGrid(requireActivity(), 3)

            adapter.register(
                RegisterItem(
                    LayoutIds.bookItem,
                    DownloadAdapter::class.java,
                    bookClickListener
                )
            )

        } else if (type == VitrinType.vitrin_music.value) {
            rc_download.layoutManager = RtlGrid(requireActivity(), 3)

            adapter.register(
                RegisterItem(
                    LayoutIds.musicItem,
                    SongAdapter::class.java,
                    musicClickListener
                )
            )

        }
        adapter.attachTo(rc_download)


    }


    /**
     * Shows the player strip, drops any earlier connection and binds a new connector; once bound,
     * the callback gives the player the whole current song list, this fragment as listener, and
     * the tapped position.
     */
    private fun startMediaService(position: Int) {
        Utils.show(true, ll_seekbar)
        unbindMediaService()
        mediaServiceBinder = MediaPlayerConnector(requireActivity()) {
            mediaPlayer = it
            // Skips setup when the fragment has detached before the bind completes.
            if (context != null) {
                // The cast holds only for the music list, the one kind whose rows are Song
                // objects.
                it.setData(adapter.list as ArrayList<Song>)
                it.setListener(this)
                it.setRepeatMode(position)
            }
        }
        mediaServiceBinder?.bindToService()
    }

    /**
     * Routes a parsed page to the loader for the current kind; the empty view then follows the
     * adapter's whole row count, not just this page's.
     */
    fun showDownloadList(downloadList: ProductGroup) {
        if (type == VitrinType.vitrin_game.value) {
            loadGames(downloadList)

        } else if (type == VitrinType.vitrin_video.value) {
            loadVideos(downloadList)

        } else if (type == VitrinType.vitrin_book.value) {

            loadBooks(downloadList)
        } else if (type == VitrinType.vitrin_music.value) {

            loadMusic(downloadList)
        }
        if (adapter.list.size == 0) {
            Utils.show(true, empty_download_data)
        } else {
            Utils.show(false, empty_download_data)

        }

    }

    /**
     * Keeps a book only if a .pdf or .epub named after its title is on disk, and writes the
     * filtered list back so updateEmptyState tests the filtered size. Example: a page of 10 books
     * with 3 on disk yields 3 rows; one with none on disk counts as empty.
     */
    private fun loadBooks(downloadList: ProductGroup) {
        val books = ArrayList<DownloadItem>()
        for (item in downloadList.book.orEmpty()) {
            if (getBookFile(item.title!!, ".pdf").exists() ||
                getBookFile(item.title!!, ".epub").exists()
            ) {
                books.add(item)
            }
        }
        downloadList.book = books
        adapter.loadData(books)
    }

    /**
     * Keeps a game only if its APK file named after the title exists, and writes the filtered list
     * back for updateEmptyState.
     */
    private fun loadGames(downloadList: ProductGroup) {
        val games = ArrayList<DownloadItem>()
        for (item in downloadList.game.orEmpty()) {
            if (getVitrinAppApkFile(item.title!!).exists()) {
                games.add(item)
            }
        }
        downloadList.game = games
        adapter.loadData(games)
    }

    /**
     * Keeps every video with no file check; the click listener then opens the detail screen for a
     * video with no local .mp4.
     */
    private fun loadVideos(downloadList: ProductGroup) {
        val videos = ArrayList<DownloadItem>()
        for (item in downloadList.video.orEmpty()) {
            videos.add(item)
        }
        downloadList.video = videos
        adapter.loadData(videos)

    }

    /**
     * Converts each product to a Song through MusicCoverLoader and drops those it returns null
     * for; the music list is not written back, so updateEmptyState tests the unconverted count.
     */
    private fun loadMusic(downloadList: ProductGroup) {
        val songs = ArrayList<Song>()
        val loader = MusicCoverLoader(requireContext())
        for (item in downloadList.music.orEmpty()) {
            val song = loader.toSong(item)
            if (song != null) {
                songs.add(song)
            }
        }
        adapter.loadData(songs)
        imvPlayPause.setOnClickListener(this)
    }


    private fun restoreState(savedState: Bundle?) {
        if (savedState != null) {
            // The saved player state is read but not applied.
            var restoredWindow = savedState.getInt(keyResumeWindow)
            var restoredPosition = savedState.getLong(keyResumePosition)
            var restoredFullscreen = savedState.getBoolean(keyPlayerFullscreen)
        }
    }

    /**
     * Runs after each page: isLoading is set true when this page's list for the current kind is
     * empty and false otherwise, and any type outside the four kinds counts as empty. A null music
     * list throws at !!, which onResponse's catch handles.
     */
    private fun updateEmptyState(downloadList: ProductGroup) {
        val isEmpty = when (type) {
            VitrinType.vitrin_game.value -> downloadList.game!!.size == 0
            VitrinType.vitrin_video.value -> downloadList.video!!.size == 0
            VitrinType.vitrin_book.value -> downloadList.book!!.size == 0
            VitrinType.vitrin_music.value -> downloadList.music!!.size == 0
            else -> true
        }
        endlessScroll.isLoading = isEmpty
    }

    /**
     * Both branches wait for the storage permission: a track whose .mp3 is on disk plays from the
     * list, otherwise its id is stored in DataLoader and MusicPlayerActivity opens.
     */
    private fun playMusic(position: Int) {
        requireActivity().checkStoragePermission {
            if (getMusicFile((adapter.getData(position) as Song).title, ".mp3").exists()) {
                seekTo(position)
            } else {
                DataLoader.getInstance().musicDetail.id =
                    (adapter.getData(position) as Song).id
                startActivity(Intent(MApp.app, MusicPlayerActivity::class.java))

            }
        }
    }


    override fun getLayoutId2(): Int {
        return LayoutIds.downloadList
    }

    /**
     * Order matters: type must be read before setupList registers the row layout, and setupList
     * must set the layout manager before setupPagination reads it. The shared downloads list in
     * DataLoader is cleared on every view creation.
     */
    override fun onInitView(savedState: Bundle?) {
        readArguments()
        DataLoader.getInstance().downloads.clear()
        imvBackground.setBackgroundResource(DrawableIds.listBackground)
        restoreState(savedState);

        setupList()
        setupPagination()
    }

    override fun onVisibilityChanged(becameVisibleForFirstTime: Boolean) {
        super.onVisibilityChanged(becameVisibleForFirstTime)
        // The first request waits until the fragment is first visible, not until its view is
        // created.
        if (becameVisibleForFirstTime) {
            Utils.show(true, pv_download_loading)
            loadDownloads()

        }
    }

    override fun release() {
        // Called by the media player; the icon returns to play.
        imvPlayPause.setImageResource(DrawableIds.playIcon)
    }

    override fun onPlaybackEnded() {
        Utils.show(false, ll_seekbar)
    }

    /**
     * The media object is cast to Song, matching the list handed over in startMediaService, and
     * the icon switches to pause.
     */
    override fun onTimelineChanged(media: Any, reason: Int) {
        imvPlayPause.setImageResource(DrawableIds.pauseIcon)
        showNowPlaying(media as Song)
    }

    override fun getPlayerView(): PlayerView? {
        return playerView
    }

    /**
     * Requests the page held in endlessScroll.currentPage for the current type; the answer arrives
     * in onResponse or onFailure on this fragment.
     */
    private fun loadDownloads() {
        ApiClient.getApiService().getDownloaded(
            type,
            endlessScroll.currentPage
        ).enqueue(this)
    }

    override fun onClick(v: View?) {
        when (v) {

            // The strip's icon only stops the player; playback starts again through a row tap.
            imvPlayPause -> {

                mediaPlayer?.stop()

            }
        }
    }

    /**
     * Clears the shared downloads list and unbinds the service connector when the fragment itself
     * is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        DataLoader.getInstance().downloads.clear()

        unbindMediaService()
    }

    override fun onDestroyView() {
        super.onDestroyView()

        DataLoader.getInstance().downloads.clear()
        mediaPlayer?.play()

    }


    /**
     * Delivered on the main thread while registered; showLoading shows the spinner and, once music
     * has been shown, unbinds the service.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: ResponseData) {
        when {
            event.message.orEmpty().contains(EventKeys.instance.showLoading) -> {
                Utils.show(true, pv_download_loading)
                if (titleShown) {
                    unbindMediaService()
                }
            }
            // Reloads the list from the first page in place of the shown rows.
            event.message.orEmpty().contains(EventKeys.instance.hideLoading) -> {
                Utils.show(true, pv_download_loading)
                adapter.removeAllData()
                endlessScroll.reset()
                loadDownloads()

            }

        }
    }

    override fun onFailure(
        call: Call<JsonObject>,
        t: Throwable
    ) {
        // Example: loading page 3 fails, so currentPage goes back to 2 and the next scroll
        // requests page 3 again.
        Utils.show(false, pv_download_loading)
        Utils.show(false, pvPagination)
        // A failed later page gives back its number so the next scroll asks for it again.
        if (endlessScroll.isLoading && endlessScroll.currentPage > 1) endlessScroll.currentPage--
        endlessScroll.isLoading = false
        Utils.showMessage(
            requireContext(),
            getString(StringIds.server_error),
            "",
            getString(StringIds.ok)
        )
    }

    /**
     * Status 1 from parseCheck means success: the data part is parsed into ProductGroup, shown,
     * then used to set the loading flag.
     */
    override fun onResponse(
        call: Call<JsonObject>,
        response: Response<JsonObject>
    ) {
        // Drops the answer when the fragment is not visible, leaving its views untouched.
        if (!isVisible) return


        Utils.show(false, pvPagination)
        if (response.isSuccessful) {
            try {
                if (response.body() == null) return
                if (parseCheck(response.body()!!).status == 1) {
                    val downloadList = ExpensiveObject.mGson.fromJson(
                        getData(response.body()!!),
                        ProductGroup::class.java
                    )
                    showDownloadList(downloadList)
                    updateEmptyState(downloadList)
                } else {
                    // A server error message is shown only while isLoading is false.
                    if (!endlessScroll.isLoading) {
                        val message = getErrors(response.body()!!).message.toString()
                        Utils.showMessage(requireActivity(), message, "", getString(StringIds.ok))
                    }
                }
                Utils.show(false, pv_download_loading)
            } catch (e: Exception) {
                // Parse errors and the exception updateEmptyState can raise end here: the spinner
                // hides and isLoading is cleared so scrolling can request again.
                e.printStackTrace()
                Utils.show(false, pv_download_loading)
                endlessScroll.isLoading = false
            }
        }

    }


    private fun openEpubReader(file: File) {
        requireActivity().checkStoragePermission {
            // Started from the application context, which needs FLAG_ACTIVITY_NEW_TASK to launch
            // an activity.
            val intent = Intent(MApp.app, EpubReaderActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            MApp.app.startActivity(intent)
        }
    }

    override fun onResume() {
        super.onResume()
        // EventBus refuses a second registration of the same subscriber, so any earlier one is
        // dropped before registering.
        if (EventBus.getDefault().isRegistered(this)) {

            EventBus.getDefault().unregister(this)

        }
        // Listens while shown: the hideLoading a delete posts reloads the list (onEvent).
        EventBus.getDefault().register(this)
    }

    override fun onPause() {
        super.onPause()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Stores the kind under "key_id", the argument readArguments reads back in onInitView.
     */
    companion object Factory {
        fun newInstance(type: String): DownloadListFragment {
            val args = Bundle()
            args.putString("key_id", type)
            val f: DownloadListFragment = DownloadListFragment()
            f.arguments = args
            return f
        }
    }
}
