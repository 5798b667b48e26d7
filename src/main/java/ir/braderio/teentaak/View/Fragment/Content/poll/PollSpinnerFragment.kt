/*
 * Shows one poll question with its options in a dropdown and reports the single picked option when
 * the host asks. Question data comes from the parent fragment through the PollView contract after
 * attach. onInitView fills the views and registers a listener that records the chosen answer id,
 * which getAnswers returns. Views are cached per instance until destroyed, and the companion keeps
 * one fragment per string key.
 */
package ir.braderio.teentaak.View.Fragment.Content.Poll

import android.content.Context
import android.os.Bundle
import android.view.View
import app.main.LayoutIds
import app.main.ViewIds
import ir.braderio.teentaak.Controller.Core.BaseFragment
import ir.braderio.teentaak.Model.PollAnswer
import ir.braderio.teentaak.View.Fragment.Content.poll.contract.DataCollector
import ir.braderio.teentaak.View.Fragment.Content.poll.contract.PollView as IPollDataProvider
import ir.norsabex.lib.View.MTextViewBold
import ir.norsabex.lib.View.Spinner.MaterialSpinner

class PollSpinnerFragment : BaseFragment(), DataCollector {


    private var viewCache: HashMap<Int, View?>? = null

    private lateinit var dataProvider: IPollDataProvider

    /**
     * Holds at most one answer id, written only by the spinner listener; it stays empty until the
     * user picks an item.
     */
    private var selectedOptions = ArrayList<String>()

    /**
     * Reused across calls: getAnswers overwrites and returns this same object.
     */
    private val submission = PollAnswer()
    override fun getLayoutId2(): Int {
        return LayoutIds.fragment_poll_spinner
    }

    override fun onInitView(bundle: Bundle?) {
        bindPollSpinnerViews()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Fails unless the parent fragment implements PollView; every later read of dataProvider
        // depends on this having run.
        dataProvider = parentFragment as IPollDataProvider
    }

    private fun bindPollSpinnerViews() {
        // For question 2 of 5 titled Q, a group poll shows "2 - 5 - Q" below the group title, and
        // any other poll shows "2 - Q".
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



        // Titles are added in option order, so spinner position i matches options[i], which the
        // listener relies on.
        val list = ArrayList<String>()
        for (i in 0 until dataProvider.displayedQuestion.options.size){
            list.add(dataProvider.displayedQuestion.options.get(i).ansTitle)
        }



        val mySpinner = findCachedViewById(ViewIds.spinner_poll_answers) as MaterialSpinner

        mySpinner.setItems(list)
        mySpinner.setOnItemSelectedListener(object : MaterialSpinner.OnItemSelectedListener<Any> {
            override fun onItemSelected(
                view: MaterialSpinner?,
                position: Int,
                id: Long,
                item: Any?
            ) {

                // Maps the position back to options by index.
                val selectedItem = dataProvider.displayedQuestion.options.get(position).answerId.toString()
                    // One dropdown gives one answer: a new pick replaces the last.
                    selectedOptions.clear()
                    // For example, picking position 1 whose answerId is 42 leaves ["42"].
                    selectedOptions.add(selectedItem)
            }
        })

    }

    override fun getAnswers(): PollAnswer {
        submission.questionId = dataProvider.displayedQuestion.questionId.toString()
        // Hands over the listener's list, which is empty if nothing was picked.
        submission.answerIds = selectedOptions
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
        // A cached null is treated as a miss, so a missing id is searched for again. Before the
        // view exists or after it is gone, null comes back and nothing is cached.
        if (view == null) {
            val root = getView() ?: return null
            view = root.findViewById(id)
            viewCache!![id] = view
        }
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops views of the destroyed hierarchy so a recreated view is not served stale
        // references.
        clearViewCache()
    }

    companion object PollSpinnerFactory {
        private val instances =
            HashMap<String, PollSpinnerFragment>()

        fun clearInstances() {
            instances.clear()
        }

        /**
         * Looks the key up first, so repeated calls share one instance until clearInstances; a new
         * fragment gets an empty argument bundle.
         */
        fun getInstance(key: String): PollSpinnerFragment {
            val fragment = instances[key]
            if (fragment != null)
                return fragment


            val bundle = Bundle()

            val fragment2 = PollSpinnerFragment()
            fragment2.arguments = bundle

            instances[key] = fragment2

            return fragment2
        }
    }
}
