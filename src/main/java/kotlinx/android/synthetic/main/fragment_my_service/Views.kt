package kotlinx.android.synthetic.main.fragment_my_service

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.main.R
import ir.norsabex.lib.View.MTextView
import ir.norsabex.lib.View.ProgressView

// Views of layout fragment_my_service used through kotlinx.android.synthetic.main.fragment_my_service.*.
// Each property finds its view in the fragment's view by id (requireView(): the view must exist).

val Fragment.rc_my_service: RecyclerView get() = requireView().findViewById(R.id.rc_my_service)
val Fragment.refresh_my_service: SwipeRefreshLayout get() = requireView().findViewById(R.id.refresh_my_service)
val Fragment.pv_my_service: ProgressView get() = requireView().findViewById(R.id.pv_my_service)
val Fragment.pvPagination: ProgressView get() = requireView().findViewById(R.id.pvPagination)
val Fragment.my_service_empty: MTextView get() = requireView().findViewById(R.id.my_service_empty)
