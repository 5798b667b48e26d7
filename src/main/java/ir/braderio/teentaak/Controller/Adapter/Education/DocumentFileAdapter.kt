/*
 * Shows one downloadable course document as a list row, and downloads and opens it. bindData
 * stores the bound DocumentFile and its extension in fields. It marks the row as downloaded when a
 * file built from title, id and extension already exists, and on tap posts a fileDownload event
 * carrying the document and the status label. CheckPermissionCallback's onFinish calls
 * downloadDocument, which fetches the file with PRDownloader into AppConfig.booksDir and then
 * hands it to openPdf or openEpub, each of which asks for storage permission first. Download
 * callbacks compare a captured document with the field, so a recycled row is not overwritten.
 */
package ir.braderio.teentaak.Controller.Adapter.Education

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import app.main.AppConfig
import app.main.R.style as StyleIds
import app.main.DrawableIds
import app.main.StringIds
import app.main.ViewIds
import app.settings.EventKeys
import app.settings.MainViewHolder
import app.settings.getBookFile
import com.downloader.DownloadRequest
import com.downloader.OnCancelListener
import com.downloader.OnDownloadListener
import com.downloader.OnPauseListener
import com.downloader.OnProgressListener
import com.downloader.OnStartOrResumeListener
import com.downloader.PRDownloader
import com.downloader.Progress
import ir.braderio.teentaak.Controller.Core.DataLoader
import ir.braderio.teentaak.Controller.Extention.extensionOf
import ir.braderio.teentaak.Controller.Extention.fileExtension
import ir.braderio.teentaak.Controller.MApp
import ir.braderio.teentaak.Model.DocumentFile
import ir.braderio.teentaak.Model.ResponseData
import ir.braderio.teentaak.View.Activity.Vitrin.EpubReaderActivity
import ir.norsabex.lib.PDF.PDFView
import ir.norsabex.lib.Permission.MPermission
import ir.norsabex.lib.Permission.PermissionCallback
import ir.norsabex.lib.Permission.PermissionItem
import ir.norsabex.lib.Utils
import ir.norsabex.lib.View.MTextView
import ir.norsabex.lib.View.MoreView.MoreViewHolder
import org.greenrobot.eventbus.EventBus
import java.io.File

/**
 * Row holder whose document and extension fields are replaced on every bind, so work that outlives
 * a bind must check them by identity.
 */
class DocumentFileAdapter(containerView: View) : MoreViewHolder<DocumentFile>(containerView) {
    private var document = DocumentFile()
    /**
     * Extension taken from the bound document's pdf URL by extensionOf. It is part of the local
     * file name, both for the existence check and for the download target.
     */
    private var extension: String = ".pdf"
    override fun bindData(data: DocumentFile, payloads: List<Any>) {
        document = data
        containerView.findViewById<MTextView>(ViewIds.tv_file_title).text = data.title
        // toString turns a null pdf into the text "null" before the extension is taken, so a null
        // URL does not throw here.
        extension = document.pdf.toString().extensionOf()


        // The file name joins title and id with no separator, e.g. title "Math" and id 7 give
        // "Math7". The same pieces are passed to PRDownloader and to getBookFile in
        // onDownloadComplete.
        if (getBookFile(document.title+document.id, extension).exists()) {
            containerView.findViewById<MTextView>(ViewIds.tv_file_download).text =
                containerView.context.getString(StringIds.file_downloaded)
            containerView.findViewById<MTextView>(ViewIds.tv_file_download)
                .setBackgroundResource(DrawableIds.bg_file_downloaded)
            containerView.findViewById<AppCompatImageView>(ViewIds.iv_file_download)
                .setImageResource(DrawableIds.ic_file_downloaded)
        } else {
            containerView.findViewById<MTextView>(ViewIds.tv_file_download).text =
                containerView.context.getString(StringIds.download_file)
            containerView.findViewById<MTextView>(ViewIds.tv_file_download)
                .setBackgroundResource(DrawableIds.bg_file_download)
            containerView.findViewById<AppCompatImageView>(ViewIds.iv_file_download)
                .setImageResource(DrawableIds.ic_file_download)
        }

        // A tap switches to the downloaded background and icon at once, before anything is
        // fetched. The label text is left unchanged, and the label view travels in the event so a
        // receiver can update it.
        containerView.findViewById<LinearLayout>(ViewIds.ll_file).setOnClickListener {
            containerView.findViewById<MTextView>(ViewIds.tv_file_download)
                .setBackgroundResource(DrawableIds.bg_file_downloaded)
            containerView.findViewById<AppCompatImageView>(ViewIds.iv_file_download)
                .setImageResource(DrawableIds.ic_file_downloaded)

            // Posted on the default EventBus, so only subscribers registered for ResponseData
            // receive it. This holder starts no download by itself on tap.
            EventBus.getDefault().post(
                ResponseData(EventKeys.instance.fileDownload, document, containerView.findViewById<MTextView>(ViewIds.tv_file_download)
                )
            )
        }
    }

