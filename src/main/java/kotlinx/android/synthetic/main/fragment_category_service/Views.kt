package kotlinx.android.synthetic.main.fragment_category_service

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.main.R
import ir.norsabex.lib.View.MTextView
import ir.norsabex.lib.View.ProgressView

// Views of layout fragment_category_service used through kotlinx.android.synthetic.main.fragment_category_service.*.
// Each property finds its view in the fragment's view by id (requireView(): the view must exist).

val Fragment.rc_category_service: RecyclerView get() = requireView().findViewById(R.id.rc_category_service)
val Fragment.refresh_category_service: SwipeRefreshLayout get() = requireView().findViewById(R.id.refresh_category_service)
val Fragment.pv_category_service: ProgressView get() = requireView().findViewById(R.id.pv_category_service)
val Fragment.pvPagination: ProgressView get() = requireView().findViewById(R.id.pvPagination)
val Fragment.category_service_empty: MTextView get() = requireView().findViewById(R.id.category_service_empty)
