/*
 * Shows the closing screen of a poll. newInstance stores the Poll in the arguments under
 * "key_data", and onInitView reads it back before binding the final message and the finish button.
 * Tapping the button first switches navigation to tab 3 and then pushes a HomeFragment built from
 * the poll's redirect page id and the configured service id.
 */
package ir.braderio.teentaak.View.Fragment.Content.poll

import android.os.Bundle
import app.main.AppConfig
import app.main.LayoutIds
import app.main.ViewIds
import app.home.HomeFragment
import ir.braderio.teentaak.Controller.Core.BaseFragment
import ir.braderio.teentaak.Model.Poll
import ir.norsabex.lib.View.MButton
import ir.norsabex.lib.View.MTextViewBold

class PollFinishFragment : BaseFragment() {

    /**
     * Set only by readArguments, so it throws if read before onInitView has run or when the
     * fragment has no arguments.
     */
    private lateinit var poll: Poll

    companion object PollFinishFactory {
        fun newInstance(poll: Poll): PollFinishFragment {

            val args = Bundle()
            args.putSerializable("key_data", poll)
            val fragment = PollFinishFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun getLayoutId2(): Int {
        return LayoutIds.fragment_poll_finish
    }

    override fun onInitView(savedInstanceState: Bundle?) {
        // Must run before showPoll, which reads poll.
        readArguments()
        showPoll()
    }

    private fun readArguments() {
        arguments?.apply {
            // A missing "key_data" entry yields null, and the cast to the non-null Poll type then
            // throws.
            poll = getSerializable("key_data") as Poll
        }
    }

    private fun showPoll() {
        requireView().findViewById<MTextViewBold>(ViewIds.tv_poll_finish).text = poll.setting.finalMessage
        requireView().findViewById<MButton>(ViewIds.btnPollFinish).setOnClickListener {
            fragmentNavigation.navigateToTab(3)
            // setting.redirectPageId must be set. A null value throws when the button is tapped.
            fragmentNavigation.pushFragment(
                HomeFragment.Factory.newInstance(
                    poll.setting.redirectPageId!!, "",
                    AppConfig.ApiConfig.getServiceId()
                )
            )
        }
    }
}
