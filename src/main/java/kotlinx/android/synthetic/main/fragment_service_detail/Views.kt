/*
 * Extension properties on Fragment for the service detail layout: text fields with facts about a
 * service, plus three lists for other services, screenshots and tags. Each read finds the view by
 * id again in the fragment's view.
 */
package kotlinx.android.synthetic.main.fragment_service_detail

import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import app.main.R
import ir.norsabex.lib.View.MTextView

// Views of layout fragment_service_detail used through kotlinx.android.synthetic.main.fragment_service_detail.*.
// Each property finds its view in the fragment's view by id (requireView(): the view must exist).

val Fragment.tv_service_facilities: MTextView get() = requireView().findViewById(R.id.tv_service_facilities)
val Fragment.tv_service_creator: MTextView get() = requireView().findViewById(R.id.tv_service_creator)
val Fragment.tv_service_viewed: MTextView get() = requireView().findViewById(R.id.tv_service_viewed)
val Fragment.tv_service_users_count: MTextView get() = requireView().findViewById(R.id.tv_service_users_count)
/**
 * The property name and the id keep the spelling avrage as it stands. Renaming one side alone
 * breaks the lookup.
 */
val Fragment.tv_service_avrage: MTextView get() = requireView().findViewById(R.id.tv_service_avrage)
val Fragment.tv_service_category: MTextView get() = requireView().findViewById(R.id.tv_service_category)
val Fragment.tv_service_update_time: MTextView get() = requireView().findViewById(R.id.tv_service_update_time)
/**
 * A LinearLayout for the other-services section, separate from the RecyclerView on the next line
 * that holds its rows.
 */
val Fragment.ll_service_other_service: LinearLayout get() = requireView().findViewById(R.id.ll_service_other_service)
val Fragment.rc_service_other_service: RecyclerView get() = requireView().findViewById(R.id.rc_service_other_service)
val Fragment.rc_service_screen_shots: RecyclerView get() = requireView().findViewById(R.id.rc_service_screen_shots)
val Fragment.rc_service_tags: RecyclerView get() = requireView().findViewById(R.id.rc_service_tags)
