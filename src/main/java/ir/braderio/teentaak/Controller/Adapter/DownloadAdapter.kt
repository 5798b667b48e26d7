/*
 * Binds a Product to one of four list-item layouts chosen by its vitrine type (game, book, video
 * or music) and wires the item's taps. Tapping a game runs the app if its namespace is installed,
 * installs a local APK after a storage permission prompt if that file exists, or otherwise starts
 * a download and opens GameDetailActivity. The remove icons on game, book and video items open a
 * confirmation BottomDialog, and confirming calls downloadGame, downloadBook or downloadVideo.
 * Each of those brackets a multipart request with show-loading and hide-loading EventBus posts,
 * then deletes the matching local file when the response status is 1 or shows the server's error
 * message.
 */
package ir.braderio.teentaak.Controller.Adapter

import android.Manifest
import android.content.Intent
import android.os.Build
import android.view.View
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat

import com.google.gson.JsonObject

import ir.braderio.teentaak.Controller.Core.DataLoader
import ir.braderio.teentaak.Controller.Extention.getErrors
import ir.braderio.teentaak.Controller.Extention.loadImage
import ir.braderio.teentaak.Controller.Extention.parseCheck
import ir.braderio.teentaak.Controller.Http.ApiProvider
import ir.braderio.teentaak.Controller.MApp
import ir.braderio.teentaak.Model.ResponseData
import ir.braderio.teentaak.Model.catalog.Product
import ir.braderio.teentaak.View.Activity.Vitrin.GameDetailActivity
import ir.norsabex.lib.Permission.MPermission
import ir.norsabex.lib.Permission.PermissionCallback
import ir.norsabex.lib.Permission.PermissionItem
import ir.norsabex.lib.Utils
import ir.norsabex.lib.View.BottomDialog
import ir.norsabex.lib.View.MTextView
import ir.norsabex.lib.View.MTextViewBold
import ir.norsabex.lib.View.MoreView.MoreViewHolder

import java.util.ArrayList

import app.main.R.style as StyleIds
import app.main.ColorRes
import app.main.DrawableIds
import app.main.StringIds
import app.main.ViewIds
import app.model.types.VitrinType
import app.settings.EventKeys
import app.settings.getBookFile
import app.settings.getVideoFile
import app.settings.getVitrinAppApkFile as getVitrinAppFolderPath

import okhttp3.MultipartBody
import okhttp3.RequestBody

import org.greenrobot.eventbus.EventBus

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The holder keeps no state of its own, so every bind rebuilds text, images and listeners from the
 * Product passed in.
 */
