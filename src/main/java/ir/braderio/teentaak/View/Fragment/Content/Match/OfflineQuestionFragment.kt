/*
 * Runs a timed offline quiz that loads a slice of questions from a local book file, shows them one
 * at a time, and scores the answers. loadQuestionFile fills questions from the range saved in
 * MatchOfflinePrefs and calls showQuestion. showQuestion builds options for the current question,
 * refreshes MatchAdapter and starts a per-question DownTimer. An option tap, a matching text entry
 * or the timer's end all record the answer, increase currentIndex and call showQuestion again.
 * Past the last question, the session's answers are merged into the stored answer array and sent
 * to the server, and a per-day counter decides whether the result is shown.
 */
package ir.braderio.teentaak.View.Fragment.Content.Match

import android.media.MediaPlayer
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.jzvd.JzvdStd

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject

import ir.braderio.teentaak.Controller.Adapter.Match.MatchAdapter
import ir.braderio.teentaak.Controller.Http.ApiProvider.ApiClient
import ir.braderio.teentaak.Controller.Core.BaseFragment
import ir.braderio.teentaak.Controller.Core.DataLoader
import ir.braderio.teentaak.Controller.Extention.getErrors
import ir.braderio.teentaak.Controller.Extention.parseCheck
import ir.braderio.teentaak.Controller.Listener.OnItemClickListener
import ir.braderio.teentaak.Controller.MApp
import ir.braderio.teentaak.Model.Question
import ir.braderio.teentaak.Model.Quiz
import ir.norsabex.lib.Core.DownTimer
import ir.norsabex.lib.Core.ExpensiveObject
import ir.norsabex.lib.Permission.MPermission
import ir.norsabex.lib.Permission.PermissionCallback
import ir.norsabex.lib.Permission.PermissionItem
import ir.norsabex.lib.Utils
import ir.norsabex.lib.View.MButton
import ir.norsabex.lib.View.MEditText
import ir.norsabex.lib.View.MTextView
import ir.norsabex.lib.View.MTextViewBold
import ir.norsabex.lib.View.PageStepIndicator
import ir.norsabex.lib.View.ProgressView
import ir.norsabex.lib.View.RtlGrid

import app.main.AppConfig
import app.main.R
import app.prefs.MatchOfflinePrefs
import app.model.types.AnswerType as QuestionType

import java.io.BufferedReader
import java.io.File
import java.io.FileReader

