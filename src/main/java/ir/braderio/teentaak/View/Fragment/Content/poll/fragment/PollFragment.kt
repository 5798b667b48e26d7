/*
 * Hosts one poll: reads a Poll from arguments, builds a question manager chosen by the poll's
 * grouping setting, and shows one child answer screen at a time in flPollContainer. The manager
 * drives the screen through its listener: onQuestionChanged picks an answer screen by question
 * type, onOpenFragment loads a given screen, and onClose submits the collected answers. Next pulls
 * the answer from the shown child when it is a DataCollector, keeps it in pollAnswers and advances
 * the manager. Back moves the manager back and then pops the child back stack. A back-stack
 * listener refreshes the next/finish label, the previous button and the progress bar after every
 * change.
 */
package ir.braderio.teentaak.View.Fragment.Content.poll.fragment

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.lifecycleScope

import app.util.FragmentNavigator
import app.core.main.R
import app.data.common.CustomResult
import app.media.repository.PollRepo

import ir.braderio.teentaak.Controller.Core.BaseFragment
import ir.braderio.teentaak.Controller.Extention.setGone
import ir.braderio.teentaak.Controller.Extention.setInvisible
import ir.braderio.teentaak.Controller.Extention.setVisible
import ir.braderio.teentaak.Controller.Extention.show
import ir.braderio.teentaak.Model.Poll
import ir.braderio.teentaak.Model.PollAnswer as PollAnswerResultModel
import ir.braderio.teentaak.Model.PollQuestion
import ir.braderio.teentaak.Model.PollSetting
import ir.braderio.teentaak.View.Fragment.Content.poll.PollFinishFragment
import ir.braderio.teentaak.View.Fragment.Content.poll.contract.DataCollector
import ir.braderio.teentaak.View.Fragment.Content.poll.contract.PollView
import ir.braderio.teentaak.View.Fragment.Content.poll.contract.QuestionManager
import ir.braderio.teentaak.View.Fragment.Content.poll.contract.QuestionManagerListener
import ir.braderio.teentaak.View.Fragment.Content.poll.navigation.QuestionManagerFactory
import ir.braderio.teentaak.View.Fragment.Content.poll.navigation.QuestionType
import ir.braderio.teentaak.View.Fragment.Content.Poll.PollOptionListFragment
import ir.braderio.teentaak.View.Fragment.Content.poll.question.PollMultiListFragment
import ir.braderio.teentaak.View.Fragment.Content.Poll.PollNumberFragment
import ir.braderio.teentaak.View.Fragment.Content.poll.question.PollOptionFragment
import ir.braderio.teentaak.View.Fragment.Content.Poll.PollQuantitativeFragment
import ir.braderio.teentaak.View.Fragment.Content.Poll.PollResultFragment
import ir.braderio.teentaak.View.Fragment.Content.Poll.PollSpinnerFragment
import ir.braderio.teentaak.View.Fragment.Content.Poll.PollFragment as PollTextFragment
import ir.norsabex.lib.Utils
import ir.norsabex.lib.View.MTextView

import org.koin.android.ext.android.inject

/**
 * Implements PollView: question properties come from the question manager, settings from
 * poll.setting.
 */
class PollFragment : BaseFragment(), PollView {

    override fun getLayoutId2(): Int =
        R.layout.poll_fragment

    /**
     * Set only by readArguments; a fragment created without arguments leaves it uninitialised, and
     * setupQuestionManager then throws.
     */
    private lateinit var poll: Poll
    private   lateinit var questionManager: QuestionManager
    /**
     * Answers gathered by Next and sent as a whole by submitAnswers.
     */
    private val pollAnswers = mutableListOf<PollAnswerResultModel>()
    /**
     * Resolved lazily through Koin on first use, which is in submitAnswers.
     */
    private val pollService: PollRepo by inject()




    /**
     * Order matters: poll must be read before the manager is built from its settings, and goNext
     * runs last, after setListener, so whatever the manager reports on that first step reaches
     * showQuestion or loadFragment.
     */
    override fun onInitView(savedInstanceState: Bundle?) {
        readArguments()
        setupQuestionManager()
        setupListeners()
        questionManager.goNext()
    }