class DownloadAdapter(containerView: View) : MoreViewHolder<Product>(containerView) {
    /**
     * Compares data.vitrine against the four VitrinType values in turn; a product whose vitrine
     * matches none of them leaves the recycled view as it was. Each branch dereferences thumbnail
     * with !!, so a product without a thumbnail throws here.
     */
    override fun bindData(data: Product, payloads: List<Any>) {
        if (data.vitrine == VitrinType.vitrin_game.value) {
            containerView.findViewById<AppCompatImageView>(ViewIds.imv_media_game_more).loadImage(
                containerView.context,
                data.thumbnail!!,
                containerView.findViewById(ViewIds.pv_loading_pic_game_more)
            )

            containerView.findViewById<MTextViewBold>(ViewIds.tv_media_game_more_name).text = data.title
            // Games never show a price; only the book branch fills in a price field.
            Utils.show(false, containerView.findViewById(ViewIds.tv_media_game_more_price))
            containerView.findViewById<LinearLayout>(ViewIds.ll_game_more).setOnClickListener {
                // This check runs at tap time, not at bind time, so an app installed after binding
                // is still detected.
                if (Utils.appInstalledOrNot(containerView.context, data.namespace!!)) {
                    Utils.runApp(containerView.context, data.namespace!!)
                } else {
                    // The file is looked up by title, so two products with the same title resolve
                    // to the same file, and the title must not be null or !! throws.
                    if (getVitrinAppFolderPath(data.title!!).exists()) {
                        // The prompt asks for a single permission, WRITE_EXTERNAL_STORAGE, with
                        // its own label and icon.
                        val permission: MutableList<PermissionItem> = ArrayList()
                        permission.add(
                            PermissionItem(
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                containerView.context.getString(StringIds.storage_permission),
                                DrawableIds.ic_storage
                            )
                        )
                        // Installation starts only from onFinish. Closing the prompt or denying
                        // the permission reaches empty callbacks, and the tap then has no further
                        // effect.
                        MPermission.create(containerView.context)
                            .title(containerView.context.getString(StringIds.permission_title))
                            .permissions(permission)
                            .msg(containerView.context.getString(StringIds.permission_message))
                            .animStyle(StyleIds.PermissionAnim)
                            .checkMutiPermission(object : PermissionCallback {
                                override fun onClose() {

                                }

                                override fun onFinish() {
                                    try {
                                        // Below API 24 the APK is passed by its path string
                                        // through installApk with the item's context. From API 24
                                        // on, installApkFromApp receives the application object
                                        // instead.
                                        if (Build.VERSION.SDK_INT < 24) {
                                            DataLoader.instance.installApk(
                                                getVitrinAppFolderPath(data.title!!).toString(),
                                                containerView.context ?: return
                                            )
                                        } else {
                                            DataLoader.instance.installApkFromApp(
                                                MApp.app,
                                                getVitrinAppFolderPath(data.title!!).toString()
                                            )
                                        }
                                    } catch (e: Exception) {
                                        // a failed install is silently ignored
                                    }
                                }

                                override fun onDeny(permission: String, position: Int) {

                                }

                                override fun onGuarantee(permission: String, position: Int) {

                                }

                            })
                    } else {
                        // Queues the download by product id and then opens the detail screen at
                        // once, without waiting for the download. The intent carries no extras, so
                        // the product is not passed to that screen through it.
                        DataLoader.instance.downloader.download(data.id)

                        val intent = Intent(MApp.app, GameDetailActivity::class.java)
                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK

                        containerView.context.startActivity(intent)
                    }
                }
            }
            // The remove icon is made visible on every game bind, since a recycled view may have
            // had it hidden.
            Utils.show(true, containerView.findViewById(ViewIds.imv_game_remove))
            containerView.findViewById<AppCompatImageView>(ViewIds.imv_game_remove)
                .setOnClickListener(DeleteGameClickListener(this, data))
        } else if (data.vitrine == VitrinType.vitrin_book.value) {
            containerView.findViewById<AppCompatImageView>(ViewIds.imv_media_book_more).loadImage(
                containerView.context,
                data.thumbnail!!,
                containerView.findViewById(ViewIds.pv_loading_pic_book_more)
            )
            containerView.findViewById<MTextViewBold>(ViewIds.tv_media_book_more_name).text = data.title
            // A null or zero price shows the free label. Any other value is shown as the number, a
            // space and the currency string; for example, 15000 becomes "15000 " followed by the
            // currency text.
            if (data.price != null && data.price != 0) {
                containerView.findViewById<MTextView>(ViewIds.tv_media_book_more_price).text =
                    data.price.toString() + " " + containerView.context.getString(StringIds.currency)
            } else {
                containerView.findViewById<MTextView>(ViewIds.tv_media_book_more_price).text =
                    containerView.context.getString(StringIds.free)
            }
            // The book row's tap is registered through the holder's inherited addOnClickListener
            // rather than a listener set here, unlike the game row.
            addOnClickListener(containerView.findViewById(ViewIds.ll_book_more))
            Utils.show(true, containerView.findViewById(ViewIds.imv_book_remove))
            containerView.findViewById<AppCompatImageView>(ViewIds.imv_book_remove)
                .setOnClickListener(DeleteBookClickListener(this, data))
        } else if (data.vitrine == VitrinType.vitrin_video.value) {
            containerView.findViewById<AppCompatImageView>(ViewIds.imv_media_video_more).loadImage(
                containerView.context,
                data.thumbnail!!,
                containerView.findViewById(ViewIds.pv_loading_pic_video_more)
            )
            containerView.findViewById<MTextViewBold>(ViewIds.tv_media_video_more_name).text = data.title
            addOnClickListener(containerView.findViewById(ViewIds.ll_video_more))
            Utils.show(true, containerView.findViewById(ViewIds.imv_video_remove))
            containerView.findViewById<AppCompatImageView>(ViewIds.imv_video_remove)
                .setOnClickListener(DeleteVideoClickListener(this, data))
        } else if (data.vitrine == VitrinType.vitrin_music.value) {
            containerView.findViewById<AppCompatImageView>(ViewIds.imv_download_music).loadImage(
                containerView.context,
                data.thumbnail!!,
                containerView.findViewById(ViewIds.pv_loading_download_music)
            )
            containerView.findViewById<MTextViewBold>(ViewIds.tv_download_music_name).text = data.title
            // Adds this row's play view to the shared pendingViews list on DataLoader.instance.
            // Nothing in this class removes it, so each bind of a music item adds another entry.
            DataLoader.instance.pendingViews.add(containerView.findViewById(ViewIds.imv_download_music_play))
            // Music items get no remove icon or delete dialog, unlike the other three types.
            addOnClickListener(containerView.findViewById(ViewIds.ll_download_music))
        }
    }


