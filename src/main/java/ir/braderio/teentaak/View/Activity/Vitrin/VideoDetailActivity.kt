package ir.braderio.teentaak.View.Activity.Vitrin

import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import ir.braderio.teentaak.Controller.Core.DataLoader
import ir.norsabex.lib.Permission.PermissionCallback
import ir.norsabex.lib.Utils
import ir.norsabex.lib.View.BottomDialog
import ir.norsabex.lib.View.MTextView
import ir.norsabex.lib.View.RoundProgress.RoundCornerProgressBar

import app.main.StringIds
import app.main.ViewIds
import app.main.enums.MediaSource

class VideoDetailActivity {



    /**
     * Per-permission grant and deny events are ignored, and all the work happens in onFinish. It
     * keeps a reference to the activity for as long as the callback lives.
     */
    private class DownloadPermissionCallback internal constructor(val activity: VideoDetailActivity) : PermissionCallback {
        override fun onGuarantee(permission: String, position: Int) {

        }

        override fun onDeny(permission: String, position: Int) {

        }

        override fun onFinish() {
            // The status text and the progress bar are shown before the download link is known.
            activity.findViewById<MTextView>(ViewIds.tv_video_download_status).text = activity.getString(StringIds.downloading)
            Utils.show(true, activity.findViewById<RoundCornerProgressBar>(ViewIds.pb_download_video))
            // This throws if fileInfo is null. An Abr_arvan source gets its link from
            // requestAbrArvanLink, and every other source builds one.
            when (activity.videoDetail.fileInfo!!.server){
                MediaSource.Abr_arvan.value -> {
                    activity.requestAbrArvanLink()
                }
                else -> {
                    // For example, id 42 with extension ".mp4" gives streamingMedia + "42/42.mp4".
                    // No separator is added, so streamingMedia must end with "/".
                    activity.playUrl = DataLoader.getInstance().streamingMedia +
                            activity.videoDetail.fileInfo!!.id + "/" + activity.videoDetail.fileInfo!!.id + activity.extension
                    activity.downloadVideo(
                        activity.playUrl,
                        activity.extension)
                }

            }


        }

        override fun onClose() {

        }

    }


    /**
     * The dismiss callbacks only close the dialog that invoked them.
     */
    private class FirstDismissCallback : BottomDialog.ButtonCallback {
        override fun onClick(dialog: BottomDialog) {
            dialog.dismiss()
        }
    }

    private class SecondDismissCallback : BottomDialog.ButtonCallback {
        override fun onClick(dialog: BottomDialog) {
            dialog.dismiss()
        }
    }

    private class ThirdDismissCallback : BottomDialog.ButtonCallback {
        override fun onClick(dialog: BottomDialog) {
            dialog.dismiss()
        }
    }

    /**
     * All three tab events are ignored.
     */
    internal class TabChangeListener : TabLayout.d {

        override fun a(tab: TabLayout.g_2?) {

        }

        override fun b(tab: TabLayout.g_2?) {

        }

        override fun c(tab: TabLayout.g_2?) {

        }
    }

    /**
     * All three page events are ignored.
     */
    internal class PageChangeListener : ViewPager.OnPageChangeListener {

        override fun onPageSelected(position: Int) {


        }

        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

        }

        override fun onPageScrollStateChanged(state: Int) {

        }
    }

    private class FourthDismissCallback : BottomDialog.ButtonCallback {
        override fun onClick(dialog: BottomDialog) {
            dialog.dismiss()
        }
    }

    private class FifthDismissCallback : BottomDialog.ButtonCallback {
        override fun onClick(dialog: BottomDialog) {
            dialog.dismiss()
        }
    }


}
