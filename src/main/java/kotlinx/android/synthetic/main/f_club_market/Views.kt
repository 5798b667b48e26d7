/*
 * Looks up the club market views of a fragment: a refreshable list with its filter list, loading
 * and empty views, and a score header with the user's name, score and picture. Nothing is cached,
 * so each read searches the view tree again. Keep the view in a local when touching it many times.
 */
package kotlinx.android.synthetic.main.f_club_market

import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.main.R
import ir.norsabex.lib.View.MTextView
import ir.norsabex.lib.View.MTextViewBold
import ir.norsabex.lib.View.ProgressView

// Views of layout f_club_market used through kotlinx.android.synthetic.main.f_club_market.*.
// Each property finds its view in the fragment's view by id (requireView(): the view must exist).

val Fragment.refresh_vitrin_club: SwipeRefreshLayout get() = requireView().findViewById(R.id.refresh_vitrin_club)
val Fragment.ly_my_score: LinearLayout get() = requireView().findViewById(R.id.ly_my_score)
val Fragment.pv_vitrin_club_loading: ProgressView get() = requireView().findViewById(R.id.pv_vitrin_club_loading)
val Fragment.empty_vitrin_club_data: MTextView get() = requireView().findViewById(R.id.empty_vitrin_club_data)
val Fragment.rc_vitrin_club: RecyclerView get() = requireView().findViewById(R.id.rc_vitrin_club)
val Fragment.rc_vitrin_club_filter: RecyclerView get() = requireView().findViewById(R.id.rc_vitrin_club_filter)
/**
 * Uses the bold text class for the name but plain MTextView for the score beside it. Both types
 * must follow the layout's tags.
 */
val Fragment.tv_media_club_user_name: MTextViewBold get() = requireView().findViewById(R.id.tv_media_club_user_name)
val Fragment.tv_media_club_score: MTextView get() = requireView().findViewById(R.id.tv_media_club_score)
val Fragment.imv_media_club_user_pic: AppCompatImageView get() = requireView().findViewById(R.id.imv_media_club_user_pic)
