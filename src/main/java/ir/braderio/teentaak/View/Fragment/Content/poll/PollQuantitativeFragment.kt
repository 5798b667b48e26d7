/*
 * Asks for a value on a numeric scale using an IndicatorSeekBar that spans the question's minValue
 * to maxValue, with its end labels shown beside it. While the user drags, the text of the current
 * tick is kept as the only answer, and getAnswers reports it with the question id. The parent
 * fragment must implement the poll contract, cast in onAttach. Fragments are reused by string key
 * through the companion map, and view lookups are cached until the view is destroyed.
 */
package ir.braderio.teentaak.View.Fragment.Content.Poll

import android.content.Context
import android.os.Bundle
import android.view.View
import app.main.R
import com.warkiz.widget.IndicatorSeekBar
import com.warkiz.widget.OnSeekChangeListener
import com.warkiz.widget.SeekParams
import ir.braderio.teentaak.Controller.Core.BaseFragment
import ir.braderio.teentaak.Model.PollAnswer
import ir.braderio.teentaak.View.Fragment.Content.poll.contract.DataCollector
import ir.braderio.teentaak.View.Fragment.Content.poll.contract.PollView as IPollDataProvider
import ir.norsabex.lib.View.JustifiedTextView
import ir.norsabex.lib.View.MTextView
import ir.norsabex.lib.View.MTextViewBold
import kotlin.math.abs

class PollQuantitativeFragment : BaseFragment(), DataCollector {


    /**
     * Assigned in onAttach and read by setupViews and getAnswers, which throw if it is unset.
     */
    private lateinit var dataProvider: IPollDataProvider
    override fun getLayoutId(): Int =
        R.layout.W0



    override fun onDestroyView() {
        super.onDestroyView()
        // Lets a view created later for this reused fragment be looked up again instead of using
        // destroyed views.
        clearViewCache()
    }

    override fun onInitView(savedInstanceState: Bundle?) {
        setupViews()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        dataProvider = parentFragment as IPollDataProvider
    }

    /**
     * Holds at most one entry. If the seek bar is never moved, it stays empty and getAnswers
     * reports no answer ids.
     */
    private val answers = ArrayList<String>()
    private fun setupViews() {

        // Group polls use "number - count - title", e.g. "2 - 8 - title". Single polls use "2 -
        // title".
        if(dataProvider.isGroupPoll){
            (findViewCached(R.id.rf) as MTextViewBold).text = dataProvider.currentQuestion.title!!
            (findViewCached(R.id.uf) as MTextViewBold).text = "%s - %s - %s".format(
                dataProvider.questionNumber,
                dataProvider.questionCount,
                dataProvider.displayedQuestion.title
            )
        }else{
            (findViewCached(R.id.uf) as MTextViewBold).text = "%s - %s".format(
                dataProvider.questionNumber,
                dataProvider.displayedQuestion.title
            )
        }

        (findViewCached(R.id.qf) as JustifiedTextView).text =
            dataProvider.displayedQuestion.description

        val minValue = dataProvider.displayedQuestion.minValue
        val maxValue = dataProvider.displayedQuestion.maxValue
        // One step per integer between the bounds. For example, min 1 and max 5 give 4, and abs
        // gives the same count if the bounds are reversed.
        val numberOfOptions: Int = abs(minValue - maxValue)
        // Equal bounds leave the labels and seek bar unconfigured, so no value can be chosen and
        // answers stays empty.
        if (numberOfOptions == 0) return

        (findViewCached(R.id.nf) as MTextView).text = dataProvider.displayedQuestion.minLabel
        (findViewCached(R.id.mf) as MTextView).text = dataProvider.displayedQuestion.maxLabel

        (findViewCached(R.id.Se) as IndicatorSeekBar).apply {
            // Ticks are steps plus one, so the range 1 to 5 gives 5 ticks, one per value.
            setTickCount(numberOfOptions + 1)
            setMin(minValue.toFloat())
            setMax(maxValue.toFloat())
            setOnSeekChangeListener(object : OnSeekChangeListener {
                override fun onStartTrackingTouch(seekBar: IndicatorSeekBar) {}

                override fun onSeeking(seekParams: SeekParams) {
                    // Clearing first keeps a single entry, so each seek event replaces the
                    // previous value instead of adding to it.
                    answers.clear()
                    answers.add(seekParams.tickText)
                }

                override fun onStopTrackingTouch(seekBar: IndicatorSeekBar) {

                }
            })
        }

    }

    override fun handleBack(): Boolean {
        // Back presses are decided by the parent fragment.
        return dataProvider.onBackPressed2()
    }

    /**
     * One answer object per fragment, rewritten on each call.
     */
    private val result =  PollAnswer()
    override fun getAnswers(): PollAnswer {

        result.questionId = dataProvider.displayedQuestion.questionId.toString()
        // The live list is assigned, not a copy, so later seeking changes an answer already
        // returned.
        result.answerIds = answers
        return result
    }

    // ایجاد singleton برای هر فرگمنت با کلید منحصر به فرد
    companion object {
        /**
         * Companion storage outlives individual views. Entries stay until clearInstances.
         */
        private val instances = HashMap<String, PollQuantitativeFragment>()

        fun clearInstances() {
            instances.clear()
        }

        fun getInstance(key: String): PollQuantitativeFragment {
            // A stored fragment is returned for a known key. Otherwise a new one with empty
            // arguments is created and remembered.
            return instances[key] ?: PollQuantitativeFragment().apply {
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
        // Creates the map on first use.
        val cache = viewCache ?: HashMap<Int, View>().also { viewCache = it }
        // A null result is not cached, so a lookup made before the view exists is retried later.
        // The non-null casts in setupViews throw on null.
        return cache[viewId] ?: view?.findViewById<View>(viewId)?.also { cache[viewId] = it }
    }
}
