/*
 * Callbacks through which a question manager asks its host to show a question, open a screen,
 * close, or handle onEmpty.
 */
package ir.braderio.teentaak.View.Fragment.Content.poll.contract

import ir.braderio.teentaak.Controller.Core.BaseFragment
import ir.braderio.teentaak.Model.PollQuestion

interface QuestionManagerListener {
    fun onQuestionChanged(question: PollQuestion)

    fun onOpenFragment(fragment: BaseFragment)

    fun onClose()

    fun onEmpty()


}
