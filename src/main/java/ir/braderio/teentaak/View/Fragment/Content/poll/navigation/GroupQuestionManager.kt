/*
 * Steps through a poll whose top-level questions are groups of sub-questions, alternating between
 * a group's info page and its sub-questions. State lives in groupCounter, questionCounter and two
 * flags: isPeakingNewGroup sends the next goNext to the following group's info page, and
 * isInGroupPage makes goNext enter that group's questions. Forward moves tell the listener what to
 * show: onOpenFragment for an info page, onQuestionChanged for a sub-question, and onClose past
 * the last group. goPrevious only moves the counters and flags. loadPoll and setListener must be
 * called before any navigation, since both fields are lateinit.
 */
package ir.braderio.teentaak.View.Fragment.Content.poll.navigation

import android.util.Log
import ir.braderio.teentaak.Model.Poll
import ir.braderio.teentaak.Model.PollQuestion
import ir.braderio.teentaak.View.Fragment.Content.poll.PollInfoFragment
import ir.braderio.teentaak.View.Fragment.Content.poll.contract.QuestionManager
import ir.braderio.teentaak.View.Fragment.Content.poll.contract.QuestionManagerListener

class GroupQuestionManager : QuestionManager {
    /**
     * Sub-questions in every group before the current one plus the current position; e.g. with
     * groups of 3 and 2, group 1 question 1 gives 3 + 1 = 4.
     */
    override val answeredCount: Int get() {
        var tQuestionCount = 0
        for (i in 0 until groupCounter) {
            tQuestionCount += poll.questions[i].subQuestions!!.size
        }
        tQuestionCount += questionCounter
        return tQuestionCount
    }

    private lateinit var watcher: QuestionManagerListener
    /**
     * Both counters start at -1, so the first goNext lands on group 0's info page and entering a
     * group lands on its question 0.
     */
    private var questionCounter: Int = -1
    private var groupCounter: Int = -1
    // next step opens the following group's info page
    private var isPeakingNewGroup = true
    // the current group's info page is shown instead of a question
    private var isInGroupPage = false
    private lateinit var poll: Poll

    override val question: PollQuestion get() {
        // Valid only while both counters point at a real sub-question; with either at -1 the list
        // access throws IndexOutOfBoundsException.
        return poll.questions[groupCounter].subQuestions!![questionCounter]!!
    }

    override fun loadPoll(poll: Poll) {
        this.poll = poll
    }

    override fun setListener(watcher: QuestionManagerListener) {
        this.watcher = watcher
    }

    /**
     * Sum of sub-question counts across groups, e.g. groups of 3 and 2 give 5; info pages are not
     * counted.
     */
    override val totalCount: Int get() {
        var count = 0
        for (i in 0 until poll.questions!!.size) {
            count += poll.questions!![i].subQuestions?.size!!
        }
        return count
    }

    /**
     * False only on the last sub-question of the last group, e.g. group 1, question 1 with groups
     * of 3 and 2.
     */
    override fun hasNext(): Boolean {
        // last question
        var hasNext = !(groupCounter == poll.questions!!.size - 1 && questionCounter == poll.questions!![groupCounter].subQuestions!!.size - 1)

        return hasNext
    }

    override fun goNext() {
        log("nextQuestion ->")
        // Checked in this order: a pending new group wins, then an open info page, then movement
        // within the group.
        if (isPeakingNewGroup) {
            onNextGroup()
        } else if (isInGroupPage) {
            doActionInGroupPage()
        } else {
            when {
                // For an empty group, size - 1 is -1, which equals questionCounter after
                // doActionInGroupPage, so it goes straight to onGroupEnd and on to the next
                // group's page.
                questionCounter < poll.questions!![groupCounter].subQuestions?.size!! - 1 -> onNextGroupQuestion()
                questionCounter == poll.questions!![groupCounter].subQuestions?.size!! - 1 -> onGroupEnd()
            }
        }
    }

