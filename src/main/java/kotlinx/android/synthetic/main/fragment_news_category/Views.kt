package kotlinx.android.synthetic.main.fragment_news_category

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.main.R
import ir.norsabex.lib.View.MTextView
import ir.norsabex.lib.View.ProgressView

// Views of layout fragment_news_category used through kotlinx.android.synthetic.main.fragment_news_category.*.
// Each property finds its view in the fragment's view by id (requireView(): the view must exist).

val Fragment.refresh_category_news: SwipeRefreshLayout get() = requireView().findViewById(R.id.refresh_category_news)
val Fragment.rc_category_news: RecyclerView get() = requireView().findViewById(R.id.rc_category_news)
val Fragment.pv_news_loading: ProgressView get() = requireView().findViewById(R.id.pv_news_loading)
val Fragment.empty_news_data: MTextView get() = requireView().findViewById(R.id.empty_news_data)
val Fragment.rc_news: RecyclerView get() = requireView().findViewById(R.id.rc_news)
