package ir.braderio.teentaak.View.Fragment.Content.poll.question

import android.os.Bundle
import app.poll.answers.PollAnswerAdapter
import ir.braderio.teentaak.Model.PollQuestion

/**
 * A question answered by choosing any number of its options (type 4).
 */
class PollMultiListFragment : PollOptionFragment() {

    override fun configure(adapter: PollAnswerAdapter, question: PollQuestion) {
        adapter.setMinSelections(question.options.size)
    }

    companion object {
        private val instances = HashMap<String, PollMultiListFragment>()

        /** The same fragment for the same key until clearCache, so a revisited question keeps its choices. */
        fun newInstance(key: String): PollMultiListFragment =
            instances.getOrPut(key) { PollMultiListFragment().apply { arguments = Bundle() } }

        fun clearCache() {
            instances.clear()
        }
    }
}
