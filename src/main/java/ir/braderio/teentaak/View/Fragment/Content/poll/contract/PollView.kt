/*
 * Exposes the poll host's state to its screens: the current and displayed question, position and
 * count, poll settings, grouping, and back handling.
 */
package ir.braderio.teentaak.View.Fragment.Content.poll.contract

import ir.braderio.teentaak.Model.PollQuestion
import ir.braderio.teentaak.Model.PollSetting

interface PollView {


    val currentQuestion: PollQuestion
    val displayedQuestion: PollQuestion
    val questionNumber: Int
    val questionCount: Int
    val pollInfo: PollSetting
    val isGroupPoll: Boolean
     fun onBackPressed2(): Boolean
}