    /**
     * Holds the holder and the product so that the confirm callback can reach downloadGame with
     * this product's id and title.
     */
    private class DeleteGameClickListener(
        val adapter: DownloadAdapter,
        val data: Product
    ) : View.OnClickListener {
        override fun onClick(v: View?) {
            // The yes label sits on the negative button and no on the positive one, so onNegative
            // is the confirm path. Because autoDismiss is false, each callback must call dismiss
            // itself. Because the dialog is not cancelable, only the two buttons close it.
            BottomDialog.Builder(adapter.containerView.context)
                .setContent_2(adapter.containerView.context.getString(StringIds.delete_download))
                .setNegativeText(adapter.containerView.context.getString(StringIds.yes))
                .setPositiveText(adapter.containerView.context.getString(StringIds.no))
                .setNegativeTextColor(
                    ContextCompat.getColor(
                        adapter.containerView.context,
                        ColorRes.negativeText
                    )
                )
                .autoDismiss(false)
                .setCancelable_2(false)
                .onNegative(DeleteGameConfirmCallback(this))
                .onPositive(DeleteGameCancelCallback())
                .show()
        }
    }

    /**
     * The dialog is dismissed before the request starts. A null id or title on the product throws
     * at the !! before any request is sent.
     */
    private class DeleteGameConfirmCallback(private val listener: DeleteGameClickListener) :
        BottomDialog.ButtonCallback {
        override fun onClick(dialog: BottomDialog) {
            dialog.dismiss()
            listener.adapter.downloadGame(listener.data.id!!, listener.data.title!!)
        }
    }

    /**
     * Only closes the dialog; nothing is sent or deleted.
     */
    private class DeleteGameCancelCallback : BottomDialog.ButtonCallback {
        override fun onClick(dialog: BottomDialog) {
            dialog.dismiss()
        }
    }

    /**
     * Despite its name, this method sends the request and removes the local APK file on success;
     * it does not fetch anything to the device.
     */
    fun downloadGame(id: String, title: String) {
        EventBus.getDefault().post(ResponseData(EventKeys.instance.showLoading))

        // Both form parts are plain text: the product id and the fixed value "0".
        // downloadVitrinGame receives them in that order.
        val accessKey: RequestBody = RequestBody.create(MultipartBody.FORM, id)
        val accessKeyBody: RequestBody = RequestBody.create(MultipartBody.FORM, "0")

        val call: Call<JsonObject> =
            ApiProvider.ApiClient.apiService.downloadVitrinGame(accessKey, accessKeyBody)
        // Retrofit calls onResponse for any HTTP reply, including error codes, and calls onFailure
        // only when no reply arrives.
        call.enqueue(object : Callback<JsonObject?> {
            override fun onResponse(
                call: Call<JsonObject?>,
                response: Response<JsonObject?>
            ) {
                // Loading is hidden first, so the spinner ends on every reply, whether it
                // succeeded or not.
                EventBus.getDefault().post(ResponseData(EventKeys.instance.hideLoading))
                // A non-2xx reply or an empty body passes through silently, with no message and no
                // file change.
                if (response.isSuccessful && response.body() != null) {
                    val check = response.body()!!.parseCheck()
                    // Only status 1 counts as success. Any other value, such as 0, shows the
                    // body's error message in a dialog instead.
                    when (check.status) {
                        1 -> {
                            // The path is rebuilt from the same title used when installing, so it
                            // points at the file the game tap would install from.
                            if (getVitrinAppFolderPath(title).exists()) {
                                getVitrinAppFolderPath(title).delete()
                            }
                        }
                        else -> {
                            Utils.showMessage(
                                containerView.context,
                                response.body()!!.getErrors().message.toString(),
                                "",
                                containerView.context.getString(StringIds.ok)
                            )
                        }
                    }
                }
            }

            // Here the message is shown before loading is hidden, the reverse of the order in
            // onResponse. The local file is kept.
            override fun onFailure(call: Call<JsonObject?>, t: Throwable) {
                Utils.showMessage(
                    containerView.context,
                    containerView.context.getString(StringIds.server_error),
                    "",
                    containerView.context.getString(StringIds.ok)
                )
                EventBus.getDefault().post(ResponseData(EventKeys.instance.hideLoading))
            }
        })
    }

