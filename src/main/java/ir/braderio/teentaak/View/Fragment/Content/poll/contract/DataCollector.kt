/*
 * Lets an answer screen hand over its current answer as a poll answer model.
 */
package ir.braderio.teentaak.View.Fragment.Content.poll.contract

import ir.braderio.teentaak.Model.PollAnswer as PollAnswerResultModel
interface DataCollector {

    fun getAnswers(): PollAnswerResultModel
}
