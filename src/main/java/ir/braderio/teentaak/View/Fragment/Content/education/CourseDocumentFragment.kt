/*
 * Lists a course's document topics in a one-column list and downloads or opens the file behind
 * each one. The course comes from the parent fragment in onAttach and fills the list in
 * onInitView, so attaching must come before the view is set up. Download requests arrive as
 * ResponseData events on EventBus, received only between onResume and onPause. onEvent takes the
 * extension from the document URL, then either opens the file already on disk or starts a
 * PRDownloader download into AppConfig.booksDir. The download writes its progress into the row's
 * TextView and, once complete, opens the file as a PDF or an EPUB.
 */
package ir.braderio.teentaak.View.Fragment.Content.education

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import app.main.AppConfig
import app.main.R
import app.settings.EventKeys
import app.settings.MainViewHolder
import app.settings.getBookFile
import com.downloader.Error
import com.downloader.OnCancelListener
import com.downloader.OnDownloadListener
import com.downloader.OnPauseListener
import com.downloader.OnProgressListener
import com.downloader.OnStartOrResumeListener
import com.downloader.PRDownloader
import com.downloader.Progress
import com.google.gson.JsonElement
import com.google.gson.JsonParser
import ir.braderio.teentaak.Controller.Adapter.Education.DocumentTopicAdapter
import ir.braderio.teentaak.Controller.Core.BaseFragment
import ir.braderio.teentaak.Controller.Core.DataLoader
import ir.braderio.teentaak.Controller.Extention.checkStoragePermission
import ir.braderio.teentaak.Controller.Extention.extensionOf
import ir.braderio.teentaak.Controller.MApp
import ir.braderio.teentaak.Model.DocumentFile
import ir.braderio.teentaak.Model.ResponseData
import ir.braderio.teentaak.View.Activity.Vitrin.EpubReaderActivity
import ir.braderio.teentaak.View.Fragment.Content.education.CourseProvider as IDataCourseProvider
import ir.norsabex.lib.PDF.PDFView
import ir.norsabex.lib.Utils
import ir.norsabex.lib.View.MoreView.MoreAdapter
import ir.norsabex.lib.View.MoreView.link.RegisterItem
import ir.norsabex.lib.View.RtlGrid
import java.io.File
import kotlinx.android.synthetic.main.fragment_course_document.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class CourseDocumentFragment : BaseFragment() {


    /**
     * Assigned in onAttach. setupRecycler and onEvent both read it and both require getCourse() to
     * be non-null.
     */
    private lateinit var courseDataProvider: IDataCourseProvider

    /**
     * A field of the fragment, so it survives view re-creation; setupRecycler registers and
     * reloads it each time a view is built.
     */
    private val adapter = MoreAdapter()
    private var fileExtension:String = ".pdf"


    companion object {
        /**
         * The arguments bundle stays empty, because the course comes from the parent fragment and
         * not from arguments.
         */
        fun newInstance() = CourseDocumentFragment().apply {
            arguments = Bundle().apply {
            }
        }
    }


    override fun getLayoutId2() = R.layout.fragment_course_document

    override fun onInitView(view: Bundle?) {
        readArguments()
        setupRecycler()
    }

    private fun readArguments() {
        arguments?.let {
        }
    }



    private fun setupRecycler() {
        rc_course_document.adapter=adapter
        rc_course_document.layoutManager = RtlGrid(requireContext(), RecyclerView.VERTICAL, 1, false)

        // Binds item_document_topic rows to DocumentTopicAdapter holders.
        adapter.register(
            RegisterItem(
                R.layout.item_document_topic,
                DocumentTopicAdapter::class.java
            )
        )

        adapter.startAnimPosition(1)
        // Clearing comes before loading so that rebuilding the view does not append the topics a
        // second time.
        adapter.removeAllData()

        // Throws if the course or its topic list is null.
        var data = courseDataProvider.getCourse()!!.topics!!
        adapter.loadData(data)
        adapter.attachTo(rc_course_document)

    }


    /**
     * Runs only after the storage permission check passes. A blank URL shows a "file not found"
     * message and rebinds the rows instead of downloading.
     */
    fun requestDownload(context: Context, courseFile: DocumentFile, textFile: TextView) {
        checkStoragePermission(requireContext()) {
            if (courseFile.pdf.isNullOrEmpty()) {
                Utils.showMessage(context, context.getString(R.string.file_not_found), "", context.getString(R.string.ok))
                adapter.notifyDataSetChanged()

            } else {
                downloadFile(context, courseFile, textFile)
            }
        }
    }

    private fun downloadFile(context: Context, courseFile: DocumentFile, textFile: TextView) {
        val fileExtension = this.fileExtension
        try {

            DataLoader.instance.refresh()

            textFile.text = getString(R.string.queue_download)
            // Spaces in the URL are sent as %20. The file name is title, then id, then extension:
            // title "Algebra", id 12 and ".pdf" give "Algebra12.pdf".
            val downloader = PRDownloader.download(
                courseFile.pdf!!.replace(" ", "%20") ,
                AppConfig.booksDir,
                courseFile.title + courseFile.id + fileExtension
            ).build()
                .setOnStartOrResumeListener(StartListener)
                .setOnPauseListener(PauseListener)
                .setOnCancelListener(CancelListener)
                .setOnProgressListener(ProgressListener(textFile))

            downloader.start(object : OnDownloadListener {
                override fun onDownloadComplete() {
                    try {


                    textFile.text = context.getString(R.string.file_downloaded)

                    // Rebuilds the path through getBookFile from the same name and extension used
                    // to start the download.
                    val file = File(getBookFile(courseFile.title + courseFile.id, fileExtension).toString())
                        val extension = file.extensionOf()
                    // Only ".pdf" and ".epub" open a viewer. Any other extension just reports that
                    // the download finished.
                    if (extension == ".pdf") {
                        openPdfWithPermission(context, file, courseFile.title.toString())
                    } else if (extension == ".epub") {
                        openEpubWithPermission(file)
                    } else {
                        Utils.showMessage(
                                requireContext(),
                                getString(R.string.download_completed),
                                "",
                                getString(R.string.ok)
                            )
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                override fun onError(error: Error?) {
                   Log.e(
                        "PRDownloader",
                        "isConnectionError: ${error?.isConnectionError}, isServerError: ${error?.isServerError}" +
                                "\n" +
                                "connectionException: ${error?.connectionException}, headerFields: ${error?.headerFields}" +
                                "\n" +
                                "serverErrorMessage: ${error?.serverErrorMessage}, responseCode: ${error?.responseCode}"
                    )
                    adapter.notifyDataSetChanged()

                    try {
                        // Expects a JSON body of the form errors.message. A missing or non-JSON
                        // body throws here and goes to the catch below.
                        val jsonElement: JsonElement = JsonParser().parse(error?.serverErrorMessage)
                        val errorMessage =
                            jsonElement.asJsonObject.getAsJsonObject("errors").get("message")
                                .asString

                        when {
                            // The parsed message is shown only for server errors. Other errors
                            // that parse are only logged.
                            error != null && error.isServerError -> {
                                Utils.showMessage(requireContext(), errorMessage, "", getString(R.string.ok))
                            }
                        }
                    } catch (e:Exception){
                        e.printStackTrace()
                        // Reports a connection error only while the fragment is still added, since
                        // requireContext() needs a host.
                        if (error != null && error.isConnectionError && isAdded) {
                            Utils.showMessage(requireContext(),getString(R.string.connection_error_message),"",getString(R.string.ok))
                        }
                    }


                }
            })


        }catch (e:Exception){
            e.printStackTrace()
        }

    }


    /**
     * StartListener, PauseListener and CancelListener are singletons shared by every download and
     * only log. Only ProgressListener is tied to a row.
     */
    object StartListener : OnStartOrResumeListener {
        override fun onStartOrResume() {
            try {
                Log.e("PRDownloader", "onStartOrResume")
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    object PauseListener : OnPauseListener {
        override fun onPause() {
            Log.e("PRDownloader", "onPause")
        }
    }

    object CancelListener : OnCancelListener {
        override fun onCancel() {
           Log.e("PRDownloader", "onCancel")
        }
    }

    /**
     * One instance per download, bound to the TextView of the row that started it.
     */
    class ProgressListener(private val view: TextView) :
        OnProgressListener {

        override fun onProgress(progress: Progress?) {
            try {
                // Integer division: 512000 of 2048000 bytes gives 25, shown as "%25". A null
                // progress or a zero total throws, is caught, and leaves the label as it was.
                val percent =
                    (progress!!.currentBytes * 100 / progress.totalBytes)
                view.text = "%$percent"
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    private fun openEpubWithPermission(file: File) {

        // The file is handed to the reader through the shared MainViewHolder.cacheFile, set before
        // the permission check.
        MainViewHolder.cacheFile = file
        checkStoragePermission(requireActivity()) {
            val intent =
                Intent(MApp.app, EpubReaderActivity::class.java)
            // Required because the activity is started from the application context, not from an
            // activity.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            MApp.app.startActivity(intent)


        }
    }


    private fun openPdfWithPermission(context: Context, file: File, fileName: String) {
        checkStoragePermission(requireActivity()) {
            // The context must be an AppCompatActivity. Callers pass requireContext(), which is
            // the host activity.
            PDFView.with(context as AppCompatActivity)
                .fromfilepath(file.toString())
                .fromfileName(fileName)
                .swipeHorizontal(true).start()
        }

    }



    /**
     * Delivered on the main thread because the handler reads and changes row views and shows
     * dialogs.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(e: ResponseData) {

            // A null message becomes empty, which fails the prefix check and so ignores the event.
            val message = e.message.orEmpty()
        val courseFile = e.courseFile
        val textFile = e.textFile



                if (message.startsWith(EventKeys.fileDownload)) {
                    // Users not registered in the course get a message instead of a download; a
                    // null registered flag throws.
                    if (courseDataProvider.getCourse()!!.registered!!) {
                        // The extension is taken from the document URL and stored before any
                        // download starts. downloadFile copies this field when it starts and builds
                        // the file name from the copy, as its completion handler does, so it must
                        // be set first; a later tap does not change a running download's copy.
                        fileExtension=courseFile!!.pdf.toString().extensionOf()
                        // The row's label acts as its state. The "downloaded" text, which the row
                        // shows for a file on disk and a finished download sets, means the file is
                        // on disk. The "download file" text means it is not. Any other label, such as queued or a percentage, ignores the
                        // tap.
                        if (textFile!!.text == getString(R.string.file_downloaded)) {

                          // The same name scheme that downloadFile uses locates the stored copy.
                          val file = File(getBookFile(courseFile.title + courseFile.id, fileExtension).toString())
                            if (fileExtension == ".pdf") {
                                openPdfWithPermission(
                                    requireContext(),
                                    file,
                                    courseFile.title.toString()
                                )
                            } else if (fileExtension == ".epub") {
                                openEpubWithPermission(file)
                            }
                        } else if (textFile.text == getString(R.string.download_file)) {
                            requestDownload(requireContext(), courseFile, textFile)

                        }


                    } else {
                        Utils.showMessage(requireContext(), getString(R.string.msg_not_register_in_course), "", getString(R.string.ok))
                    }
                }


    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The fragment must be the child of a fragment implementing CourseProvider, or this cast
        // throws.
        courseDataProvider = (parentFragment as IDataCourseProvider)
    }

    override fun onPause() {
        super.onPause()
        // Unregistering here pairs with registering in onResume. This keeps a single registration
        // per resume, since EventBus rejects registering the same subscriber twice.
        EventBus.getDefault().unregister(this)


    }

    override fun onResume() {
        super.onResume()

        EventBus.getDefault().register(this)

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


}
