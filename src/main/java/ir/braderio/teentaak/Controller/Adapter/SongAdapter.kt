/*
 * Binds one downloaded track row: it shows the title and cover art and lets the user delete the
 * track. The delete icon opens a confirmation dialog. Confirming sends the track id to the server,
 * and the local mp3 is deleted only after the server answers with status 1. While the request
 * runs, a loading indicator is shown and hidden through EventBus. Each bind also adds the cover
 * image view to DataLoader's shared musicImageViews list. It passes the play/pause button to
 * MoreViewHolder's addOnClickListener.
 */
package ir.braderio.teentaak.Controller.Adapter

import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import app.main.ColorRes
import app.main.DrawableIds
import app.main.StringIds
import app.main.ViewIds
import app.settings.EventKeys
import app.settings.getMusicFile
import com.google.gson.JsonObject
import ir.braderio.teentaak.Controller.Core.DataLoader
import ir.braderio.teentaak.Controller.Extention.getErrors
import ir.braderio.teentaak.Controller.Extention.loadImageWithPlaceHolder
import ir.braderio.teentaak.Controller.Extention.parseCheck
import ir.braderio.teentaak.Controller.Http.ApiProvider.ApiClient
import ir.braderio.teentaak.Model.MusicTrack
import ir.braderio.teentaak.Model.ResponseData
import ir.norsabex.lib.Utils
import ir.norsabex.lib.View.BottomDialog
import ir.norsabex.lib.View.MTextViewBold
import ir.norsabex.lib.View.MoreView.MoreViewHolder
import okhttp3.MultipartBody
import okhttp3.RequestBody
import org.greenrobot.eventbus.EventBus
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SongAdapter(containerView: View) : MoreViewHolder<MusicTrack>(containerView) {

    /**
     * The id and the mode "0" go out as form-data parts. The title locates the local file.
     */
    private fun downloadMusic(id: String, title: String) {

        // Both callbacks post hideLoading first, so the indicator closes on every outcome.
        EventBus.getDefault().post(ResponseData(EventKeys.showLoading))


        val cMobile = RequestBody.create(MultipartBody.FORM, id)
        val cMode = RequestBody.create(MultipartBody.FORM, "0")

        val ai =  ApiClient.getApiService()
        ai.downloadVitrinMusic(cMobile, cMode)
            .enqueue(object : Callback<JsonObject> {
                override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                    EventBus.getDefault().post(ResponseData(EventKeys.hideLoading))
                    Utils.showMessage(containerView.context!!,containerView.context!!.getString(StringIds.server_error),"",containerView.context!!.getString(
                        StringIds.ok))
                }

                override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {

                    EventBus.getDefault().post(ResponseData(EventKeys.hideLoading))

                    // When the response fails or has an empty body, nothing else happens after
                    // loading is hidden.
                    if (response.isSuccessful && response.body() != null) {
                        val check = response.body()!!.parseCheck().status
                        if (check == 1) {
                            // the server accepted the removal, so the local copy goes too
                            if(getMusicFile(title, ".mp3").exists()){
                                getMusicFile(title, ".mp3").delete()
                            }

                        } else {
                            // For any status other than 1, the server's own error message is shown
                            // and the file is kept.
                            Utils.showMessage(
                                containerView.context!!,
                                response.body()!!.getErrors().message.toString(),
                                "",
                                containerView.context!!.getString(
                                    StringIds.ok
                                )
                            )
                        }

                    }
                }
            })

    }

    /**
     * The negative button carries the "yes" label and starts the removal. The positive button
     * carries "no" and only closes the dialog.
     */
    private fun showDeleteDialog(track: MusicTrack) {
        class DismissCallback : BottomDialog.ButtonCallback {
            override fun onClick(dialog: BottomDialog) {
                dialog.dismiss()
            }
        }

        BottomDialog.Builder(containerView.context!!)
            .setContent(containerView.context!!.getString(StringIds.delete_download))
            .setNegativeText(containerView.context!!.getString(StringIds.yes))
            .setPositiveText(containerView.context!!.getString(StringIds.no))
            .setNegativeTextColor(ContextCompat.getColor(containerView.context!!, ColorRes.negative_text))
            .autoDismiss(false)
            .setCancelable(false)
            .onNegative { dialog ->
                dialog.dismiss()
                downloadMusic(track.id, track.title)
            }
            .onPositive(DismissCallback())
            .show()

    }

    /**
     * Runs for every bind, including when a view is recycled for another track.
     */
    override fun bindData(data: MusicTrack, payloads: List<Any>) {

        containerView.findViewById<MTextViewBold>(ViewIds.tv_download_music_name).text = data.title

        // The placeholder is set first, so it shows until the new image loads, not the art the
        // recycled view last held.
        containerView.findViewById<AppCompatImageView>(
            ViewIds.imv_download_music).setImageResource(
            DrawableIds.music_placeholder)
        containerView.findViewById<AppCompatImageView>(ViewIds.imv_download_music).loadImageWithPlaceHolder(
            containerView.context!!,
            data.thumbnails,
            containerView.findViewById(
                ViewIds.pv_loading_download_music))
        // Every bind appends the view, and the list never removes it here.
        DataLoader.instance().musicImageViews.add(
            containerView.findViewById(
                ViewIds.imv_download_music))

        containerView.findViewById<AppCompatImageView>(
            ViewIds.imv_delete_download_music).setOnClickListener { showDeleteDialog(data) }

        containerView.findViewById<AppCompatImageView>(ViewIds.imv_player_puase_download).let { addOnClickListener(it) }

    }

}
