/*
 * Scans a QR code with the camera and then offers a bottom dialog with two ways on. At view init
 * the fragment reads keyId from its arguments, wires the back and retry buttons, and starts the
 * camera permission flow. When that flow calls onFinish, showScanner switches the layouts and
 * starts the reader view with this fragment as its listener. Lifecycle methods call k() on the
 * reader at pause and destroy and j() at resume. A read calls k(), draws the detected points, and
 * two seconds later shows a dialog whose buttons either pop this fragment or push
 * MokebInfoFragment.
 */
package ir.braderio.teentaak.View.Fragment.Content.QRCode

import android.Manifest
import android.content.Context
import android.graphics.PointF
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import app.main.R.style as StyleIds
import app.main.DrawableIds
import app.main.LayoutIds
import app.main.StringIds
import app.main.ViewIds
import com.dlazaro66.qrcodereaderview.QRCodeReaderView
import ir.braderio.teentaak.Controller.Core.BaseFragment
import ir.braderio.teentaak.Controller.Core.PointsOverlayView
import ir.braderio.teentaak.View.Fragment.Content.Mokeb.MokebInfoFragment
import ir.norsabex.lib.Permission.MPermission
import ir.norsabex.lib.Permission.PermissionCallback
import ir.norsabex.lib.Permission.PermissionItem
import ir.norsabex.lib.R
import ir.norsabex.lib.Utils
import ir.norsabex.lib.View.BottomDialog
import ir.norsabex.lib.View.MButton
import ir.norsabex.lib.View.MTextView

class QrCodeFragment : BaseFragment(), QRCodeReaderView.OnQRCodeReadListener {

    /**
     * Set from the "key_id" argument by readKeyId and left at 0 when there are no arguments; only
     * the value 1 changes the layout in onInitView.
     */
    private var keyId: Int = 0


    companion object Factory {
        /**
         * Stores the id under "key_id", the same key readKeyId reads back; a fragment built with
         * the plain constructor keeps keyId at 0.
         */
        fun newInstance(id: Int): QrCodeFragment {
            val b = Bundle()
            b.putInt("key_id", id)
            val f = QrCodeFragment()
            f.arguments = b
            return f
        }

    }

    private fun readKeyId() {
        arguments?.let {
            keyId = it.getInt("key_id", 0)
        }
    }


    /**
     * Runs only from the permission flow's onFinish, so the reader is set up and j() is called
     * only after that flow ends; registering this fragment as listener makes onQRCodeRead the next
     * step.
     */
    private fun showScanner() {
        Utils.show(false, requireView().findViewById<RelativeLayout>(ViewIds.qe))
        Utils.show(true, requireView().findViewById<RelativeLayout>(ViewIds.ue))
        requireView().findViewById<QRCodeReaderView>(ViewIds.Wa).setAutofocusInterval(2000L)
        requireView().findViewById<QRCodeReaderView>(ViewIds.Wa).setOnQRCodeReadListener(this)
        requireView().findViewById<QRCodeReaderView>(ViewIds.Wa).i()
        requireView().findViewById<QRCodeReaderView>(ViewIds.Wa).j()
    }

    /**
     * Builds a one-item list for the CAMERA permission and passes it to MPermission; of the four
     * callbacks only onFinish does anything, so the screen stays as it is until the user taps the
     * retry button wired in onInitView.
     */
    private fun requestCameraPermission() {
        val permissionsInfo = ArrayList<PermissionItem>()
        val p = PermissionItem(
            Manifest.permission.CAMERA,
            this.getString(StringIds.I),
            DrawableIds.d0
        )
        permissionsInfo.add(p)
        MPermission.create(requireActivity())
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

    /**
     * Dismisses the dialog when its positive button is pressed.
     */
    class DismissCallback : BottomDialog.ButtonCallback {
        override fun onClick(dialog: BottomDialog) {
            dialog.dismiss()
        }
    }

    /**
     * show result dialog
     */
    private fun showResultDialog(activity: Context) {
        // The custom view is inflated with no parent and passed to setCustomView; its button is
        // wired only after show() returns, because that listener needs the dialog value.
        val custonDlgView = (activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(LayoutIds.Y3, null)
        val dialog = BottomDialog.Builder(activity)
            .setContent(activity.getString(StringIds.y))
            .setCustomView(custonDlgView)
            .setNegativeText(activity.getString(StringIds.J))
            .setPositiveText("")
            .setNegativeTextColor(ContextCompat.getColor(activity, R.color.colorAccent ))
            .setPositiveTextColor(ContextCompat.getColor(activity, R.color.colorBlack ))
            .autoDismiss(false)
            .setCancelable(true)
            .onPositive(DismissCallback())
            .onNegative(object : BottomDialog.ButtonCallback {
                override fun onClick(dialog: BottomDialog) {
                    dialog.dismiss()
                    // Dismisses first, then pops this fragment, so the user leaves the scanner
                    // screen.
                    fragmentNavigation.popFragment()
                }
            }).show()

        custonDlgView.findViewById<MButton>(ViewIds.Le).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View) {
                // Closes the dialog before pushing MokebInfoFragment on top of this fragment.
                dialog.dismiss()
                fragmentNavigation.pushFragment(
                    MokebInfoFragment.newInstance("76")
                )
            }
        })
    }

    override fun getLayoutId2(): Int {
        return LayoutIds.Y0
    }

    override fun onInitView(bundle: Bundle?) {
        // Has to run before the keyId check at the end of this method.
        readKeyId()
        requireView().findViewById<MTextView>(ViewIds.Dg).setText(this.getString(StringIds.x))
        requireView().findViewById<AppCompatImageView>(ViewIds.L2).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                fragmentNavigation.popFragment()
            }
        })

        // Asks for the camera as soon as the view opens; the button under ViewIds.a repeats the
        // request, for example after the first prompt was refused.
        requestCameraPermission()
        requireView().findViewById<MButton>(ViewIds.a).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                requestCameraPermission()
            }
        })


        // keyId 1 hides the cf view; 0 (the default when no argument is set) or any other value
        // shows it.
        if (keyId==1){
            Utils.show(false,requireView().findViewById<View>(ViewIds.cf))
        }else{
            Utils.show(true,requireView().findViewById<View>(ViewIds.cf))
        }

    }

    override fun onDestroy() {
        // view may already be null this late, and the safe calls then skip k().
        view?.findViewById<QRCodeReaderView>(ViewIds.Wa)?.k()
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        // Pairs with onResume: k() is called on pause and j() on resume.
        view?.findViewById<QRCodeReaderView>(ViewIds.Wa)?.k()
    }

    override fun onResume() {
        super.onResume()
        view?. findViewById<QRCodeReaderView>(ViewIds.Wa)?.j()
    }

    override fun onQRCodeRead(text: String, points: Array<PointF>) {
        view?.findViewById<QRCodeReaderView>(ViewIds.Wa)?.apply {
            k()
            requireView().findViewById<PointsOverlayView>(ViewIds.f8).setPoints(points)
        }
        // The dialog appears 2000 ms after the read, and the drawn points stay on the overlay in
        // the meantime; activity?.let skips the dialog if the fragment has been detached by then.
        Handler().postDelayed(object : Runnable {
            override fun run() {
                activity?.let { showResultDialog(it) }
            }
        }, 2000L)
    }


}
