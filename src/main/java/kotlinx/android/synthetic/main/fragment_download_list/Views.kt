package kotlinx.android.synthetic.main.fragment_download_list

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import app.main.R

// Views used through kotlinx.android.synthetic.main.fragment_download_list.*; the fragment inflates LayoutIds.downloadList, which holds these ids.
// Each property finds its view in the fragment's view by id (requireView(): the view must exist).

val Fragment.rc_download: RecyclerView get() = requireView().findViewById(R.id.rc_download)
val Fragment.pv_download_loading: View get() = requireView().findViewById(R.id.pv_download_loading)
val Fragment.pvPagination: View get() = requireView().findViewById(R.id.pvPagination)
val Fragment.empty_download_data: View get() = requireView().findViewById(R.id.empty_download_data)
val Fragment.ll_seekbar: View get() = requireView().findViewById(R.id.ll_seekbar)
val Fragment.imv_thumbnail: ImageView get() = requireView().findViewById(R.id.imv_thumbnail)
val Fragment.tv_player_title: TextView get() = requireView().findViewById(R.id.tv_player_title)
val Fragment.imvPlayPause: ImageView get() = requireView().findViewById(R.id.imvPlayPause)
val Fragment.imvBackground: View get() = requireView().findViewById(R.id.imvBackground)