    /**
     * Mirrors the game listener, but its confirm path calls downloadBook.
     */
    private class DeleteBookClickListener(
        val adapter: DownloadAdapter,
        val data: Product
    ) : View.OnClickListener {
        override fun onClick(v: View?) {
            // The dialog is built exactly as in the game case: yes on the negative button, and no
            // on the positive.
            BottomDialog.Builder(adapter.containerView.context)
                .setContent_2(adapter.containerView.context.getString(StringIds.delete_download))
                .setNegativeText(adapter.containerView.context.getString(StringIds.yes))
                .setPositiveText(adapter.containerView.context.getString(StringIds.no))
                .setNegativeTextColor(
                    ContextCompat.getColor(
                        adapter.containerView.context,
                        ColorRes.negativeText
                    )
                )
                .autoDismiss(false)
                .setCancelable_2(false)
                .onNegative(DeleteBookConfirmCallback(this))
                .onPositive(DeleteBookCancelCallback())
                .show()
        }
    }

    /**
     * Dismisses the dialog, then calls downloadBook; a null id or title throws here.
     */
    private class DeleteBookConfirmCallback(private val listener: DeleteBookClickListener) :
        BottomDialog.ButtonCallback {
        override fun onClick(dialog: BottomDialog) {
            dialog.dismiss()
            listener.adapter.downloadBook(listener.data.id!!, listener.data.title!!)
        }
    }

    private class DeleteBookCancelCallback : BottomDialog.ButtonCallback {
        override fun onClick(dialog: BottomDialog) {
            dialog.dismiss()
        }
    }

    /**
     * Same request flow as downloadGame, sent through downloadVitrinBook, but on success it
     * targets the book file.
     */
    fun downloadBook(id: String, title: String) {
        EventBus.getDefault().post(ResponseData(EventKeys.instance.showLoading))

        // Form parts are the product id and "0", as in the other two request methods.
        val accessKey: RequestBody = RequestBody.create(MultipartBody.FORM, id)
        val accessKeyBody: RequestBody = RequestBody.create(MultipartBody.FORM, "0")

        val call: Call<JsonObject> =
            ApiProvider.ApiClient.apiService.downloadVitrinBook(accessKey, accessKeyBody)
        call.enqueue(object : Callback<JsonObject?> {
            override fun onResponse(
                call: Call<JsonObject?>,
                response: Response<JsonObject?>
            ) {
                // Loading is hidden before the reply is inspected, matching downloadGame.
                EventBus.getDefault().post(ResponseData(EventKeys.instance.hideLoading))
                if (response.isSuccessful && response.body() != null) {
                    val check = response.body()!!.parseCheck()
                    when (check.status) {
                        1 -> {
                            // The pdf file is checked first. If it exists, only the pdf is
                            // deleted; the epub is deleted only when no pdf is found. If both
                            // exist, the epub survives.
                            when {
                                getBookFile(title, ".pdf").exists() -> getBookFile(
                                    title,
                                    ".pdf"
                                ).delete()
                                getBookFile(title, ".epub").exists() -> getBookFile(
                                    title,
                                    ".epub"
                                ).delete()
                            }

                        }
                        else -> {
                            // Any status other than 1 shows the error message from the body and
                            // keeps the files.
                            Utils.showMessage(
                                containerView.context,
                                response.body()!!.getErrors().message.toString(),
                                "",
                                containerView.context.getString(StringIds.ok)
                            )
                        }
                    }
                }
            }

            // Network failure leaves the book files in place and shows the generic server error.
            override fun onFailure(call: Call<JsonObject?>, t: Throwable) {
                Utils.showMessage(
                    containerView.context,
                    containerView.context.getString(StringIds.server_error),
                    "",
                    containerView.context.getString(StringIds.ok)
                )
                EventBus.getDefault().post(ResponseData(EventKeys.instance.hideLoading))
            }
        })
    }

