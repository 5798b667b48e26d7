/*
 * Scans a QR code and hands the decoded text, together with the event given at creation, to
 * AdvanceLinkActivity. At view init it restores eventData from the arguments, asks for camera
 * permission and wires a retry button. The permission flow's onFinish calls showScanner, which
 * switches the layouts and starts the reader with this fragment as listener. A read calls k() and
 * draws the points. Two seconds later it stores the text and the event in the DataLoader singleton
 * and then starts the activity, so that shared state is set before the launch.
 */
package ir.braderio.teentaak.View.Fragment.Content.QRCode

import android.Manifest
import android.content.Intent
import android.graphics.PointF
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.RelativeLayout
import app.main.AppConfig
import app.main.R.style as StyleIds
import app.main.DrawableIds
import app.main.LayoutIds
import app.main.StringIds
import app.main.ViewIds
import com.dlazaro66.qrcodereaderview.QRCodeReaderView
import ir.braderio.teentaak.Controller.Core.BaseFragment
import ir.braderio.teentaak.Controller.Core.DataLoader
import ir.braderio.teentaak.Controller.Core.PointsOverlayView
import ir.braderio.teentaak.Model.EventItem as EventHandler
import ir.braderio.teentaak.View.Activity.AdvanceLinkActivity
import ir.norsabex.lib.Permission.MPermission
import ir.norsabex.lib.Permission.PermissionCallback
import ir.norsabex.lib.Permission.PermissionItem
import ir.norsabex.lib.Utils
import ir.norsabex.lib.View.MButton

class QrCodeServiceFragment : BaseFragment(), QRCodeReaderView.OnQRCodeReadListener {



    /**
     * Set only by readEventData. If "key_data" is missing, the cast there throws. With no
     * arguments at all it stays unset, and the read in onQRCodeRead throws.
     */
    private lateinit var eventData: EventHandler

    companion object Factory {
        /**
         * The event goes in as a Serializable under "key_data", so it is kept in the argument
         * bundle when the fragment is recreated, and readEventData reads it back.
         */
        fun newInstance(eventHandler: EventHandler): QrCodeServiceFragment {
            val b = Bundle()
            b.putSerializable("key_data", eventHandler)
            val f = QrCodeServiceFragment()
            f.arguments = b
            return f
        }

    }

    private fun readEventData() {
        arguments?.let {
            eventData = it.getSerializable("key_data") as EventHandler
        }
    }


    private fun showScanner() {
        Utils.show(false, requireView().findViewById<RelativeLayout>(ViewIds.qe))
        Utils.show(true, requireView().findViewById<RelativeLayout>(ViewIds.ue))
        requireView().findViewById<QRCodeReaderView>(ViewIds.Wa).setAutofocusInterval(2000L)
        requireView().findViewById<QRCodeReaderView>(ViewIds.Wa).setOnQRCodeReadListener(this)
        requireView().findViewById<QRCodeReaderView>(ViewIds.Wa).i()
        requireView().findViewById<QRCodeReaderView>(ViewIds.Wa).j()
    }

    private fun requestCameraPermission() {
        val permissionsInfo = ArrayList<PermissionItem>()
        val p = PermissionItem(
            Manifest.permission.CAMERA,
            this.getString(StringIds.I),
            DrawableIds.d0
        )
        permissionsInfo.add(p)
        // Only onFinish acts, by calling showScanner; the other three callbacks are empty, so a
        // refusal leaves the screen unchanged until the retry button is tapped.
        MPermission.create(requireContext())
            .title(this.getString(StringIds.z1))
            .permissions(permissionsInfo)
            .msg(this.getString(StringIds.w1))
            .animStyle(StyleIds.a)
            .checkMutiPermission(object : PermissionCallback {
                override fun onClose() {

                }

                override fun onFinish() {
                    showScanner()
                }

                override fun onDeny(permission: String, position: Int) {
                }

                override fun onGuarantee(permission: String, position: Int) {
                }
            })
    }


    override fun getLayoutId2(): Int {
        return LayoutIds.Z0
    }

    override fun onInitView(bundle: Bundle?) {
        // eventData must be read here, before any scan can reach onQRCodeRead.
        readEventData()
        requestCameraPermission()
        // Retry path: repeats the same permission request, for example after the first prompt was
        // refused.
        requireView().findViewById<MButton>(ViewIds.a).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                requestCameraPermission()
            }
        })

    }

    override fun onDestroy() {
        // view may already be null this late, and the safe calls then skip k().
        view?.findViewById<QRCodeReaderView>(ViewIds.Wa)?.k()
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        view?.findViewById<QRCodeReaderView>(ViewIds.Wa)?.k()
    }

    override fun onResume() {
        super.onResume()
        view?. findViewById<QRCodeReaderView>(ViewIds.Wa)?.j()
    }

    /**
     * The decoded text is not checked here; it is passed unchanged to DataLoader after the delay.
     */
    override fun onQRCodeRead(text: String, points: Array<PointF>) {
        view?.findViewById<QRCodeReaderView>(ViewIds.Wa)?.apply {
            k()
            requireView().findViewById<PointsOverlayView>(ViewIds.f8).setPoints(points)
        }

        Handler().postDelayed({
            // The fragment may have been removed during the 2000 ms wait; without this check
            // requireActivity() would throw once it is no longer added.
            if (!isAdded) return@postDelayed
            // The flag and both DataLoader values are set before startActivity, so they are in
            // place when AdvanceLinkActivity is launched.
            AppConfig.chatEnabled=true
            DataLoader.getInstance().setScannedCode(text)
            DataLoader.getInstance().setEventHandler(eventData)
            val intent = Intent(requireActivity(), AdvanceLinkActivity::class.java)
            // Assigned with =, so FLAG_ACTIVITY_NEW_TASK is the only flag on this intent.
            intent.flags =  Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(intent)

        }, 2000L)
    }


}