import org.json.JSONException

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class OfflineQuestionFragment : BaseFragment() {

    /**
     * Created once in onInitView over the shared options list, so later changes to options only
     * reach the screen through notifyDataSetChanged.
     */
    private var adapter: MatchAdapter? = null
    /**
     * Option id from the most recent tap, copied into the current question's userAnswerId.
     */
    var selectedOptionId = 0
    /**
     * Running total for the session; reset only by the start button, not by loading a new range.
     */
    var score = 0
    /**
     * Question position kept as a decimal string and parsed with toInt() at each use; advancing
     * from "2" writes "3", and showQuestion resets it to "0" at the end.
     */
    var currentIndex = "0"
    /**
     * Name of the book file read from the arguments; with "abc", the quiz is read from
     * AppConfig.booksDir + "abc.txt".
     */
    var keyId = ""
        private set
    /**
     * Questions of the current slice only, in the order of their positions in the file.
     */
    val questions = ArrayList<Question>()
    /**
     * Options of the current question, rebuilt by showQuestion; positions here must match the
     * views held in DataLoader's option view list.
     */
    val options = ArrayList<Question>()
    /**
     * Replaced by a new DownTimer on every startTimer call, so cancel() always reaches the timer
     * of the current question.
     */
    var timer = DownTimer()
        private set

    companion object {
        /**
         * The given name is stored under "key_id", the key readKeyId reads back.
         */
        fun newInstance(name: String): OfflineQuestionFragment {
            val args = Bundle().apply { putString("key_id", name) }
            return OfflineQuestionFragment().apply { arguments = args }
        }
    }

    override fun getLayoutId2(): Int =
        R.layout.fragment_offline_question

    /**
     * Adds a {question_id, answer_id} pair, both as strings, to DataLoader's shared answer array;
     * a question whose userAnswerId is still 0 adds nothing, so unanswered questions are absent
     * from what is sent.
     */
    private fun saveCurrentAnswer() {
        try {
            // The size check stops a call from throwing once showQuestion has cleared questions.
            if (questions.size > 0 && questions[currentIndex.toInt()].userAnswerId != 0) {
                val ansObj = JsonObject()
                ansObj.addProperty("question_id", questions[currentIndex.toInt()].id.toString())
                ansObj.addProperty("answer_id", questions[currentIndex.toInt()].userAnswerId.toString())
                DataLoader.getInstance().getAnswers().add(ansObj)
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    private fun initQuestions() {
        loadQuestionFile()
    }

    /**
     * Without arguments keyId stays "", and the file path then reduces to AppConfig.booksDir +
     * ".txt".
     */
    private fun readKeyId() {
        if (arguments != null) {
            keyId = requireArguments().getString("key_id", "")
        }
    }

    /**
     * Builds the adapter and listeners, clears the shared option views and answers, then starts
     * loading questions; the clearing must come before initQuestions so that stale views from an
     * earlier screen are not indexed.
     */
    override fun onInitView(savedInstanceState: Bundle?) {
        readKeyId()
        adapter = MatchAdapter(options, requireActivity(), object : OnItemClickListener {
            override fun onItemClick(view: View, position: Int) {
                // Taps are locked here and on every option view below so that a second tap cannot
                // post a second pair of delayed steps for the same question; resetOptionButtons
                // unlocks them.
                view.isClickable = false
                requireView().findViewById<PageStepIndicator>(R.id.match_step_indicator).setClickable(false)
                // The option id becomes the question's answer at once, so saveCurrentAnswer in the
                // 1000 ms step records it.
                selectedOptionId = options[position].optionId
                questions[currentIndex.toInt()].userAnswerId = selectedOptionId
                requireView().findViewById<PageStepIndicator>(R.id.match_step_indicator).setCurrentStepPosition(currentIndex.toInt())
                (DataLoader.getInstance().getOptionViews()[position] as LinearLayout).setBackgroundResource(R.drawable.bg_card_unselected)
                // Indexes the shared view list by option position, so the list must hold at least
                // options.size views.
                for (i in 0 until options.size) {
                    (DataLoader.getInstance().getOptionViews()[i] as LinearLayout).isClickable = false
                    (DataLoader.getInstance().getOptionViews()[i] as LinearLayout).setEnabled(false)
                }
                // After 100 ms the choice is marked: the tapped card turns to the success look and
                // the score grows when its id matches the decrypted correct id; otherwise it turns
                // to the error look and the matching option is shown as correct.
                MApp.mainHandler!!.postDelayed({
                    val selectedId = questions[currentIndex.toInt()].userAnswerId.toString()
                    // the correct answer id is stored encrypted
                    val correctId = questions[currentIndex.toInt()].correctAnswerId
                    // Compares strings: userAnswerId 7 becomes "7" and matches only if
                    // Utils.decrypt returns exactly "7" for the stored value and DataLoader's key.
                    if (selectedId == Utils.decrypt(correctId, DataLoader.getInstance().getKey())) {
                        (DataLoader.getInstance().getOptionViews()[position] as LinearLayout).setBackgroundResource(R.drawable.bg_card_success)
                        // Each question carries its own score, so a correct answer worth 5 with a
                        // total of 10 shows 15.
                        score += questions[currentIndex.toInt()].score
                        if (this@OfflineQuestionFragment.view?.findViewById<MTextView>(R.id.tv_online_match_score) != null) {
                            requireView().findViewById<MTextView>(R.id.tv_online_match_score).setText(score.toString() + " " + getString(R.string.score))
                        }
                    } else {
                        (DataLoader.getInstance().getOptionViews()[position] as LinearLayout).setBackgroundResource(R.drawable.bg_card_error)
                        // Looks through all options for the one whose id equals the decrypted
                        // correct id, so the player sees which answer was right.
                        for (opt in 0 until options.size) {
                            if (options[opt].optionId.toString() == Utils.decrypt(questions[currentIndex.toInt()].correctAnswerId, DataLoader.getInstance().getKey())) {
                                (DataLoader.getInstance().getOptionViews()[opt] as LinearLayout).setBackgroundResource(R.drawable.bg_card_success)
                            }
                        }
                    }
                }, 100)

                // After 1000 ms, well after the 100 ms marking step, the question moves on: the
                // timer is stopped first so that its onFinish cannot advance a second time, then
                // the answer is saved and the cards are reset.
                MApp.mainHandler!!.postDelayed({
                    try {
                        timer.cancel()
                        saveCurrentAnswer()
                        resetOptionButtons()
                        // Moving past the last index is allowed; showQuestion sees the index equal
                        // to questions.size and runs the end-of-session branch.
                        currentIndex = (currentIndex.toInt() + 1).toString()
                        requireView().findViewById<PageStepIndicator>(R.id.match_step_indicator).setCurrentStepPosition(currentIndex.toInt())
                        showQuestion()
                    } catch (e: Exception) { e.printStackTrace() }
                }, 1000)
            }
            // The voice icon's tap (MatchAdapter): the option's voice file plays.
            override fun onItemLongClick(view: View, position: Int) {
                MediaPlayer().apply { setDataSource(options[position].file); setOnPreparedListener { start() }; setOnCompletionListener { release() }; prepareAsync() }
            }
        })

        // Sets the answer widget for the current question: a text question hides the option grid
        // and shows an empty text field, and any other type does the reverse.
        if (questions.size != 0) {
            if (questions[currentIndex.toInt()].type == QuestionType.Text.value) {
                Utils.show(false, requireView().findViewById<RecyclerView>(R.id.rvOptions))
                Utils.show(true, requireView().findViewById<MEditText>(R.id.et_text_answer))
                requireView().findViewById<MEditText>(R.id.et_text_answer).setText("")
            } else {
                Utils.show(true, requireView().findViewById<RecyclerView>(R.id.rvOptions))
                Utils.show(false, requireView().findViewById<MEditText>(R.id.et_text_answer))
            }
        }
        // A two-column grid is used when there are options, and a plain vertical list when the
        // list is empty.
        if (options.size != 0) {
            requireView().findViewById<RecyclerView>(R.id.rvOptions).layoutManager = RtlGrid(requireActivity(), 2)
            requireView().findViewById<RecyclerView>(R.id.rvOptions).adapter = adapter
        } else {
            requireView().findViewById<RecyclerView>(R.id.rvOptions).layoutManager = LinearLayoutManager(activity)
            requireView().findViewById<RecyclerView>(R.id.rvOptions).adapter = adapter
        }
        adapter!!.notifyDataSetChanged()
        // New empty lists replace the shared option views and answers for this screen.
        DataLoader.getInstance().setOptionViews(java.util.ArrayList())
        DataLoader.getInstance().setAnswers(com.google.gson.JsonArray())
        initQuestions()

        // Starts another round only while the day counter is under AppConfig.timeoutSeconds /
        // AppConfig.retryCount; it resets the score and answers and loads the next stored range,
        // which loadQuestionFile has already moved forward.
        requireView().findViewById<MButton>(R.id.mb_challenge_start).setOnClickListener {
            val day = MatchOfflinePrefs.getMatchOfflineCountDayAnswer(requireContext())
            if (day < (AppConfig.timeoutSeconds / AppConfig.retryCount)) {
                Utils.show(false, requireView().findViewById<RelativeLayout>(R.id.rl_quize_result))
                Utils.show(true, requireView().findViewById<View>(R.id.pv_match))
                score = 0
                DataLoader.getInstance().setAnswers(JsonArray())
                initQuestions(); requireView().findViewById<PageStepIndicator>(R.id.match_step_indicator).setCurrentStepPosition(0)
            } else {
                Utils.showMessage(requireActivity(), getString(R.string.offline_match_today), "", getString(R.string.ok))
            }
        }
        // Closing pops the fragment; timers and views are then cleared in onDestroyView.
        requireView().findViewById<MButton>(R.id.mb_online_challenge_close).setOnClickListener { fragmentNavigation.popFragment() }

        // Checks the typed answer on every change of a text question; options[0] is taken as the
        // accepted text and options[1] as the id given to any other entry.
        requireView().findViewById<MEditText>(R.id.et_text_answer).addTextChangedListener(object : TextWatcher {
            // Each edit first restores the default text color, so the correct color stays only
            // while the text matches.
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) { requireView().findViewById<MEditText>(R.id.et_text_answer).setTextColor(resources.getColor(R.color.design_default_color_on_surface)) }
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // With fewer than two options the text is not checked and userAnswerId is left
                // unchanged.
                if (options.size >= 2) {
                    // Same trimmed length plus containment means equal text: with title "cat", the
                    // input " cat " trims to "cat" (length 3) and matches, while "ca" fails the
                    // length test.
                    if ((requireView().findViewById<MEditText>(R.id.et_text_answer).getText().toString().trim().length == options[0].optionTitle!!.trim().length) && options[0].optionTitle!!.contains(requireView().findViewById<MEditText>(R.id.et_text_answer).getText().toString().trim())) {
                        requireView().findViewById<MEditText>(R.id.et_text_answer).setTextColor(resources.getColor(R.color.option_correct))
                        questions[currentIndex.toInt()].userAnswerId = options[0].optionId
                        // Once the text matches, the next question comes 2 s later, and scores if the
                        // text still matches then. A further matching keystroke posts another advance,
                        // which does nothing once the question has moved on.
                        val answered = currentIndex
                        MApp.mainHandler!!.postDelayed({
                            // The captured index stops a late runnable from acting on a question
                            // that has already moved on through another path.
                            if (currentIndex != answered) return@postDelayed
                            // Scores only if the text still matches after 2 s, since a later edit
                            // would have set userAnswerId to options[1]'s id.
                            if (questions[currentIndex.toInt()].userAnswerId == options[0].optionId) score += questions[currentIndex.toInt()].score
                            try { timer.cancel(); saveCurrentAnswer(); resetOptionButtons(); currentIndex = (currentIndex.toInt() + 1).toString(); requireView().findViewById<PageStepIndicator>(R.id.match_step_indicator).setCurrentStepPosition(currentIndex.toInt()); showQuestion() } catch (e: Exception) { }
                        }, 2000)
                    } else { questions[currentIndex.toInt()].userAnswerId = options[1].optionId }
                }
            }
            override fun afterTextChanged(s: Editable) {}
        })
    }

    /**
     * Does nothing when no option views exist, as for text questions shown in an empty list;
     * otherwise it unlocks and resets each card.
     */
    private fun resetOptionButtons() {
        if (DataLoader.getInstance().getOptionViews().size != 0) {
            for (i in 0 until options.size) {
                (DataLoader.getInstance().getOptionViews()[i] as LinearLayout).isClickable = true
                (DataLoader.getInstance().getOptionViews()[i] as LinearLayout).setEnabled(true)
                (DataLoader.getInstance().getOptionViews()[i] as LinearLayout).setBackgroundResource(R.drawable.bg_card_unselected)
            }
        }
    }

    /**
     * Counts down the current question's time in 1 s ticks; the display shows the full time and
     * each tick shows whole seconds left.
     */
    private fun startTimer() {
        // Time is given in seconds and turned into milliseconds: 15 becomes 15000.
        val time = (questions[currentIndex.toInt()].time) * 1000L
        val view = requireView().findViewById<MTextView>(R.id.tv_match_timer_max)
        view.setText(questions[currentIndex.toInt()].time.toString())
        // A fresh timer each question keeps the earlier, cancelled one from ticking into this
        // question.
        timer = DownTimer()
        timer.setTotalTime(time)
        timer.setIntervalTime(1000)
        timer.start()
        // The listener is set after start(); it takes effect for the ticks and finish that follow.
        timer.setTimerLiener(object : DownTimer.TimeListener {
            override fun onFinish() {
                // The timer's end advances the same way a tap does; a question left unanswered
                // keeps userAnswerId 0, so nothing is saved for it.
                try { timer.cancel(); saveCurrentAnswer(); resetOptionButtons(); currentIndex = (currentIndex.toInt() + 1).toString(); requireView().findViewById<PageStepIndicator>(R.id.match_step_indicator).setCurrentStepPosition(currentIndex.toInt()); showQuestion() } catch (e: Exception) { e.printStackTrace() }
            }
            override fun onInterval(l: Long) {
                // Tick values are in milliseconds; 9000 shows "9".
                try { requireView().findViewById<MTextView>(R.id.tv_match_timer).setText((l / 1000).toString()) } catch (e: Exception) { e.printStackTrace() }
            }
        })
    }

    /**
     * Sends all locally stored answers, not only this session's, under the stored offline match
     * id.
     */
    private fun sendAnswers() {
        val id = MatchOfflinePrefs.getMatchOfflineId(requireContext())
        val answer = MatchOfflinePrefs.getMatchOfflineAnswer(requireContext())
        // Parses the stored answer text with Gson into the array that is sent.
        val answerArray = ExpensiveObject.mGson.fromJson(answer, com.google.gson.JsonArray::class.java)

        val apiService = ApiClient.apiService
        // The id is taken as non-null here; it is set by loadQuestionFile whenever a question
        // range is loaded.
        val call = apiService.sendAnswer(id!!, answerArray)

        call.enqueue(object : Callback<JsonObject> {
            override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                if (response.isSuccessful && response.body() != null) {
                    try {
                        // Only a status of 1 empties the stored answers to "[]"; any other status
                        // shows the server's error message and keeps the answers for the next
                        // send.
                        if (parseCheck(response.body()!!).getStatus() == 1) {
                            MatchOfflinePrefs.setMatchOfflineAnswer("[]", requireContext())
                        } else { Utils.showMessage(requireActivity(), getErrors(response.body()!!).getMessage().toString(), "", getString(R.string.ok)) }
                    } catch (e: Exception) {}
                }
            }
            // A network failure keeps the stored answers, so they are sent again together with the
            // next session's answers.
            override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                try { Utils.showMessage(requireActivity(), getString(R.string.server_error), "", getString(R.string.ok)) } catch (e: Exception) { e.printStackTrace() }
            }
        })
    }

    /**
     * Shows the question at currentIndex, or ends the session when the index has reached
     * questions.size.
     */
    private fun showQuestion() {
        if (currentIndex.toInt() < questions.size) {
            // The label prefixes a 1-based number, so index 0 is shown as 1.
            if (view?.findViewById<MTextView>(R.id.tv_match_number) != null) { requireView().findViewById<MTextView>(R.id.tv_match_number).setText(" پرسش شماره " + (currentIndex.toInt() + 1).toString()) }
            if (view?.findViewById<MTextViewBold>(R.id.tvQuestion) != null) { requireView().findViewById<MTextViewBold>(R.id.tvQuestion).setText(questions[currentIndex.toInt()].title) }
            val noImage = requireView().findViewById<AppCompatImageView>(R.id.img_question); Utils.show(false, noImage)
            val audio = requireView().findViewById<ProgressView>(R.id.pv_loading_pic_question); Utils.show(false, audio)
            val video = requireView().findViewById<JzvdStd>(R.id.video_question); Utils.show(false, video)
            // The question image, loader, video and voice area are hidden for every question.
            val linear = requireView().findViewById<LinearLayout>(R.id.ll_voice_question); linear.visibility = View.GONE
            // New option views must be collected for the new options, so the list is replaced
            // before the adapter refreshes.
            DataLoader.getInstance().setOptionViews(java.util.ArrayList())
            options.clear()
            val optionsArray = questions[currentIndex.toInt()].options
            // Rebuilds options from the question's JSON array; option_id and option_title must
            // exist, while file_type, file and thumbnail may be missing and then stay null.
            for (i in 0 until optionsArray!!.size()) {
                val item: JsonElement = optionsArray[i]
                val itemObj: JsonObject = item.asJsonObject
                val choosedQuestion = Question()
                choosedQuestion.optionId = itemObj.get("option_id").asInt
                choosedQuestion.optionTitle = itemObj.get("option_title").asString.trim()
                // MatchAdapter shows an option's picture, video or voice from these.
                choosedQuestion.fileType = itemObj.get("file_type")?.asString
                choosedQuestion.file = itemObj.get("file")?.asString
                choosedQuestion.thumbnail = itemObj.get("thumbnail")?.asString
                options.add(choosedQuestion)
            }
            // Repeats the widget choice made in onInitView, now for the question just loaded.
            if (questions.size != 0) {
                if (questions[currentIndex.toInt()].type == QuestionType.Text.value) {
                    Utils.show(false, requireView().findViewById<RecyclerView>(R.id.rvOptions))
                    Utils.show(true, requireView().findViewById<MEditText>(R.id.et_text_answer))
                    requireView().findViewById<MEditText>(R.id.et_text_answer).setText("")
                } else {
                    Utils.show(true, requireView().findViewById<RecyclerView>(R.id.rvOptions))
                    Utils.show(false, requireView().findViewById<MEditText>(R.id.et_text_answer))
                }
            }
            // Picks the grid or list layout again, since the number of options changes from
            // question to question.
            if (options.size != 0) {
                requireView().findViewById<RecyclerView>(R.id.rvOptions).layoutManager = RtlGrid(requireActivity(), 2)
                requireView().findViewById<RecyclerView>(R.id.rvOptions).adapter = adapter
            } else {
                requireView().findViewById<RecyclerView>(R.id.rvOptions).layoutManager = LinearLayoutManager(activity)
                requireView().findViewById<RecyclerView>(R.id.rvOptions).adapter = adapter
            }
            adapter!!.notifyDataSetChanged()
            // Starts after the screen is refreshed, so the countdown covers the time the question
            // is visible.
            startTimer()
        } else {
            // End of session: the index, questions and options are cleared, which stops later
            // handlers from indexing old questions.
            currentIndex = "0"
            questions.clear()
            options.clear()
            requireView().findViewById<MTextView>(R.id.tv_match_number).setText("")
            requireView().findViewById<MTextViewBold>(R.id.tvQuestion).setText("")
            adapter!!.notifyDataSetChanged()
            Utils.show(true, requireView().findViewById<View>(R.id.pv_match))

            val answerResult = JsonObject()
            answerResult.add("data", DataLoader.getInstance().getAnswers())
            // Falls back to "[]" when nothing is stored, then appends each answer of this session,
            // so answers build up until a send succeeds.
            val localAnswers = MatchOfflinePrefs.getMatchOfflineAnswer(requireContext(), "[]")
            val answersArray = ExpensiveObject.mGson.fromJson(localAnswers, com.google.gson.JsonArray::class.java)
            for (i in 0 until DataLoader.getInstance().getAnswers().size()) { answersArray.add(DataLoader.getInstance().getAnswers()[i]) }
            MatchOfflinePrefs.setMatchOfflineAnswer(answersArray.toString(), requireContext())
            // Sends after saving, so a failed request leaves the answers stored.
            sendAnswers()

            // The day counter is raised after every finished session; under the limit the score is
            // shown, at or above it a message appears and the fragment is popped.
            val day = MatchOfflinePrefs.getMatchOfflineCountDayAnswer(requireContext())
            if (day < (AppConfig.timeoutSeconds / AppConfig.retryCount)) {
                MatchOfflinePrefs.setMatchOfflineCountDayAnswer(day + 1, requireContext())
                Utils.show(true, requireView().findViewById<RelativeLayout>(R.id.rl_quize_result))
                requireView().findViewById<MTextViewBold>(R.id.tv_result_score).setText(getString(R.string.score_message) + " " + score)
            } else {
                MatchOfflinePrefs.setMatchOfflineCountDayAnswer(day + 1, requireContext())
                Utils.showMessage(requireActivity(), getString(R.string.offline_match_today), "", getString(R.string.ok)); fragmentNavigation.popFragment()
            }
        }
    }

    /**
     * Asks for storage permission, then reads the quiz file for keyId and loads the next stored
     * range of questions.
     */
    fun loadQuestionFile() {
        val items = ArrayList<PermissionItem>()
        items.add(PermissionItem("android.permission.WRITE_EXTERNAL_STORAGE", getString(R.string.allow_access_book), R.drawable.icon_storage))
        // The permission dialog uses the given title, message, icon and animation style; the
        // loading happens in onFinish, while onDeny and onGuarantee do nothing.
        val permission = MPermission.create(context).title(getString(R.string.request_permissions)).permissions(items).msg(getString(R.string.permission_info_message)).animStyle(R.style.PermissionAnim)
        permission.checkMutiPermission(object : PermissionCallback {
            override fun onClose() {}
            override fun onFinish() {
                // A missing file pops the fragment and shows a toast.
                if (File(AppConfig.booksDir + keyId + ".txt").exists()) {
                    val reader = BufferedReader(FileReader(AppConfig.booksDir + keyId + ".txt"))
                    // Parses the whole file with Gson into a Quiz; reader.use closes the file
                    // afterwards.
                    val f2 = reader.use { ExpensiveObject.mGson.fromJson(it, Quiz::class.java) }
                    val startPosition = MatchOfflinePrefs.getMatchOfflineStartPosition(requireContext())
                    val endPosition = MatchOfflinePrefs.getMatchOfflineEndPosition(requireContext())
                    // The range is used only if it fits inside the file: with 20 questions, an end
                    // of 20 is fine, but an end of 25 shows the last-question toast and pops.
                    if (endPosition <= f2.questions.size) {
                        // Loads positions startPosition up to endPosition - 1: with start 0 and
                        // end 10, questions 0 through 9.
                        var i = startPosition; while (i < endPosition) { questions.add(f2.questions.get(i)); i++ }
                        MatchOfflinePrefs.setMatchOfflineId(f2.id.toString(), requireContext())
                        // The range moves forward right away, so the next round reads the
                        // following slice whether or not this one is finished.
                        MatchOfflinePrefs.setMatchOfflineStartPosition(endPosition, requireContext())
                        // The next end is the new start plus AppConfig.retryCount: an end of 10
                        // with a count of 5 gives start 10 and end 15.
                        MatchOfflinePrefs.setMatchOfflineEndPosition(endPosition + AppConfig.retryCount, requireContext())
                        // The step count is set after showQuestion, to the number of questions
                        // loaded.
                        showQuestion(); Utils.show(false, requireView().findViewById<View>(R.id.pv_match))
                        requireView().findViewById<PageStepIndicator>(R.id.match_step_indicator).setStepsCount(questions.size)
                    } else { Toast.makeText(requireContext(), "" + getString(R.string.last_question_answer), Toast.LENGTH_SHORT).show(); fragmentNavigation.popFragment() }
                } else { fragmentNavigation.popFragment(); Toast.makeText(requireContext(), "" + getString(R.string.not_file_resource_question), Toast.LENGTH_SHORT).show() }
            }
            override fun onDeny(permission: String, position: Int) {}
            override fun onGuarantee(permission: String, position: Int) {}
        })
    }

    /**
     * Stops the timer and clears the shared option views so that no later tick or handler uses the
     * destroyed screen's views.
     */
    override fun onDestroy() { super.onDestroy(); timer.cancel(); currentIndex = "0"; DataLoader.getInstance().getOptionViews().clear() }
    /**
     * Runs the same cleanup when only the view goes away; currentIndex starts again at "0" for a
     * new view.
     */
    override fun onDestroyView() { super.onDestroyView(); timer.cancel(); currentIndex = "0"; DataLoader.getInstance().getOptionViews().clear() }
}