    /**
     * Mirrors the game and book listeners, but its confirm path calls downloadVideo.
     */
    private class DeleteVideoClickListener(
        val adapter: DownloadAdapter,
        val data: Product
    ) : View.OnClickListener {
        override fun onClick(v: View?) {
            // Same dialog layout: the yes label on the negative button, no on the positive, and
            // both must dismiss explicitly.
            BottomDialog.Builder(adapter.containerView.context)
                .setContent_2(adapter.containerView.context.getString(StringIds.delete_download))
                .setNegativeText(adapter.containerView.context.getString(StringIds.yes))
                .setPositiveText(adapter.containerView.context.getString(StringIds.no))
                .setNegativeTextColor(
                    ContextCompat.getColor(
                        adapter.containerView.context,
                        ColorRes.negativeText
                    )
                )
                .autoDismiss(false)
                .setCancelable_2(false)
                .onNegative(DeleteVideoConfirmCallback(this))
                .onPositive(DeleteVideoCancelCallback())
                .show()
        }
    }

    /**
     * Dismisses the dialog, then calls downloadVideo; a null id or title throws here.
     */
    private class DeleteVideoConfirmCallback(private val listener: DeleteVideoClickListener) :
        BottomDialog.ButtonCallback {
        override fun onClick(dialog: BottomDialog) {
            dialog.dismiss()
            listener.adapter.downloadVideo(listener.data.id!!, listener.data.title!!)
        }
    }

    /**
     * Only dismisses the dialog; the video file is kept.
     */
    private class DeleteVideoCancelCallback : BottomDialog.ButtonCallback {
        override fun onClick(dialog: BottomDialog) {
            dialog.dismiss()
        }
    }

    /**
     * Same request flow as the other two methods, sent through downloadVitrinVideo.
     */
    fun downloadVideo(id: String, title: String) {
        EventBus.getDefault().post(ResponseData(EventKeys.instance.showLoading))

        // Form parts are the product id and "0".
        val accessKey: RequestBody = RequestBody.create(MultipartBody.FORM, id)
        val accessKeyBody: RequestBody = RequestBody.create(MultipartBody.FORM, "0")

        val call: Call<JsonObject> =
            ApiProvider.ApiClient.apiService.downloadVitrinVideo(accessKey, accessKeyBody)
        call.enqueue(object : Callback<JsonObject?> {
            override fun onResponse(
                call: Call<JsonObject?>,
                response: Response<JsonObject?>
            ) {
                // The hide-loading event is posted before the status is checked, so it always
                // follows the earlier show-loading post.
                EventBus.getDefault().post(ResponseData(EventKeys.instance.hideLoading))
                if (response.isSuccessful && response.body() != null) {
                    val check = response.body()!!.parseCheck()
                    when (check.status) {
                        1 -> {
                            // Only the .mp4 extension is checked, so a video stored under any
                            // other extension stays on disk.
                            if (getVideoFile(title, ".mp4").exists()) {
                                getVideoFile(title, ".mp4").delete()
                            }
                        }
                        else -> {
                            // A non-1 status surfaces the body's error message and deletes
                            // nothing.
                            Utils.showMessage(
                                containerView.context,
                                response.body()!!.getErrors().message.toString(),
                                "",
                                containerView.context.getString(StringIds.ok)
                            )
                        }
                    }
                }
            }

            // Network failure shows the generic server error, then hides loading; the file is
            // untouched.
            override fun onFailure(call: Call<JsonObject?>, t: Throwable) {
                Utils.showMessage(
                    containerView.context,
                    containerView.context.getString(StringIds.server_error),
                    "",
                    containerView.context.getString(StringIds.ok)
                )
                EventBus.getDefault().post(ResponseData(EventKeys.instance.hideLoading))
            }
        })
    }

}
