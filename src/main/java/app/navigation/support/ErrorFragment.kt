/*
 * Shows an error screen in a given container through FragmentNavigator, tagged "NO_STACK". The
 * message sits in a companion field that onInitView reads. Tapping retry removes the fragment,
 * then runs the listener given to show.
 */
package app.navigation.support

import android.os.Bundle
import android.widget.LinearLayout
import androidx.fragment.app.FragmentActivity
import app.main.LayoutIds
import app.main.ViewIds
import app.util.FragmentNavigator
import ir.braderio.teentaak.Controller.Core.BaseFragment
import ir.norsabex.lib.View.MTextViewBold

/**
 * Shows an error message with a retry action.
 */
class ErrorFragment(val retryListener:() -> Unit = {}) : BaseFragment() {
    companion object {
        fun show(
            containerIdError: Int,
            activity: FragmentActivity,
            msgError: String,
            mListener: () -> Unit,
        ) {
            FragmentNavigator.showFragment(
                activity,
                ErrorFragment(mListener), containerIdError, "NO_STACK")

            // errorMessage is one field shared by every instance, so each show overwrites it for
            // all error screens shown later.
            errorMessage = msgError
        }

        /**
         * Shown when onInitView runs before any show has set a message.
         */
        var errorMessage: String = "خطا در اتصال به اینترنت..."
    }

    override fun getLayoutId2(): Int = LayoutIds.fragment_error

    // A fragment the system recreates is built with no arguments, so its retryListener is the
    // empty default and retry only removes it.
    override fun onInitView(savedInstanceState: Bundle?) {
        requireView().findViewById<LinearLayout>(ViewIds.layout_retry)
            .setOnClickListener {
                // The fragment is removed before the listener runs, so the retry work starts with
                // the error screen already gone.
                FragmentNavigator.removeFragment(
                    requireActivity(),
                    this)
                retryListener()
            }

        val tv = requireView().findViewById<MTextViewBold>(ViewIds.tv_error)
        tv.setText(ErrorFragment.errorMessage)
    }
}
