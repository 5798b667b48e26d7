/*
 * Shows a question's options as a vertical RecyclerView list backed by PollAnswerAdapter, and
 * reports the adapter's current selection as the answer. setupViews builds the adapter from the
 * displayed question and keeps it in a field that getAnswers reads. The parent fragment must
 * implement the poll contract, since onAttach casts to it. Fragments are reused per string key
 * through the companion map, and views found by id are cached until onDestroyView.
 */
package ir.braderio.teentaak.View.Fragment.Content.Poll

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.main.R
import app.poll.answers.PollAnswerAdapter
import ir.braderio.teentaak.Controller.Core.BaseFragment
import ir.braderio.teentaak.Model.PollAnswer
import ir.braderio.teentaak.View.Fragment.Content.poll.contract.DataCollector
import ir.braderio.teentaak.View.Fragment.Content.poll.contract.PollView as IPollDataProvider
import ir.norsabex.lib.View.MTextViewBold

class PollOptionListFragment : BaseFragment(), DataCollector {


    private lateinit var dataProvider: IPollDataProvider
    /**
     * Assigned only in setupViews, so calling getAnswers before the view is initialized throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var adapter: PollAnswerAdapter
    override fun getLayoutId(): Int =
        R.layout.P0



    override fun onDestroyView() {
        super.onDestroyView()
        // Releases cached views of the destroyed hierarchy so a recreated view of this reused
        // fragment is found again.
        clearViewCache()
    }

    override fun onInitView(savedInstanceState: Bundle?) {
        setupViews()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Fails with an exception if there is no parent fragment or it does not implement the
        // contract.
        dataProvider = parentFragment as IPollDataProvider
    }

    private fun setupViews() {

        // The heading format follows the poll kind: "number - count - title" for group polls,
        // "number - title" otherwise.
        if(dataProvider.isGroupPoll){
            (findViewCached(R.id.tf) as MTextViewBold).text = dataProvider.currentQuestion.title!!
            (findViewCached(R.id.tf) as MTextViewBold).text = "%s - %s - %s".format(
                dataProvider.questionNumber,
                dataProvider.questionCount,
                dataProvider.displayedQuestion.title
            )
        }else{
            (findViewCached(R.id.tf) as MTextViewBold).text = "%s - %s".format(
                dataProvider.questionNumber,
                dataProvider.displayedQuestion.title
            )
        }

        (findViewCached(R.id.sf) as MTextViewBold).text =
            dataProvider.displayedQuestion.description
        (findViewCached(R.id.Ie) as RecyclerView).apply {
            // onInitView runs with a view present, so the fragment is attached and requireContext
            // does not throw here.
            layoutManager = LinearLayoutManager(requireContext())
            hasFixedSize()
             adapter = PollAnswerAdapter(
                dataProvider.displayedQuestion.options
            ).apply {
                setMinSelections(dataProvider.displayedQuestion.maxValue)
            }.also {
                // Inside apply, the name adapter means RecyclerView.adapter, so the qualified this
                // is needed to store the same adapter in the fragment's field.
                this@PollOptionListFragment.adapter = it
            }
        }
    }

    override fun handleBack(): Boolean {
        return dataProvider.onBackPressed2()
    }


    /**
     * Reused for every call, so callers holding it see later overwrites.
     */
    private val result =  PollAnswer()

    override fun getAnswers(): PollAnswer {
        result.questionId = dataProvider.displayedQuestion.questionId.toString()
        // Each call replaces answerIds with whatever the adapter reports at that moment.
        result.answerIds = adapter.getSelectedAnswers()
        return result
    }

    // ایجاد singleton برای هر فرگمنت با کلید منحصر به فرد
    companion object {
        /**
         * Companion storage keeps fragments alive between screens until clearInstances empties it.
         */
        private val instances = HashMap<String, PollOptionListFragment>()

        fun clearInstances() {
            instances.clear()
        }

        fun getInstance(key: String): PollOptionListFragment {
            // A known key returns the stored fragment. An unknown key creates one with empty
            // arguments and stores it.
            return instances[key] ?: PollOptionListFragment().apply {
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
        // The map is created lazily on the first lookup after construction.
        val cache = viewCache ?: HashMap<Int, View>().also { viewCache = it }
        // Only found views are cached. A null from a missing view or id is returned as is and
        // retried next time.
        return cache[viewId] ?: view?.findViewById<View>(viewId)?.also { cache[viewId] = it }
    }
}
