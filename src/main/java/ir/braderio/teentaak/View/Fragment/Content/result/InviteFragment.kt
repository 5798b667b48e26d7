/*
 * Fetches the user's invitees from UserRepo and shows them in a single-column list, with a
 * placeholder when there are none. When the view is initialised, loadInvites clears the shared
 * MoreAdapter, shows a loading indicator and observes the repository result. A SUCCESS result
 * hides the loading and refresh indicators and passes the non-null entries to showInvites. An
 * ERROR result either opens a retry screen or shows a message dialog.
 */
package ir.braderio.teentaak.View.Fragment.Content.result

import android.os.Bundle
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.core.main.R
import app.data.common.CustomResult
import app.media.repository.UserRepo
import app.navigation.support.ErrorFragment
import app.settings.MainViewHolder
import ir.braderio.teentaak.Controller.Core.BaseFragment
import ir.norsabex.lib.Utils
import ir.norsabex.lib.View.MoreView.MoreAdapter
import ir.norsabex.lib.View.MoreView.link.RegisterItem
import org.koin.android.ext.android.inject
import app.invite.model.Invitee
import social.aan.app.norsabex.adapter.InviteAdapter

class InviteFragment : BaseFragment() {
    /**
     * Kept across reloads; loadInvites empties it before each fetch so rows are not appended
     * twice.
     */
    private val adapter = MoreAdapter()
    /**
     * Resolved lazily by Koin on first access.
     */
    private val viewModel: UserRepo by inject()

    override fun getLayoutId2(): Int {
        return R.layout.fragment_invite
    }

    /**
     * Loading runs here because the findViewById lookups depend on requireView() returning an
     * existing view.
     */
    override fun onInitView(savedInstanceState: Bundle?) {
        loadInvites()
    }

    companion object {
        /**
         * The arguments bundle is empty; the fragment takes no parameters.
         */
        fun newInstance(): InviteFragment {
            val args = Bundle()
            val fragment = InviteFragment()
            fragment.arguments = args
            return fragment
        }
    }

    private fun loadInvites() {
        adapter.removeAllData()
        Utils.show(true, requireView().findViewById(R.id.pv_report_loading))
        // The LiveData observer is bound to this fragment's lifecycle; statuses other than ERROR
        // and SUCCESS are ignored.
        viewModel.getUserIntroduced(lifecycleScope).observe(this) { it1 ->
            when (it1.status) {
                CustomResult.Status.ERROR -> {
                    // error code 1001 with a message opens the retry screen, anything else shows a plain message
                    val err = it1.errorMessage?.takeIf { it.code == 1001 }
                    val msg = err?.message
                    if (err != null && msg != null) {
                        // The retry callback reruns the whole load, which clears the list and
                        // shows the loading indicator again.
                        ErrorFragment.show(MainViewHolder.containerId, requireActivity(), msg) {
                            loadInvites()
                        }
                    } else {
                        // With no message at all, nothing is shown.
                        it1.errorMessage?.message?.let {
                            Utils.showMessage(
                                requireActivity(),
                                it,
                                "",
                                getString(R.string.ok)
                            )
                        }
                    }
                }
                CustomResult.Status.SUCCESS -> {
                    Utils.show(false, requireView().findViewById(R.id.pv_report_loading))
                    requireView().findViewById<SwipeRefreshLayout>(R.id.layoutSwipe).isRefreshing =
                        false
                    // Null data leaves the list unchanged; null entries are dropped, so [a, null,
                    // b] gives two rows.
                    it1.data?.let { showInvites(it.filterNotNull()) }
                }
                else -> {
                }
            }
        }
    }

    private fun showInvites(list: List<Invitee>) {
        // A span count of 1 makes the grid a plain vertical list.
        val mtLayoutManager = GridLayoutManager(requireContext(), 1)
        val recycler = requireView().findViewById<RecyclerView>(R.id.rv_invite)
        recycler.layoutManager = mtLayoutManager
        adapter.register(
            RegisterItem(
                R.layout.item_invite,
                InviteAdapter::class.java
            )
        )
        adapter.startAnimPosition(1)
        adapter.loadData(list)
        adapter.attachTo(requireView().findViewById(R.id.rv_invite))
        // An empty result shows the placeholder view instead of a blank list.
        if (list.isEmpty())
            Utils.show(true, requireView().findViewById(R.id.empty_view))
        else
            Utils.show(false, requireView().findViewById(R.id.empty_view))


    }

    /**
     * Only delegates to the superclass.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
