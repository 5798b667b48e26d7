/*
 * Steps through a poll's questions: loadPoll supplies the poll, setListener registers callbacks,
 * goNext and goPrevious move the position, and the properties report where it stands.
 */
package ir.braderio.teentaak.View.Fragment.Content.poll.contract

import ir.braderio.teentaak.Model.Poll
import ir.braderio.teentaak.Model.PollQuestion

interface QuestionManager {
    val index: Int
    val totalCount: Int
    /**
     * Implementations that don't override this report zero answered.
     */
    val answeredCount: Int
        get() = 0
    val lastIndex: Int
    val question: PollQuestion
    val currentQuestionModel: PollQuestion?
        get() = null
    fun setListener(listener: QuestionManagerListener)
    fun loadPoll(poll: Poll)
    fun goNext()
    fun goPrevious()
    fun hasNext(): Boolean
    val isFirstQuestion: Boolean
}
