/*
 * Displays the title and description of the current poll question, which it takes from the parent
 * fragment rather than from its arguments. onAttach casts the parent to PollView, so this fragment
 * only works as a child of a PollView. onInitView binds the two text views, and back presses go to
 * the parent.
 */
package ir.braderio.teentaak.View.Fragment.Content.poll

import android.content.Context
import android.os.Bundle
import app.main.LayoutIds
import app.main.ViewIds
import ir.braderio.teentaak.Controller.Core.BaseFragment
import ir.braderio.teentaak.View.Fragment.Content.poll.contract.PollView
import ir.norsabex.lib.View.JustifiedTextView
import ir.norsabex.lib.View.MTextViewBold

class PollInfoFragment : BaseFragment() {
    /**
     * Holds the parent fragment and is the only source of the question shown.
     */
    private lateinit var dataProvider: PollView

    companion object PollInfoFactory {

        fun newInstance(): PollInfoFragment {
            val args = Bundle()
            val fragment = PollInfoFragment()
            fragment.arguments = args
            return fragment
        }
    }


    override fun getLayoutId2(): Int {
        return LayoutIds.fragment_poll_info
    }

    override fun onInitView(savedInstanceState: Bundle?) {
        bindPollInfo()
    }

    private fun bindPollInfo() {
        requireView().findViewById<MTextViewBold>(ViewIds.tvPollTitle).text =
            dataProvider.currentQuestion.title
        requireView().findViewById<JustifiedTextView>(ViewIds.tvPollDescription).text =
            dataProvider.currentQuestion.description
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Throws if the fragment has no parent or the parent does not implement PollView.
        dataProvider = parentFragment as PollView

    }


    override fun handleBack(): Boolean {
        // The parent's result decides whether the back press is consumed here.
        return dataProvider.onBackPressed2()
    }
}
