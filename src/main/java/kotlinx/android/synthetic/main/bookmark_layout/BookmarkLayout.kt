/*
 * Extension properties on Fragment for the bookmark list layout. Each read goes through
 * requireView(), which throws IllegalStateException while the fragment has no view, so they work
 * only between onCreateView and onDestroyView.
 */
package kotlinx.android.synthetic.main.bookmark_layout

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.main.R
import ir.norsabex.lib.View.MTextView
import ir.norsabex.lib.View.ProgressView

// Views of layout bookmark_layout that BookmarkFragment reads by name.

val Fragment.refresh_bookmark: SwipeRefreshLayout get() = requireView().findViewById(R.id.refresh_bookmark)
val Fragment.rc_bookmark: RecyclerView get() = requireView().findViewById(R.id.rc_bookmark)
val Fragment.pv_bookmark_empty: MTextView get() = requireView().findViewById(R.id.pv_bookmark_empty)
val Fragment.pv_bookmark_loading: ProgressView get() = requireView().findViewById(R.id.pv_bookmark_loading)
