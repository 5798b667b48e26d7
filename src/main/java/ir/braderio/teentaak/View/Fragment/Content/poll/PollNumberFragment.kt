/*
 * Asks for a single whole number. It shows the question heading and description taken from the
 * parent fragment, starts an edit field at 0, and wires two image buttons that add or subtract
 * one. getAnswers copies the field's current text into a reused list and PollAnswer. The parent
 * fragment must implement the poll contract, because onAttach casts to it. Instances are kept in a
 * companion map by string key, and looked-up views are held in a cache that is emptied when the
 * view is destroyed.
 */
package ir.braderio.teentaak.View.Fragment.Content.Poll

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import app.main.R
import ir.braderio.teentaak.Controller.Core.BaseFragment
import ir.braderio.teentaak.Model.PollAnswer
import ir.braderio.teentaak.View.Fragment.Content.poll.contract.DataCollector
import ir.braderio.teentaak.View.Fragment.Content.poll.contract.PollView as IPollDataProvider
import ir.norsabex.lib.View.MEditText
import ir.norsabex.lib.View.MTextViewBold

class PollNumberFragment : BaseFragment(), DataCollector {


    /**
     * Set in onAttach, so reading it before the fragment is attached throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var dataProvider: IPollDataProvider
    override fun getLayoutId(): Int =
        R.layout.Q0



    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the cached views means a view hierarchy created later for this same reused
        // instance is looked up fresh, not served from the destroyed one.
        clearViewCache()
    }

    override fun onInitView(savedInstanceState: Bundle?) {
        setupViews()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A missing parent, or a parent of another type, makes this cast throw.
        dataProvider = parentFragment as IPollDataProvider
    }

    /**
     * The same list object is refilled by collectAnswers and handed to result, so a returned
     * answer changes when answers are collected again.
     */
    private val answers = ArrayList<String>()
    private fun setupViews() {

        // Group polls also fill the group title and put the count in the heading, e.g. "3 - 10 -
        // title". Single polls show "3 - title".
        if(dataProvider.isGroupPoll){
            (findViewCached(R.id.wk) as MTextViewBold).text = dataProvider.currentQuestion.title!!
            (findViewCached(R.id.yk) as MTextViewBold).text = "%s - %s - %s".format(
                dataProvider.questionNumber,
                dataProvider.questionCount,
                dataProvider.displayedQuestion.title
            )
        }else{
            (findViewCached(R.id.yk) as MTextViewBold).text = "%s - %s".format(
                dataProvider.questionNumber,
                dataProvider.displayedQuestion.title
            )
        }

        (findViewCached(R.id.xk) as MTextViewBold).text =
            dataProvider.displayedQuestion.description
        (findViewCached(R.id.D0) as MEditText).apply {
            // The field is reset to 0 each time the view is initialized.
            setText("0")
        }
        (findViewCached(R.id.e3) as AppCompatImageView).setOnClickListener {

             (findViewCached(R.id.D0) as MEditText).apply {
                // an empty field counts as zero
                var number = text.toString().toIntOrNull() ?: 0
                // For example "5" becomes "6", and "abc" becomes "1". Text beyond the Int range
                // also parses to null, so it restarts from 0.
                number++
                setText(number.toString())
            }

        }

        (findViewCached(R.id.S2) as AppCompatImageView).setOnClickListener {

             (findViewCached(R.id.D0) as MEditText).apply {
                // an empty field counts as zero
                var number = text.toString().toIntOrNull() ?: 0
                // No lower bound is applied here, so "0" becomes "-1".
                number--
                setText(number.toString())
            }

        }

    }

    private fun collectAnswers() {

        answers.clear()
         val mEditText = findViewCached(R.id.D0) as MEditText
        // An empty field gives an empty list. Any other text, including typed non-numeric text, is
        // passed on unchanged.
        if(mEditText.text!!.isNotEmpty()){
            answers.add(mEditText.text.toString())
        }

    }

    override fun handleBack(): Boolean {
        // Back handling is left entirely to the parent fragment.
        return dataProvider.onBackPressed2()
    }

    /**
     * One answer object per fragment, overwritten on every getAnswers call.
     */
    private val result =  PollAnswer()
    override fun getAnswers(): PollAnswer {
        // Runs first so the list reflects the field as it is right now.
        collectAnswers()
        result.questionId = dataProvider.displayedQuestion.questionId.toString()
        result.answerIds = answers
        return result
    }

    // ایجاد singleton برای هر فرگمنت با کلید منحصر به فرد
    companion object {
        /**
         * Held in the companion, so fragments outlive their views and are shared across callers
         * until clearInstances runs.
         */
        private val instances = HashMap<String, PollNumberFragment>()

        fun clearInstances() {
            instances.clear()
        }

        fun getInstance(key: String): PollNumberFragment {
            // getInstance("q1") twice returns the same fragment. After clearInstances, a new one
            // is created and stored.
            return instances[key] ?: PollNumberFragment().apply {
                arguments = Bundle()
                instances[key] = this
            }
        }
    }


    // مشترک برای هر فرگمنت
    private var viewCache: HashMap<Int, View>? = null


    fun clearViewCache() {
        viewCache?.clear()
    }

    fun findViewCached(viewId: Int): View? {
        val cache = viewCache ?: HashMap<Int, View>().also { viewCache = it }
        // Returns null if the view is not created yet or the id is absent. Misses are not cached,
        // so they are retried next call. Callers cast with a non-null `as`, so a null result makes
        // them throw.
        return cache[viewId] ?: view?.findViewById<View>(viewId)?.also { cache[viewId] = it }
    }
}
