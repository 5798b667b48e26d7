/*
 * Steps through a flat list of poll questions with a single index that starts at -1. goNext
 * advances and reports the new question to the listener, or calls onClose when already on the last
 * one. goPrevious steps back without telling the listener, or calls onEmpty from the first
 * question. loadPoll and setListener must run before navigating, since both fields are lateinit.
 */
package ir.braderio.teentaak.View.Fragment.Content.poll.navigation

import android.util.Log
import ir.braderio.teentaak.Model.Poll
import ir.braderio.teentaak.Model.PollQuestion
import ir.braderio.teentaak.View.Fragment.Content.poll.contract.QuestionManager
import ir.braderio.teentaak.View.Fragment.Content.poll.contract.QuestionManagerListener

class NormalQuestionManager : QuestionManager {
    override val answeredCount: Int get() {
        // Counts the questions before the current one; at index 2, two have been passed.
        return questionCounter
    }

    private var questionCounter = -1
    private lateinit var watcher: QuestionManagerListener
    private lateinit var poll: Poll

    override val question: PollQuestion get() {
        // Throws before the first goNext, while the index is still -1.
        return poll.questions!![questionCounter]
    }


    override fun loadPoll(poll: Poll) {
        this.poll = poll
    }

    override fun setListener(watcher: QuestionManagerListener) {
        this.watcher = watcher
    }

    override val totalCount: Int get() {
        return poll.questions!!.size
    }

    override fun hasNext(): Boolean {
        // With an empty list, size - 1 is -1, equal to the starting index, so hasNext is false and
        // goNext closes at once.
        return questionCounter != poll.questions!!.size - 1
    }

    override fun goNext() {
        when {
            questionCounter < poll.questions!!.size - 1 -> nextNormalQuestion()
            questionCounter == poll.questions!!.size - 1 -> onFinishedPoll()
        }
    }

    override fun goPrevious() {
        // At index 0, or at -1 before any question was shown, this reports onEmpty instead of
        // moving.
        if (questionCounter > 0) {
            onBackNormalQuestion()
        } else {
            onBackNormalQuestionEnd()
        }
    }

    override val index: Int get() {
        return questionCounter
    }

    /** The index of the last question, so PollFragment's questionCount is the list size. */
    override val lastIndex: Int get() {
        return poll.questions!!.size - 1
    }

    override val isFirstQuestion: Boolean get() {
        return questionCounter == 0
    }

    private fun onFinishedPoll() {
        log("onFinishedPoll ->  ")
        watcher.onClose()
    }

    private fun nextNormalQuestion() {
        questionCounter++
        log("nextNormalQuestion -> mQuestionCounter: $questionCounter")
        watcher.onQuestionChanged(poll.questions!![questionCounter])
    }

    private fun onBackNormalQuestion() {
        // Only the index moves; the listener is not told, so the caller must read question
        // afterwards.
        questionCounter--
        log("onBackNormalQuestion() -> mQuestionCounter: $questionCounter")

    }

    private fun onBackNormalQuestionEnd() {
        log("onBackNormalQuestionEnd() -> ")
        watcher.onEmpty()
    }

    private fun log(message: String) {
        Log.d("NormalQuestionManager", message)
    }
}
