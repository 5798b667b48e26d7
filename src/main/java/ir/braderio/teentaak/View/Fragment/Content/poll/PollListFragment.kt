/*
 * Loads the poll list for an event's category and shows the one poll whose id matches the event's
 * pages value. newInstance stores the EventItem under "key_data", and onInitView reads it before
 * loadPolls shows a loading overlay and observes the repository's result. On success the matching
 * poll's title, description and picture are bound, and its start button either shows the expiry
 * text or pushes a PollFragment. When no poll matches, an error dialog is shown instead.
 */
package ir.braderio.teentaak.View.Fragment.Content.poll

import android.os.Bundle
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.lifecycle.lifecycleScope
import app.data.common.CustomResult
import app.main.DrawableIds
import app.main.LayoutIds
import app.main.StringIds
import app.main.ViewIds
import app.media.repository.PollRepo
import ir.braderio.teentaak.Controller.Core.BaseFragment
import ir.braderio.teentaak.Controller.Extention.loadImageWithCallback
import ir.braderio.teentaak.Model.EventItem
import ir.braderio.teentaak.Model.Poll
import ir.braderio.teentaak.View.Fragment.Content.poll.fragment.PollFragment
import ir.norsabex.lib.Utils
import ir.norsabex.lib.View.JustifiedTextView
import ir.norsabex.lib.View.MButton
import ir.norsabex.lib.View.MTextViewBold
import org.koin.android.ext.android.inject

class PollListFragment : BaseFragment() {


    companion object PollListFactory {
        // Builds a default event item; the instance is not kept.
        init {
            EventItem()
        }

        fun newInstance(Data: EventItem): PollListFragment {

            val args = Bundle()
            args.putSerializable("key_data", Data)
            val fragment = PollListFragment()
            fragment.arguments = args
            return fragment
        }
    }


    override fun getLayoutId2(): Int {
        return LayoutIds.fragment_poll_list
    }

    /**
     * Set by readArguments. Its category selects which list is loaded, and its pages value selects
     * the poll within that list.
     */
    private lateinit var eventHandler: EventItem
    /**
     * Koin resolves this lazily on first access, which happens in loadPolls.
     */
    private val viewModel: PollRepo by inject()

    override fun onInitView(savedInstanceState: Bundle?) {
        // Must run before loadPolls, which reads eventHandler.category.
        readArguments()
        loadPolls()
    }


    private fun loadPolls() {
        val progressBar = requireView().findViewById<RelativeLayout>(ViewIds.rlRootLoading)
        Utils.show(true, progressBar)

        // The observer is bound to this fragment's lifecycle. The loading overlay stays visible
        // until a SUCCESS or an ERROR arrives.
        viewModel.getPollList(lifecycleScope, eventHandler.category)
            .observe(this) { result ->
                when (result.status) {
                    CustomResult.Status.SUCCESS -> {
                        // The overlay is looked up again because this callback runs later, after
                        // loadPolls has returned.
                        requireView().findViewById<RelativeLayout>(ViewIds.rlRootLoading).let { v ->
                            Utils.show(false, v)
                        }
                        // A success with null data hides the overlay but shows neither a poll nor
                        // a message.
                        result.data?.let { list ->
                            showSelectedPoll(list)
                        }
                    }

                    CustomResult.Status.ERROR -> {
                        // Every error hides the overlay and shows a dialog: its message, or the
                        // generic server error when it carries none.
                        (result.errorMessage?.message ?: getString(StringIds.server_error)).let { error ->
                            requireView().findViewById<RelativeLayout>(ViewIds.rlRootLoading).let { v ->
                                Utils.show(false, v)
                            }
                            // The dialog gets an empty title and the ok string as its button
                            // label.
                            Utils.showMessage(requireActivity(), error, "", getString(StringIds.ok))
                        }
                    }

                    else -> {
                    }
                }
            }
    }

    private fun showSelectedPoll(list: List<Poll>) {
        val selectedPoll = findSelectedPoll(list)
        if (selectedPoll != null) bindPoll(selectedPoll)
        else showIncorrectPollError()
    }

    private fun showIncorrectPollError() {
        Utils.showMessage(
            requireActivity(),
            getString(StringIds.error_incorrect_poll),
            "",
            getString(StringIds.ok)
        )
    }

    private fun bindPoll(f: Poll) {
        requireView().findViewById<MTextViewBold>(ViewIds.tvPollTitle).text = f.title
        requireView().findViewById<JustifiedTextView>(ViewIds.tvPollDescription).text = f.description
        // A null or empty pic shows the placeholder drawable instead of loading an image.
        if (f.pic.isNullOrEmpty()) {
            requireView().findViewById<AppCompatImageView>(ViewIds.ivPollPic).setImageResource(DrawableIds.poll_placeholder)
        } else {
            requireView().findViewById<AppCompatImageView>(ViewIds.ivPollPic)
                .loadImageWithCallback(requireContext(), f.pic!!)
        }

        // The listener captures f, so every tap acts on the poll bound here.
        requireView().findViewById<MButton>(ViewIds.btnPollStart).setOnClickListener {
            // Expired polls show setting.textAfterPollExpire and are never opened.
            if (f.expire) {
                Utils.showMessage(
                    requireActivity(),
                    f.setting.textAfterPollExpire.toString(),
                    "",
                    getString(StringIds.ok)
                )
            } else {

                fragmentNavigation.pushFragment(PollFragment.newInstance(f))
            }
        }


    }

    /**
     * Compares each poll's id, as a string, with eventHandler.pages and returns the first match,
     * or null. For example, id 42 matches pages "42", while a pages value of "042" or null matches
     * nothing.
     */
    private fun findSelectedPoll(list: List<Poll>): Poll? {
        return list.find {
            it.id.toString() == eventHandler.pages
        }
    }

    private fun readArguments() {
        arguments?.apply {
            // A missing "key_data" entry yields null, and the cast to the non-null EventItem type
            // then throws.
            eventHandler = getSerializable("key_data") as EventItem
        }
    }
}
