/*
 * Shows a screen whose content comes entirely from its layout, with no data loading. newInstance
 * attaches an empty argument Bundle, getLayoutId2 supplies the layout, and onResume sets the
 * toolbar title.
 */
package ir.braderio.teentaak.View.Fragment.Content.plain

import android.os.Bundle
import app.main.LayoutIds
import app.main.StringIds
import ir.braderio.teentaak.Controller.Core.BaseFragment

class StaticContentFragment : BaseFragment() {
    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onInitView(savedInstanceState: Bundle?) {
    }

    override fun getLayoutId2(): Int = LayoutIds.fragment_static_content

    companion object {
        fun newInstance(): StaticContentFragment {
            val args = Bundle()
            val fragment = StaticContentFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun onResume() {
        super.onResume()
        // This sits in onResume rather than onInitView, so the title is set again each time the
        // fragment comes back to the foreground.
        setToolbarData(getString(StringIds.static_content_title))
    }

}