    // Returns whether more than one child fragment is still on the back stack.
    override fun onBackPressed2(): Boolean {
        // The manager steps back before the child back stack is popped: the pop is immediate, and
        // the screen it restores reads the manager's question at once.
        moveToPreviousStep()
        FragmentNavigator.popFragment(childFragmentManager)
        showAnswerForceView()
        return childFragmentManager.backStackEntryCount > 1

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


    private fun logDebug(message: String) {
         Log.d("PollManager", message)
    }

    private fun showAnswerForceView() {
        logDebug("manageViewOnBack -> ")
        requireView().findViewById<MTextView>(R.id.tvPollAnswerForce).setGone(true)
    }

    /**
     * Runs on the Next button. When the child in flPollContainer is a DataCollector, its answer is
     * checked and stored before advancing; any other child, or an empty container, advances
     * directly.
     */
    private fun onBackNavigation() {

        val pollFragment = findPollFragment()
        pollFragment?.let {
            // let yields Unit here, never null, so the goNext after the elvis runs only when no
            // DataCollector is found.
            handleDataCollector(it)
        } ?: questionManager.goNext()

    }

    // Picks the answer fragment by question type.
    private fun showQuestion(question: PollQuestion) {
        // The question parameter only selects the screen type; each screen receives questionText,
        // read from the manager's current question.
        logDebug("setQuestion -> id: ${question.id} -  type: ${question.quesType}")
        // Types 1 and 5 both use PollResultFragment. Types 7, 10 and 11 use PollOptionFragment
        // with modes 1, 2 and 3. Type 3 is the text answer. Any unlisted type loads nothing.
        when (question.quesType) {
            1 -> {
                loadFragment(PollResultFragment.getInstance(questionText))
            }

            2 -> {
                loadFragment(PollQuantitativeFragment.getInstance(questionText))
            }

            3 -> {
                loadFragment(PollTextFragment.getInstance(questionText))
            }
            4 -> {
                loadFragment(PollMultiListFragment.newInstance(questionText))
            }

            5 -> {
                loadFragment(PollResultFragment.getInstance(questionText))
            }
            6 -> {
                loadFragment(PollSpinnerFragment.getInstance(questionText))
            }
            7 -> {
                loadFragment(PollOptionFragment.newInstance(questionText, 1))
            }

            8 -> {
                loadFragment(PollOptionListFragment.getInstance(questionText))
            }
            9 -> {
                loadFragment(PollNumberFragment.getInstance(questionText))
            }

            10 -> {
                loadFragment(PollOptionFragment.newInstance(questionText, 2))
            }

            11 -> {
                loadFragment(PollOptionFragment.newInstance(questionText, 3))
            }
        }
    }


    /**
     * Shows answeredCount/totalCount and a whole percentage: 3 of 8 gives "3/8" and 3 * 100 / 8 =
     * 37, since integer division truncates. A totalCount of 0 throws ArithmeticException, and a
     * manager keeping the interface default always reports 0 answered.
     */
    private fun updateProgress() {
        logDebug("setProgress ->  ")
        val totalQuestionCount = questionManager.totalCount
        val currentIndex = questionManager.answeredCount
        requireView().findViewById<MTextView>(R.id.tvAnsweredCount)
            .text = String.format(
             "%d/%d",
            currentIndex,
            totalQuestionCount
        )
        requireView().findViewById<ProgressBar>(R.id.pbPoll).progress =
            currentIndex * 100 / totalQuestionCount
    }

    private fun submitAnswers() {

        // mutableListOf creates an ArrayList on the JVM, so the cast succeeds and hands over the
        // same list object.
        pollService.sendPollAnswer(lifecycleScope, poll.id, pollAnswers as ArrayList<PollAnswerResultModel>)
            .observe(this) {
                when (it.status) {
                    CustomResult.Status.SUCCESS -> {
                        // A SUCCESS result with null data changes nothing on screen.
                        if (it.data != null) {
                            // Empties each answer screen class's class-level cache; this happens
                            // only after a successful submit that returned data.
                            clearFragmentCaches()
                            fragmentNavigation.pushFragment(PollFinishFragment.newInstance(poll))
                        }
                    }

                    CustomResult.Status.ERROR -> {
                        // An error without a message shows nothing.
                        it.errorMessage?.message?.let { msg ->
                            Utils.showMessage(
                                requireActivity(),
                                msg,
                                "",
                                getString(R.string.ok)
                            )
                        }
                    }

                    else -> {}
                }
            }
    }

    /**
     * Covers the same eight screen classes that showQuestion creates, one call each;
     * PollOptionFragment serves types 7, 10 and 11.
     */
    private fun clearFragmentCaches() {
        PollMultiListFragment.clearCache()
        PollOptionListFragment.clearInstances()
        PollNumberFragment.clearInstances()
        PollOptionFragment.clearCache()
        PollQuantitativeFragment.clearInstances()
        PollResultFragment.clearInstances()
        PollSpinnerFragment.clearInstances()
        PollTextFragment.clearInstances()
    }


    /**
     * Null means the container holds no answer screen: either nothing, or a screen that doesn't
     * implement DataCollector. onBackNavigation and updateProgressView both branch on this.
     */
    private fun findPollFragment(): DataCollector? {
        return FragmentNavigator.findFragment(childFragmentManager,R.id.flPollContainer)
            .takeIf { it is DataCollector } as? DataCollector
    }

    private fun readArguments() {
        arguments?.let {
            // Must match the key written in newInstance.
            poll = it.getSerializable("key_data") as Poll
        }
    }

     /**
      * The current question's id as text; it is the only argument each answer screen gets, apart
      * from PollOptionFragment's mode.
      */
     val questionText: String
        get() = questionManager.question.questionId.toString()

    /**
     * hasGrouping == 1 picks the grouped manager; any other value, such as 0, picks the ungrouped
     * one, the same test isGroupPoll uses.
     */
    private fun setupQuestionManager() {
        questionManager = QuestionManagerFactory().createManager(
            if (poll.setting.hasGrouping == 1) QuestionType.WITH_GROUP else QuestionType.NO_GROUP
        )
        questionManager.loadPoll(poll)
        questionManager.setListener(
            object : QuestionManagerListener {
                override fun onQuestionChanged(mCurrentQuestion: PollQuestion) {
                    showQuestion(mCurrentQuestion)
                }

                override fun onOpenFragment(mFrg: BaseFragment) {
                    loadFragment(mFrg)
                }

                // Answers are sent only when the manager calls onClose.
                override fun onClose() {
                    submitAnswers()
                }

                // onEmpty is ignored: nothing is shown or submitted.
                override fun onEmpty() {}
            }
        )
    }

    private fun setupListeners() {
        // Next collects the current answer and advances through onBackNavigation.
        requireView().findViewById<LinearLayout>(R.id.btnPollNext).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                 onBackNavigation()
            }
        })
        requireView().findViewById<LinearLayout>(R.id.btnPollPrevious).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                 // Previous is routed through the activity's back press, not straight to
                 // onBackPressed2.
                 requireActivity().onBackPressed()
            }
        })
        // Runs after each child back-stack change, such as the pop in onBackPressed2, so the
        // label, previous button and progress match the screen now shown.
        childFragmentManager.addOnBackStackChangedListener(object : FragmentManager.OnBackStackChangedListener {
            override fun onBackStackChanged() {
                logDebug("addOnBackStackChangedListener -> ")
                updateNextButton()
                updateProgressView()
            }
        })

    }

    /**
     * Each new screen resets the required-answer warning with setGone(true), the same call
     * moveToPreviousStep makes.
     */
    private fun loadFragment(fragment: Fragment) {
        requireView().findViewById<MTextView>(R.id.tvPollAnswerForce).setGone(true)
        logDebug("loadFragment -> ${fragment::class.java.canonicalName}")
        // The tag is the class's simple name, so all three PollOptionFragment modes share one tag.
        FragmentNavigator.replaceFragment(
            childFragmentManager ,
           fragment, R.id.flPollContainer, fragment.javaClass.simpleName.toString()

        )
    }

    /**
     * The label reads next while hasNext is true and finish otherwise. The previous button gets
     * setInvisible(false) on the first question and show() on every other.
     */
    private fun updateNextButton() {
        logDebug("manageBtnView -> ")
        if (questionManager.hasNext()) {
            requireView().findViewById<MTextView>(R.id.tvNext).text =
                getString(R.string.next)
        } else {
            requireView().findViewById<MTextView>(R.id.tvNext).text =
                getString(R.string.finish)
        }
        if (questionManager.isFirstQuestion) {
            requireView().findViewById<LinearLayout>(R.id.btnPollPrevious).setInvisible(false)
        } else {
            requireView().findViewById<LinearLayout>(R.id.btnPollPrevious).show()
        }
    }



    /**
     * One-based: index 0 is shown as question 1.
     */
    override val questionNumber: Int
        get() = questionManager.index + 1
    /**
     * A lastIndex of 9 gives a count of 10.
     */
    override val questionCount: Int
        get() = questionManager.lastIndex + 1

    /**
     * Stores the child's answer only when it has ids, then blocks advancing when the question is
     * required and unanswered. For example, a required question with empty answerIds stores
     * nothing, shows tvPollAnswerForce and stays put; an optional question with empty answerIds
     * stores nothing and calls goNext.
     */
    private fun handleDataCollector(mPllDataCollector: DataCollector) {
        logDebug("manageDataCollector -> mIPllDataCollector : $mPllDataCollector")

        val answer = mPllDataCollector.getAnswers()

        // A null answerIds throws NullPointerException at the !!.
        if (answer.answerIds?.isNotEmpty()!!) {
            // Removing an equal entry before adding keeps an equal answer in the list once, at the
            // end, so answering again after going back replaces it.
            pollAnswers.remove(answer)
            pollAnswers.add(answer)
        }
        // A required question must not be skipped without an answer.
        if (questionManager.question.isRequired == 1) {
            // The check reads the manager's current question, not anything carried by the answer.
            if (answer.answerIds!!.isEmpty()) {
                requireView().findViewById<MTextView>(R.id.tvPollAnswerForce).setVisible(true)
                return
            }
        }

        questionManager.goNext()
    }

    private fun moveToPreviousStep() {
        logDebug("manageOneStepBack -> ")
        requireView().findViewById<MTextView>(R.id.tvPollAnswerForce).setGone(true)
        questionManager.goPrevious()
    }

    /**
     * Progress shows only while a DataCollector answer screen is in the container. For any other
     * screen, setGone(false) is applied to both progress views and the counts are not refreshed.
     */
    private fun updateProgressView() {
        logDebug("manageProgressView -> ")
        if (findPollFragment() == null) {
            requireView().findViewById<LinearLayout>(R.id.llProgress).setGone(false)
            requireView().findViewById<ProgressBar>(R.id.pbPoll).setGone(false)
        } else {
            requireView().findViewById<LinearLayout>(R.id.llProgress).setVisible(true)
            requireView().findViewById<ProgressBar>(R.id.pbPoll).setVisible(true)
            updateProgress()
        }

    }

    override val isGroupPoll: Boolean
        get() = poll.setting.hasGrouping == 1

    override val pollInfo: PollSetting
        get() = poll.setting

    /**
     * Throws NullPointerException whenever the manager reports no current model, as the interface
     * default always does.
     */
    override val currentQuestion: PollQuestion
        get() = questionManager.currentQuestionModel ?: throw NullPointerException()

    /**
     * Non-null by the interface's type, unlike currentQuestion's source.
     */
    override val displayedQuestion: PollQuestion
        get() = questionManager.question


    /**
     * Builds the fragment with its Poll stored under "key_data", which readArguments reads back in
     * onInitView.
     */
    companion object Factory {

        fun newInstance(poll: Poll): PollFragment {
            val args = Bundle()
            args.putSerializable("key_data", poll)
            val fragment = PollFragment()
            fragment.arguments = args
            return fragment
        }
    }

}
