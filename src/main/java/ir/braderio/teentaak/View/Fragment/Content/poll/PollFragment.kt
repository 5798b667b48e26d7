/*
 * Shows one free-text poll question and hands back what the user typed. On attach, the parent
 * fragment becomes the data provider. onInitView then binds the titles, the description, an input
 * length limit and a live character counter from the provider's displayed question. getAnswers
 * reads the text box into a single reused PollAnswer, so onAttach and the view setup must both
 * have run before it is called. Instances are cached per key in the companion map until
 * clearInstances empties it.
 */
package ir.braderio.teentaak.View.Fragment.Content.Poll

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import ir.braderio.teentaak.Controller.Core.BaseFragment
import ir.braderio.teentaak.Model.PollAnswer
import ir.braderio.teentaak.R
import ir.braderio.teentaak.View.Fragment.Content.poll.contract.DataCollector
import ir.braderio.teentaak.View.Fragment.Content.poll.contract.PollView as IPollDataProvider
import kotlinx.android.synthetic.main.fragment_poll_text.*

class PollFragment : BaseFragment(), DataCollector {
    // Set in onAttach by casting the parent fragment, so this fragment must sit inside one that
    // implements the provider interface, or the cast throws ClassCastException.
    private lateinit var dataProvider: IPollDataProvider
    private var answers = ArrayList<String>()
    private var maxLength = 20
    // One object reused by every getAnswers call, so a caller keeping an earlier result sees its
    // fields overwritten by the next call.
    private val pollAnswer = PollAnswer()


    private fun bindPollTexts() {
        if (dataProvider.isGroupPoll) {
            tv_poll_group_title.text = dataProvider.currentQuestion.title!!
            // Example: questionNumber 3 and questionCount 10 give "3 - 10 - " followed by the
            // question title.
            tv_poll_question_title.text = "${dataProvider.questionNumber} - ${dataProvider.questionCount} - ${dataProvider.displayedQuestion.quesTitle}"

        } else {
            tv_poll_question_title.text = "${dataProvider.questionNumber} - ${dataProvider.displayedQuestion.quesTitle}"
        }


        tv_poll_question_description.text = dataProvider.displayedQuestion.description

        // Only questions allowing more than 20 characters get the "0 / max" counter and a taller
        // box; e.g. maxValue 200 shows "0 / 200", while maxValue 15 leaves the counter as the
        // layout sets it.
        if (dataProvider.displayedQuestion.maxValue > maxLength) {
            tv_max_line.text = "0" + " / " + dataProvider.displayedQuestion?.maxValue?.toString()
            et_poll.minHeight = resources.getDimension(R.dimen.poll_text_min_height).toInt()
        }

        // A limit of 0 or below falls back to maxLength, so maxValue 0 caps input at 20
        // characters; the filter is appended so that filters already on the box stay active.
        if (dataProvider.displayedQuestion.maxValue > 0)
            et_poll.filters = et_poll.filters + InputFilter.LengthFilter(dataProvider.displayedQuestion.maxValue)
        else
            et_poll.filters = et_poll.filters + InputFilter.LengthFilter(maxLength)

        et_poll.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
                // With the LengthFilter above, text cannot grow past a positive maxValue, so this
                // check passes on each edit and the counter tracks the current length.
                if (text!!.length <= dataProvider.displayedQuestion.maxValue) {
                    tv_max_line.text = "${text.length} / ${dataProvider.displayedQuestion?.maxValue?.toString()}"
                }
            }
        })
    }

    override fun getLayoutId2(): Int {
        return R.layout.fragment_poll_text
    }

    override fun onInitView(savedInstanceState: Bundle?) {
        bindPollTexts()
    }

    override fun handleBack(): Boolean {
        return dataProvider.onBackPressed2()
    }


    override fun onAttach(context: Context) {
        super.onAttach(context)
        dataProvider = parentFragment as IPollDataProvider
    }

    override fun getAnswers(): PollAnswer {
        // Refreshes answers from the text box first, so the returned object reflects the current
        // input.
        collectAnswers()

        pollAnswer.questionId = dataProvider.displayedQuestion.questionId.toString()
        // The same list object is assigned each time, so the next collectAnswers also clears what
        // an earlier result holds.
        pollAnswer.answerIds = answers
        return pollAnswer
    }

    private fun collectAnswers() {
        answers.clear()
        // isNotBlank implies isNotEmpty, so any non-empty text, whitespace included, becomes the
        // single answer; empty text leaves the list empty.
        if (et_poll.text!!.isNotEmpty() || et_poll.text!!.isNotBlank()) answers.add(et_poll.text.toString())
    }


    companion object {
        /**
         * Maps each key to one fragment, so repeated requests for the same key return the same
         * object.
         */
        private val instances = HashMap<String, PollFragment>()

        fun clearInstances() {
            instances.clear()
        }

        /**
         * Returns the cached fragment for key, or creates one with an empty arguments bundle and
         * stores it; e.g. two calls with the same key yield one instance until clearInstances
         * runs.
         */
        fun getInstance(key: String): PollFragment {
            var instance = instances[key]
            if (instance != null) {
                return instance
            }
            val args = Bundle()
            instance = PollFragment()
            instance.arguments = args
            instances[key] = instance
            return instance
        }
    }

}
