package app.navigation.support

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.data.common.CustomResult.Status
import app.main.LayoutIds
import app.main.StringIds
import app.main.ViewIds
import app.media.repository.UserRepo
import app.settings.MainViewHolder
import ir.braderio.teentaak.Controller.Adapter.UserNotificationsAdapter
import ir.braderio.teentaak.Controller.Core.BaseFragment
import ir.norsabex.lib.Utils
import ir.norsabex.lib.View.MoreView.MoreAdapter
import ir.norsabex.lib.View.MoreView.link.RegisterItem
import org.koin.android.ext.android.get

/**
 * Shows the user's notifications from a single UserRepo request, switching between loading, error,
 * empty and filled states as results arrive.
 */
class NotificationsFragment : BaseFragment() {

    companion object {
        /**
         * Always attaches an empty argument Bundle, so arguments is never null for this fragment.
         */
        fun newInstance(): NotificationsFragment {
            val args = Bundle()
            val fragment = NotificationsFragment().apply {
                arguments = args
            }
            return fragment
        }
    }

    /**
     * Fetched from Koin on first access only; the NONE mode skips locking, so first access is
     * expected on one thread.
     */
    private val viewModel: UserRepo by lazy(LazyThreadSafetyMode.NONE) {
        get<UserRepo>()
    }
    private val adapter = MoreAdapter()

    override fun getLayoutId2() = LayoutIds.fragmentNotifications
    /**
     * The list is set up before observing, so any result handed to the observer finds the adapter
     * already attached.
     */
    override fun onInitView(savedInstanceState: Bundle?) {
        setupRecyclerView()
        observeNotifications()
    }

    private fun showLoading(isLoading: Boolean) {
        Utils.show(isLoading, requireView().findViewById(ViewIds.vLoading))
    }

    /**
     * The item layout is registered with the adapter before the adapter is attached to the
     * RecyclerView.
     */
    private fun setupRecyclerView() {
        requireView().findViewById<RecyclerView>(ViewIds.rvNotifications).apply {
            layoutManager = LinearLayoutManager(requireActivity())
        }
        adapter.apply {
            register(RegisterItem(LayoutIds.itemUserNotification, UserNotificationsAdapter::class.java))
            startAnimPosition(1)
            attachTo(requireView().findViewById<RecyclerView>(ViewIds.rvNotifications))
        }
    }

    private fun observeNotifications() {
        // Uses the fragment itself as lifecycle owner; every call registers another observer on
        // whatever getUserNotifications returns.
        viewModel.getUserNotifications().observe(this, { result ->
            when (result.status) {
                Status.LOADING -> showLoading(true)
                Status.ERROR -> {
                    showLoading(false)
                    // Error 1001 with a message opens the retry screen; anything else is shown as a dialog
                    val shouldReload = result.errorMessage?.code == 1001 &&
                            result.errorMessage?.message != null
                    if (shouldReload) {
                        // The retry callback calls observeNotifications again, which adds a new
                        // observation rather than reusing the earlier one.
                        ErrorFragment.show(MainViewHolder.containerId, requireActivity(),
                                result.errorMessage!!.message!!) { observeNotifications() }
                    } else {
                        // A null message is passed on as an empty string.
                        Utils.showMessage(requireActivity(), result.errorMessage?.message.orEmpty(), "",
                                getString(StringIds.ok))
                    }
                }
                Status.SUCCESS -> {
                    showLoading(false)
                    // A null data list leaves the screen unchanged, with loading already hidden.
                    result.data?.let {
                        if (it.isNotEmpty()) {
                            adapter.loadData(it)

                        } else {
                            // An empty list shows the empty-data view and never calls loadData.
                            Utils.show(true, requireView().findViewById(ViewIds.vEmptyData))

                        }
                    }
                }
            }
        })
    }

}