    override fun goPrevious() {
        log("backQuestion() -> ")
        // Leaving an info page steps back into the previous group rather than to an earlier
        // question of this one.
        if (isInGroupPage) {
            goToLastQuestionInPreviousGroup()
            return
        }
        when {
            questionCounter == 0 -> showCurrentGroup()
            questionCounter > 0 -> onBackGroupQuestion()
            // Reached when questionCounter is negative, as after stepping back from group 0's info
            // page; both counters are then reset to -1.
            groupCounter == -1 -> onBackGroupEnd()
        }
    }

    /**
     * Position inside the current group, not across the whole poll.
     */
    override val index: Int get() {
        return questionCounter
    }

    /**
     * Returns the current group index, unlike NormalQuestionManager, where this is the last
     * question index.
     */
    override val lastIndex: Int get() {
        return groupCounter
    }

    override val isFirstQuestion: Boolean get() {
        // True only on the first group's info page, not on its first sub-question.
        return groupCounter == 0 && isInGroupPage
    }

    private fun onNextGroup() {
        isPeakingNewGroup = false
        groupCounter++
        log("onNextGroup -> mGroupCounter: $groupCounter mQuestionCounter: $questionCounter")

        // Stepping past the last group closes the poll instead of opening an info page.
        if (groupCounter == poll.questions!!.size) {
            onFinishedPoll()
            return
        }
        peakNewGroup()
    }

    private fun peakNewGroup() {
        isInGroupPage = true
        log("peakNewGroup -> mGroupCounter: $groupCounter isPeakingNewGroup: $isPeakingNewGroup isInGroupPage: $isInGroupPage")
        watcher.onOpenFragment(PollInfoFragment.newInstance())
    }

    private fun doActionInGroupPage() {
        isInGroupPage = false
        // Reset to -1 so that the goNext below, through onNextGroupQuestion, lands on the group's
        // question 0.
        questionCounter = -1
        log("doActionInGroupPage -> mGroupCounter: $groupCounter mQuestionCounter: $questionCounter isInGroupPage: $isInGroupPage")

        goNext()
    }

    private fun onNextGroupQuestion() {

        questionCounter++
        log("onNextGroupQuestion -> mQuestionCounter: $questionCounter - mGroupCounter: $groupCounter ")
        watcher.onQuestionChanged(poll.questions!![groupCounter].subQuestions?.get(questionCounter)!!)
    }

    private fun showCurrentGroup() {
        // Question 0 steps back onto its own group's info page.
        isInGroupPage = true
        log("showCurrentGroup() -> mGroupCounter: $groupCounter - mQuestionCounter: $questionCounter isInGroupPage: $isInGroupPage")

    }

    private fun onGroupEnd() {
        // Raising the flag and calling goNext moves straight on to the next group's info page, or
        // closes the poll after the last group.
        isPeakingNewGroup = true
        log("onGroupEnd -> mGroupCounter: $groupCounter isPeakingNewGroup: $isPeakingNewGroup")

        goNext()
    }

    private fun onBackGroupQuestion() {
        questionCounter--
        log("onBackGroupQuestion() -> mQuestionCounter: $questionCounter")

    }

    private fun onBackGroupEnd() {

        groupCounter = -1
        questionCounter = -1
        log("onBackGroupEnd() -> mGroupCounter: $groupCounter - mQuestionCounter: $questionCounter")

    }

    private fun onFinishedPoll() {
        log("onFinishedPoll ->  ")
        watcher.onClose()
    }

    private fun goToLastQuestionInPreviousGroup() {
        isInGroupPage = false

        // questionCounter is set one past the last index so that the goPrevious below decrements
        // it onto the last sub-question; e.g. a previous group of 3 gives 3, then 2. An empty
        // previous group gives 0, which shows that group's info page instead.
        if (--groupCounter > -1) {
            questionCounter = poll.questions!![groupCounter].subQuestions?.size!!
        }
        log("goToLastQuestionInPreviousGroup() -> mGroupCounter: $groupCounter - mQuestionCounter: $questionCounter isInGroupPage: $isInGroupPage")

        goPrevious()
    }

    private fun log(message: String) {
        Log.d("GroupQuestionManager", message)
    }

    override val currentQuestionModel: PollQuestion? get() {
        // The current group itself, not the current sub-question.
        return poll.questions!![groupCounter]
    }
}
