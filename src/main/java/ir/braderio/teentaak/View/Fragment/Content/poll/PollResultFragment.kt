/*
 * Shows one poll question with its options in a list and returns the picked answers when the host
 * asks. Question data comes from the parent fragment through the PollView contract after attach.
 * onInitView fills the views and builds the adapter, and getAnswers later reads from that adapter.
 * Views are cached per instance until the view is destroyed, and the companion keeps one fragment
 * per string key.
 */
package ir.braderio.teentaak.View.Fragment.Content.Poll

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.main.LayoutIds
import app.main.ViewIds
import app.poll.answers.PollAnswerAdapter
import ir.braderio.teentaak.Controller.Core.BaseFragment
import ir.braderio.teentaak.Model.PollAnswer
import ir.braderio.teentaak.View.Fragment.Content.poll.contract.DataCollector
import ir.braderio.teentaak.View.Fragment.Content.poll.contract.PollView as IPollDataProvider
import ir.norsabex.lib.View.MTextViewBold

class PollResultFragment : BaseFragment(), DataCollector {
    private var viewCache: HashMap<Int, View?>? = null

    private lateinit var dataProvider: IPollDataProvider

    /**
     * One object is reused: each getAnswers call overwrites its fields and returns the same
     * instance.
     */
    private val submission = PollAnswer()

    private lateinit var adapter: PollAnswerAdapter

    override fun getLayoutId2(): Int {
        return LayoutIds.fragment_poll_result
    }

    override fun onInitView(bundle: Bundle?) {
        bindPollResultViews()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The cast fails unless this fragment sits inside a parent fragment that implements
        // PollView. dataProvider is lateinit, so binding and getAnswers must come after attach.
        dataProvider = parentFragment as IPollDataProvider
    }

    private fun bindPollResultViews() {
        // For question 3 of 10 titled Q, a group poll shows "3 - 10 - Q" under the group title,
        // and any other poll shows "3 - Q".
        if (dataProvider.isGroupPoll) {
            (findCachedViewById(ViewIds.tv_poll_group_title) as MTextViewBold).text = dataProvider.currentQuestion.title!!
            (findCachedViewById(ViewIds.tv_poll_question_title) as MTextViewBold).text = String.format(
                "%s - %s - %s",
                dataProvider.questionNumber.toString(),
                dataProvider.questionCount.toString(),
                dataProvider.displayedQuestion.title
            )
        } else
            (findCachedViewById(ViewIds.tv_poll_question_title) as MTextViewBold).text = String.format(
                "%s - %s",
                dataProvider.questionNumber.toString(),
                dataProvider.displayedQuestion.title
            )


        (findCachedViewById(ViewIds.tv_poll_question_description) as MTextViewBold).text = dataProvider.displayedQuestion.description

        val pollOptionView = findCachedViewById(ViewIds.rv_poll_answers) as RecyclerView
        pollOptionView.layoutManager = LinearLayoutManager(this.requireContext())
        pollOptionView.setHasFixedSize(true)

        adapter = PollAnswerAdapter(dataProvider.displayedQuestion.options)
        adapter.setMinSelections(1)

        // Only a pollInfo.type of 1 applies setAllowChange(false) and setShowReport(true); other
        // types leave both settings untouched.
        if (dataProvider.pollInfo.type == 1){
            adapter.setAllowChange(false)
            adapter.setShowReport(true)
        }

        pollOptionView.adapter = adapter


    }

    override fun getAnswers(): PollAnswer {
        submission.questionId = dataProvider.displayedQuestion.questionId.toString()
        // adapter is only created in bindPollResultViews, so calling this before the view is
        // initialised throws.
        submission.answerIds = adapter.getSelectedAnswers()
        return submission
    }

    override fun handleBack(): Boolean = dataProvider.onBackPressed2()

    fun clearViewCache() {
        viewCache?.clear()
    }

    // Looks a view up once and keeps it until the view is destroyed.
    fun findCachedViewById(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view = viewCache!![id]
        // A cached null counts as a miss, so an id absent from the layout is searched again on
        // each call. Without a root view, the method returns null and caches nothing.
        if (view == null) {
            val root = getView() ?: return null
            view = root.findViewById(id)
            viewCache!![id] = view
        }
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cached views belong to the destroyed hierarchy, so clearing them makes later lookups use
        // the new root.
        clearViewCache()
    }

    companion object PollResultFactory {
        private val instances =
            HashMap<String, PollResultFragment>()

        fun clearInstances() {
            instances.clear()
        }

        /**
         * The same key returns the same instance until clearInstances runs; a new fragment gets an
         * empty argument bundle.
         */
        fun getInstance(key: String): PollResultFragment {
            val fragment = instances[key]
            if (fragment != null)
                return fragment


            val bundle = Bundle()

            val fragment2 = PollResultFragment()
            fragment2.arguments = bundle

            instances[key] = fragment2

            return fragment2
        }
    }
}
