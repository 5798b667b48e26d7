package ir.braderio.teentaak.View.Fragment.Content.poll.question

import android.content.Context
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.main.LayoutIds
import app.main.ViewIds
import app.poll.answers.PollAnswerAdapter
import ir.braderio.teentaak.Controller.Core.BaseFragment
import ir.braderio.teentaak.Model.PollAnswer
import ir.braderio.teentaak.Model.PollQuestion
import ir.braderio.teentaak.View.Fragment.Content.poll.contract.DataCollector
import ir.braderio.teentaak.View.Fragment.Content.poll.contract.PollView
import ir.norsabex.lib.View.MTextView
import ir.norsabex.lib.View.MTextViewBold

/**
 * A one-choice question (types 7, 10 and 11). The mode says what the answer list allows:
 * 1 a choice the user may change, 2 the same plus the other participants' shares once chosen,
 * 3 a final choice followed by the shares. The host reads the choice through DataCollector.
 */
open class PollOptionFragment : BaseFragment(), DataCollector {

    private lateinit var pollView: PollView
    private var adapter: PollAnswerAdapter? = null

    override fun getLayoutId2(): Int = LayoutIds.fragment_poll_option

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host is poll/fragment/PollFragment.
        pollView = parentFragment as PollView
    }

    override fun onInitView(savedInstanceState: Bundle?) {
        val question = pollView.displayedQuestion ?: return
        val title = requireView().findViewById<MTextViewBold>(ViewIds.tv_poll_question_title)
        title.text = if (pollView.isGroupPoll)
            "%s - %s - %s".format(pollView.questionNumber, pollView.questionCount, question.title)
        else
            "%s - %s".format(pollView.questionNumber, question.title)
        requireView().findViewById<MTextView>(ViewIds.tv_poll_question_description).text = question.description
        requireView().findViewById<RecyclerView>(ViewIds.rc_poll_answers).apply {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = PollAnswerAdapter(question.options).also {
                configure(it, question)
                this@PollOptionFragment.adapter = it
            }
        }
    }

    /** Sets what the answer list allows for this question. */
    protected open fun configure(adapter: PollAnswerAdapter, question: PollQuestion) {
        val mode = requireArguments().getInt("key_mode", 1)
        adapter.setMinSelections(1)
        adapter.setShowReport(mode >= 2)
        adapter.setAllowChange(mode != 3)
    }

    override fun handleBack(): Boolean = pollView.onBackPressed2()

    override fun getAnswers(): PollAnswer = PollAnswer(
        pollView.displayedQuestion?.questionId?.toString(),
        adapter?.getSelectedAnswers() ?: ArrayList()
    )

    companion object {
        private val instances = HashMap<String, PollOptionFragment>()

        /** The same fragment for the same key until clearCache, so a revisited question keeps its choice. */
        fun newInstance(key: String, mode: Int): PollOptionFragment =
            instances.getOrPut(key) {
                PollOptionFragment().apply { arguments = Bundle().apply { putInt("key_mode", mode) } }
            }

        fun clearCache() {
            instances.clear()
        }
    }
}