    /**
     * Nested, not inner, so it takes the holder explicitly. Declared inside the class, it can
     * still read the private document field and call the private downloadDocument.
     */
    class CheckPermissionCallback(val adapter: DocumentFileAdapter, val context: Context) :
        PermissionCallback {
        override fun onClose() {
        }

        /**
         * An empty or null pdf URL gives a file-not-found message instead of a download. onClose,
         * onDeny and onGuarantee are empty, so only this method acts.
         */
        override fun onFinish() {
            if (adapter.document.pdf.isNullOrEmpty()) {
                Utils.showMessage(context, context.getString(StringIds.file_not_found), "", context.getString(StringIds.ok))

            } else {

                adapter.downloadDocument(context)
            }
        }

        override fun onDeny(permission: String, position: Int) {

        }

        override fun onGuarantee(permission: String, position: Int) {
        }

    }

    /**
     * doc and docExt snapshot the fields because the holder may be rebound to another document
     * before the callbacks fire. The outer catch silently drops any exception thrown while
     * building or starting the request.
     */
    private fun downloadDocument(context: Context) {
        val doc = document
        val docExt = extension
        try {

            DataLoader.instance.get().reload()


            val downloadRequest: DownloadRequest =
                PRDownloader.download(document.pdf, AppConfig.booksDir, document.title + document.id + extension)
                    .build()
            // The start, pause and cancel listeners are empty, so only progress, completion and
            // error change the row.
            downloadRequest.setOnStartOrResumeListener(object : OnStartOrResumeListener {
                override fun onStartOrResume() {

                }
            })
            downloadRequest.setOnPauseListener(object : OnPauseListener {
                override fun onPause() {}
            })
            downloadRequest.setOnCancelListener(object : OnCancelListener {
                override fun onCancel() {
                }
            })
            downloadRequest.setOnProgressListener(object : OnProgressListener {
                @SuppressLint("SetTextI18n")
                override fun onProgress(progress: Progress?) {
                    // The division is on longs and truncates, e.g. 50 of 120 gives 41. A
                    // totalBytes of 0 throws ArithmeticException, which this catch also swallows.
                    try {
                        // Percentage of currentBytes in totalBytes, e.g. 30 of 120 give 25, shown
                        // as "%25". A null progress throws, and the catch leaves the previous label
                        // text.
                        val p = progress!!.currentBytes * 100 / progress.totalBytes
                        if (document === doc)
                            containerView.findViewById<MTextView>(ViewIds.tv_file_download).text = "%$p"
                    } catch (e: Exception) {
                    }
                }
            })

            downloadRequest.start(object : OnDownloadListener {
                override fun onDownloadComplete() {
                    try {
                        // Updates the row only while it still shows the document that started this
                        // download.
                        if (document === doc) {
                            containerView.findViewById<MTextView>(ViewIds.tv_file_download).text =
                                context.getString(StringIds.file_downloaded)
                            containerView.findViewById<MTextView>(ViewIds.tv_file_download)
                                .setBackgroundResource(DrawableIds.bg_file_downloaded)
                            containerView.findViewById<AppCompatImageView>(ViewIds.iv_file_download)
                                .setImageResource(DrawableIds.ic_file_downloaded)
                        }

                        // The path is rebuilt from the snapshot doc and docExt, not the fields, so
                        // the file opened is the one just downloaded even if the row now shows
                        // another document.
                        val file: File =
                            File(getBookFile(doc.title+doc.id, docExt).toString())

                        val ext=file.fileExtension()

                        // Only .pdf and .epub are opened, and any other extension leaves the file
                        // unopened. Exceptions from opening are printed, not shown to the user.
                        if(ext==".pdf"){
                            openPdf(context,file)
                        }else if(ext==".epub"){
                            openEpub(context,file)
                        }

                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                // The button reverts to the download look only if the row is still bound to the
                // same document, but the server error message is shown in every case.
                override fun onError(error: com.downloader.Error?) {
                    if (document === doc) {
                        containerView.findViewById<MTextView>(ViewIds.tv_file_download).text =
                            context.getString(StringIds.download_file)
                        containerView.findViewById<MTextView>(ViewIds.tv_file_download)
                            .setBackgroundResource(DrawableIds.bg_file_download)
                        containerView.findViewById<AppCompatImageView>(ViewIds.iv_file_download)
                            .setImageResource(DrawableIds.ic_file_download)
                    }
                    Utils.showMessage(context, context.getString(StringIds.server_error), "", context.getString(StringIds.ok))
                }
            })
        } catch (e: Exception) {
        }
    }

    /**
     * The Intent built in onFinish carries no extras. The file is passed on only by setting
     * MainViewHolder.cacheFile here, before the permission dialog.
     */
    private fun openEpub(context: Context, file: File) {
        MainViewHolder.cacheFile=file
        MPermission.create(context).title(
            context.getString(StringIds.permission_title))
            .permissions(
                arrayListOf(
                    PermissionItem(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        context.getString(StringIds.storage_permission),
                        DrawableIds.ic_storage
                    )
                )
            )
            .msg(context.getString(StringIds.permission_message))

            .animStyle(StyleIds.permission_anim)
            .checkMutiPermission(object : PermissionCallback {
                override fun onClose() {}

                override fun onFinish() {
                    // The activity is started from the application object rather than an activity.
                    // Android requires FLAG_ACTIVITY_NEW_TASK for such a start.
                    val i = Intent(MApp.app, EpubReaderActivity::class.java)
                    i.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    MApp.app.startActivity(i)
                }

                override fun onDeny(permission: String, position: Int) {}

                override fun onGuarantee(permission: String, position: Int) {}

            })

    }

    /**
     * After the permission flow, onFinish casts the context to AppCompatActivity for PDFView, so
     * this needs an activity context.
     */
    private fun openPdf(context: Context, file: File) {
        MPermission.create(context).title(
            context.getString(StringIds.permission_title))
            .permissions(
                arrayListOf(
                    PermissionItem(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        context.getString(StringIds.storage_permission),
                        DrawableIds.ic_storage
                    )
                )
            )
            .msg(context.getString(StringIds.permission_message))
            .animStyle(StyleIds.permission_anim)
            .checkMutiPermission(object : PermissionCallback {
                override fun onClose() {}

                override fun onFinish() {
                    PDFView.with(context as AppCompatActivity).fromfilepath(
                        file.toString()
                    ).fromfileName(document.title).swipeHorizontal(true).start()
                }

                override fun onDeny(permission: String, position: Int) {}

                override fun onGuarantee(permission: String, position: Int) {}

            })

    }

}
