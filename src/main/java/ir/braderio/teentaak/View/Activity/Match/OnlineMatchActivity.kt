/*
 * Runs an online quiz match screen over a WebSocket connection. connectWebSocket builds a client
 * of type a with user_id and version_code headers, and that client's overridden callbacks pass
 * server text to dispatchMessage, which sends known message types to handlers. The handlers parse
 * the data with the shared Gson instance into the nested models and update views through
 * runOnUiThread. A question resets the option panels, starts the countdown and enables the three
 * options; a pick or a timeout locks them, and the answer message then draws vote bars and marks
 * right and wrong picks. selectedOption, isTimerRunning, isConnected and isRetryDialogShown are
 * shared across these paths, while closeConnection, leaveMatch and the dialogs end the session.
 */
package ir.braderio.teentaak.View.Activity.Match

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName
import ir.braderio.teentaak.Controller.Extention.AgeFormatter
import ir.braderio.teentaak.Controller.Extention.visibleOrGone
import ir.braderio.teentaak.Controller.MApp
import ir.norsabex.lib.Core.ExpensiveObject
import ir.norsabex.lib.Utils
import ir.norsabex.lib.View.BottomDialog
import ir.norsabex.lib.View.StatusBarUtil
import app.main.ApiConfig
import app.main.core.R
import app.model.types.CallAction as ClientAction
import app.model.types.GameMessageType as Comment
import app.prefs.UserPrefs
import app.ui.base.PresenterView
import kotlinx.android.synthetic.main.activity_online_match.*
import p.a.f.a
import p.a.j.h
import java.net.URI
import java.security.KeyStore
import java.security.SecureRandom
import java.security.cert.X509Certificate
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManager
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

class OnlineMatchActivity : AppCompatActivity(), PresenterView<Any> {
    private val tag = "OnlineMatchActivity"

    companion object Launcher {
        /**
         * The Intent is built against the application object MApp.app; the given context is only
         * used to start it.
         */
        fun start(context: Context) {
            context.startActivity(Intent(MApp.app, OnlineMatchActivity::class.java))
        }
    }

    /**
     * Parsed from a connect message's data; with no SerializedName, Gson matches the JSON key by
     * the field name message.
     */
    data class ConnectedModel(
        val message: String?
    )

    /**
     * Shape of a question message's data. Int fields the server leaves out come through as 0,
     * which for time makes the countdown fall back to ApiConfig.defaultQuestionTime().
     */
    data class QuestionModel(
        @SerializedName("question")
        val question: String?,
        @SerializedName("total")
        val total: Int,
        @SerializedName("questionCurentNumber")
        val questionCurentNumber: Int,
        @SerializedName("time")
        val time: Int,
        @SerializedName("score")
        val score: Int,
        @SerializedName("answer")
        val answer: QuestionAnswerModel?
    )

    /**
     * The server keys the three option texts as "1", "2" and "3", the same numbers the option
     * listeners send back and AnswerModel.correct refers to.
     */
    data class QuestionAnswerModel(
        @SerializedName("1")
        val option1: String?,
        @SerializedName("2")
        val option2: String?,
        @SerializedName("3")
        val option3: String?
    )

    /**
     * Answer data; showAnswer matches correct against 1, 2 and 3, and userInfo must be present
     * because onAnswer reads it through !!.
     */
    data class AnswerModel(
        @SerializedName("correct")
        val correct: Int,
        @SerializedName("userInfo")
        val userInfo: UserAnswerModel?
    )

    /**
     * Vote counts per option under the same numbered keys; getAnswer turns them into percentage
     * bars.
     */
    data class UserAnswerModel(
        @SerializedName("1")
        val count1: Int,
        @SerializedName("2")
        val count2: Int,
        @SerializedName("3")
        val count3: Int
    )

    /**
     * Null until the first connect; every connectWebSocket call stores a brand new instance here,
     * so a retry replaces the earlier reference.
     */
    private var webSocketClient: a? = null
    /**
     * Set true only by the S override; the M override offers the retry dialog only while it is
     * still true.
     */
    private var isConnected: Boolean = false
    /**
     * Keeps the server-error dialog from opening twice when both the P and M overrides report a
     * failure; either dialog button clears it.
     */
    private var isRetryDialogShown: Boolean = false
    /**
     * Read from UserPrefs in setupViews before connecting, because connectWebSocket puts it in the
     * user_id header.
     */
    private var userId = 0

    /**
     * Option picked for the current question, 1 to 3, or 0 for none; showAnswer uses 0 to skip
     * marking a wrong pick.
     */
    private var selectedOption = 0
    /**
     * Last close reason text seen by the M override, which matches it against the 404 and 401
     * status lines.
     */
    private var closeReason: String = ""
    /**
     * Ends the answer window. The isTimerRunning check turns a second call into a no-op, since
     * both the countdown's finish listener and onAnswer call this. It reveals tv_time_out, whose
     * text and background were last set either by onOptionSelected or by resetViews.
     */
    private fun onTimeOut() {
        try {
            if (!isTimerRunning) return
            isTimerRunning = false
            rl_option2.isClickable = false
            rl_option1.isClickable = false
            rl_option3.isClickable = false
            runOnUiThread {
                tv_time_out.visibility = View.VISIBLE
                pb_match_online.visibility = View.INVISIBLE
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_online_match)
        setupViews()
    }

    override fun onBackPressed() {
        // leaveMatch runs first so that, when the L() check passes, the disconnect message goes to
        // the client before the default back handling.
        leaveMatch()
        super.onBackPressed()
    }

    override fun onDestroy() {
        // Exceptions are swallowed so super.onDestroy always runs.
        try {
            isConnected = false
            selectedOption = 0
            closeConnection()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        super.onDestroy()
    }

    fun setupViews() {
        userId = UserPrefs.getUserId(this)
        tv_loading_desc.setTextColor(resources.getColor(R.color.match_text))
        tv_loading_desc.alpha = 0.9F


        val flag = resources.getColor(R.color.match_status_bar)
        StatusBarUtil.setColor(this, flag, 0)
        StatusBarUtil.setDarkMode(this)

        connectWebSocket()

        iv_exit_match.setOnClickListener { leaveMatch() }

        // Each option panel reports its fixed number 1 to 3, matching the server's numbering.
        rl_option1.setOnClickListener {
            onOptionSelected(1)
        }
        rl_option2.setOnClickListener {
            onOptionSelected(2)
        }
        rl_option3.setOnClickListener {
            onOptionSelected(3)
        }
    }

    /**
     * Clears the highlight on all three bars, highlights the chosen one, records it and hands a
     * JSON string such as {"type":"answer","answer":2} to the client's V. The options are then
     * made unclickable, so each question takes one pick until resetViews enables them again.
     */
    fun onOptionSelected(optionNumber: Int) {
        // Replaces the time-out notice with the answer-sent notice, so when onTimeOut later
        // reveals tv_time_out it shows that text instead.
        tv_time_out.setBackgroundResource(R.drawable.bg_answer_sent)
        tv_time_out.text = getString(R.string.answer_sent)
        pb_option1.apply {
            this.setProgressBackgroundColor(this@OnlineMatchActivity.resources.getColor(R.color.option_background))
        }
        pb_option2.apply {
            this.setProgressBackgroundColor(this@OnlineMatchActivity.resources.getColor(R.color.option_background))
        }
        pb_option3.apply {
            this.setProgressBackgroundColor(this@OnlineMatchActivity.resources.getColor(R.color.option_background))
        }
        selectedOption = optionNumber
        when (optionNumber) {
            1 -> {
                pb_option1.setProgressBackgroundColor(resources.getColor(R.color.option_selected))
            }
            2 -> {
                pb_option2.setProgressBackgroundColor(resources.getColor(R.color.option_selected))
            }
            3 -> {
                pb_option3.setProgressBackgroundColor(resources.getColor(R.color.option_selected))
            }
        }
        val jsonObject = JsonObject()
        jsonObject.addProperty("type", ClientAction.answer.name)
        jsonObject.addProperty("answer", optionNumber)
        webSocketClient?.V(jsonObject.toString())
        rl_option2.isClickable = false
        rl_option1.isClickable = false
        rl_option3.isClickable = false
    }


    /**
     * With no client yet it returns without finishing the activity. Otherwise it always finishes,
     * and only when L() is true does it first pass a disconnect message to V and call
     * closeConnection.
     */
    fun leaveMatch() {
        try {
            selectedOption = 0
            if (webSocketClient == null) return
            if (webSocketClient!!.L()) {
                val jsonObject = JsonObject()
                jsonObject.addProperty("type", ClientAction.disconnect.name)
                webSocketClient!!.V(jsonObject.toString())
                closeConnection()
                finish()
            } else finish()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * All of the work runs on the UI thread: onTimeOut first stops the countdown and locks the
     * options, then the data is parsed and drawn as vote bars and colours.
     */
    fun onAnswer(dataObject: JsonObject) {
        // Each bar's max is 100 and its progress is that option's share in percent. For example,
        // counts 3, 5 and 2 give a total of 10 and bars at 30, 50 and 20. A total of 0 sets every
        // bar to 0 rather than dividing by zero.
        fun getAnswer(userInfo: UserAnswerModel) {
            val count_A = userInfo.count1
            val count_B = userInfo.count2
            val count_C = userInfo.count3
            val totalCount = count_A + count_B + count_C
            tv_count_1.text = " $count_A نفر "
            tv_count_2.text = " $count_B نفر "
            tv_count_3.text = " $count_C نفر "

            pb_option1.setMax(100f)
            pb_option2.setMax(100f)
            pb_option3.setMax(100f)
            var count_A_Percent = if (totalCount == 0) 0f else (count_A.times(100)) / totalCount.toFloat()
            var count_B_Percent = if (totalCount == 0) 0f else (count_B.times(100)) / totalCount.toFloat()
            var count_C_Percent = if (totalCount == 0) 0f else (count_C.times(100)) / totalCount.toFloat()

            // With many players, small non-zero shares are raised to 4% so they stay visible
            if (totalCount > 200) {
                // Example: counts 5, 100 and 196 total 301, so 5 comes to about 1.66 percent and
                // is raised to 4 while 33.2 and 65.1 stay, which lets the bars add up past 100. A
                // share of exactly 0 stays 0.
                if (count_A_Percent > 0 && count_A_Percent < 4)
                    count_A_Percent = 4.0f
                if (count_B_Percent > 0 && count_B_Percent < 4)
                    count_B_Percent = 4.0f
                if (count_C_Percent > 0 && count_C_Percent < 4)
                    count_C_Percent = 4.0f
            }

            pb_option1.setProgress(count_A_Percent)
            pb_option2.setProgress(count_B_Percent)
            pb_option3.setProgress(count_C_Percent)
        }

        // Every bar first goes back to the plain background and progress colour. If the user
        // picked a different option, the correct bar turns option_correct, the picked bar
        // option_wrong and the third stays plain; for example, correct 2 with pick 3 gives plain,
        // correct, wrong. With no pick, or with the right pick, only the correct bar changes
        // colour.
        fun showAnswer(answerModel: AnswerModel) {
            pb_option1.apply {
                this.setProgressBackgroundColor(this@OnlineMatchActivity.resources.getColor(R.color.option_background))
            }

            pb_option2.apply {
                this.setProgressBackgroundColor(this@OnlineMatchActivity.resources.getColor(R.color.option_background))

            }

            pb_option3.apply {
                this.setProgressBackgroundColor(this@OnlineMatchActivity.resources.getColor(R.color.option_background))
            }
            pb_option1.setProgressColor(resources.getColor(R.color.option_progress))
            pb_option2.setProgressColor(resources.getColor(R.color.option_progress))
            pb_option3.setProgressColor(resources.getColor(R.color.option_progress))

            val correctNumber = answerModel.correct
            if (correctNumber != selectedOption && selectedOption != 0) {
                when (correctNumber) {
                    1 -> {
                        if (selectedOption == 2) {
                            pb_option1.setProgressColor(resources.getColor(R.color.option_correct))
                            pb_option2.setProgressColor(resources.getColor(R.color.option_wrong))
                            pb_option3.setProgressColor(resources.getColor(R.color.option_progress))
                        } else if (selectedOption == 3) {
                            pb_option1.setProgressColor(resources.getColor(R.color.option_correct))
                            pb_option2.setProgressColor(resources.getColor(R.color.option_progress))
                            pb_option3.setProgressColor(resources.getColor(R.color.option_wrong))
                        }
                    }
                    2 -> {
                        if (selectedOption == 1) {
                            pb_option1.setProgressColor(resources.getColor(R.color.option_wrong))
                            pb_option2.setProgressColor(resources.getColor(R.color.option_correct))
                            pb_option3.setProgressColor(resources.getColor(R.color.option_progress))
                        } else if (selectedOption == 3) {
                            pb_option1.setProgressColor(resources.getColor(R.color.option_progress))
                            pb_option2.setProgressColor(resources.getColor(R.color.option_correct))
                            pb_option3.setProgressColor(resources.getColor(R.color.option_wrong))
                        }
                    }
                    3 -> {
                        if (selectedOption == 1) {
                            pb_option1.setProgressColor(resources.getColor(R.color.option_wrong))
                            pb_option2.setProgressColor(resources.getColor(R.color.option_progress))
                            pb_option3.setProgressColor(resources.getColor(R.color.option_correct))
                        } else if (selectedOption == 2) {
                            pb_option1.setProgressColor(resources.getColor(R.color.option_progress))
                            pb_option2.setProgressColor(resources.getColor(R.color.option_wrong))
                            pb_option3.setProgressColor(resources.getColor(R.color.option_correct))
                        }
                    }
                }
            } else {
                when (correctNumber) {
                    1 -> {
                        pb_option1.setProgressColor(resources.getColor(R.color.option_correct))
                    }
                    2 -> {
                        pb_option2.setProgressColor(resources.getColor(R.color.option_correct))
                    }
                    3 -> {
                        pb_option3.setProgressColor(resources.getColor(R.color.option_correct))
                    }
                }
            }
        }


        runOnUiThread {
            onTimeOut()
            val answerModel = ExpensiveObject.mGson.fromJson(dataObject, AnswerModel::class.java)
            getAnswer(answerModel.userInfo!!)
            showAnswer(answerModel)
        }
    }

    /**
     * Shows pv_loading_match, which the Q override hides again on the next message, and sets the
     * loading text to the server's message, or to waiting_for_match when that message is null or
     * empty.
     */
    fun onConnect(dataObject: JsonObject) {
        runOnUiThread {
            val connectedModel = ExpensiveObject.mGson.fromJson(dataObject, ConnectedModel::class.java)
            tv_loading_desc.also {
                Utils.show(true, pv_loading_match)
                val message: String? = if (connectedModel?.message.isNullOrEmpty()) getString(R.string.waiting_for_match) else connectedModel?.message
                it.text = message
                it.setTextColor(it.resources.getColor(R.color.match_text))
                it.setTextSize(18f)
                it.alpha = 0.9f
            }
            iv_match_logo.setBackgroundResource(R.drawable.bg_match_logo)
        }

    }

    /**
     * Hides the question panel and the counter and shows the end panel; the connection is left
     * open here, and onWinner is what closes it.
     */
    fun onEnd() {
        runOnUiThread { rl_start_match.visibility = View.INVISIBLE;rl_end_match.visibility = View.VISIBLE;rl_counter.visibility = View.INVISIBLE }
    }

    /**
     * isConnected is cleared before T() is called on the client, so a close callback that follows
     * does not offer the retry dialog; the client must already exist.
     */
    fun onExit() {
        isConnected = false
        webSocketClient!!.T()
    }

    /**
     * Resets the board, parses the question, starts the countdown and fills in the texts, all on
     * the UI thread; answer must be present because the option texts are read through !!.
     */
    fun onQuestion(dataObject: JsonObject) {
        // Clears the previous question's texts, bars, highlight and pick, restores the time-out
        // notice that onOptionSelected may have replaced, and makes the three options clickable
        // again.
        fun resetViews() {
            tv_time_out.setBackgroundResource(R.drawable.bg_time_out)
            tv_time_out.text = getString(R.string.time_out)
            selectedOption = 0
            rl_option3.isClickable = true
            rl_option2.isClickable = true
            rl_option1.isClickable = true

            tv_match_totaluser.text = ""
            tv_match_score.text = ""
            tv_match_quize.text = ""
            tv_match_option3.text = ""
            tv_match_option2.text = ""
            tv_match_option1.text = ""
            tv_count_1.text = ""
            tv_count_2.text = ""
            tv_count_3.text = ""
            pb_option1.setProgress(0F)
            pb_option2.setProgress(0F)
            pb_option3.setProgress(0F)


            pb_option1.apply {
                this.setProgressBackgroundColor(this@OnlineMatchActivity.resources.getColor(R.color.option_background))
            }

            pb_option2.apply {
                this.setProgressBackgroundColor(this@OnlineMatchActivity.resources.getColor(R.color.option_background))

            }

            pb_option3.apply {
                this.setProgressBackgroundColor(this@OnlineMatchActivity.resources.getColor(R.color.option_background))
            }


            rl_start_match.visibility = View.VISIBLE
            rl_counter.visibility = View.VISIBLE
        }

        // isTimerRunning is set before the countdown starts, so that whichever comes first, the
        // finish listener or an answer message, is the one that makes onTimeOut act.
        fun startTimmer(time: Int) {
            isTimerRunning = true
            tv_time_out.visibility = View.INVISIBLE
            pb_match_online.visibility = View.VISIBLE
            pb_match_online.setAnimatorTime(if (time == 0) ApiConfig.defaultQuestionTime() else time)
            pb_match_online.start()
            pb_match_online!!.setOnLoadingFinishListener { onTimeOut() }
        }

        runOnUiThread {
            resetViews()
            val questionModel = ExpensiveObject.mGson.fromJson(dataObject, QuestionModel::class.java)
            startTimmer(questionModel.time)
            tv_question_number.text = questionModel.questionCurentNumber.toString()
            tv_match_totaluser.text = questionModel.total.toString() + " نفر "
            tv_match_score.text = questionModel.score.toString() + " امتیاز "
            tv_match_quize.text = questionModel.question
            tv_match_option1.text = questionModel.answer!!.option1.toString()
            tv_match_option2.text = questionModel.answer.option2.toString()
            tv_match_option3.text = questionModel.answer.option3.toString()
        }
    }

    /**
     * Not cancelable and not auto-dismissed, so only the buttons close it. The negative button
     * also finishes the activity. It comes from the socket's thread, so the dialog is made on the
     * main thread.
     */
    fun onReject() = runOnUiThread {
        val dialog = BottomDialog.Builder(this)
            .setContent(getString(R.string.lose_msg))
            .setNegativeText(getString(R.string.ok))
            .setNegativeTextColor(ContextCompat.getColor(this, ir.norsabex.lib.R.color.colorAccent))
            .autoDismiss(false)
            .setCancelable(false)
            .onNegative(object : BottomDialog.ButtonCallback {
                override fun onClick(dialog: BottomDialog) {
                    dialog.dismiss()
                    finish()
                }
            })
            .onPositive(LoseDismissCallback())
        dialog.show()
    }

    /**
     * A restart message only closes the connection; the screen and any open dialog are left as
     * they are.
     */
    fun onRestartMessage() {
        closeConnection()
    }

    /**
     * Matches the type case-insensitively against the Comment enum names; for example, "question"
     * becomes "QUESTION" and goes to onQuestion. Types that need data are skipped when data is
     * null, and unknown types are ignored. Most handlers post their view work through
     * runOnUiThread, so this can be called off the UI thread.
     */
    fun dispatchMessage(type: String, data: JsonObject?) {
        val message_ = type.uppercase()
        if (message_ == Comment.CONNECT.name) {
            data?.let { onConnect(it) }
        } else if (message_ == Comment.QUESTION.name) {
            data?.let { onQuestion(it) }
        } else if (message_ == Comment.ANSWER.name) {
            data?.let { onAnswer(it) }
        } else if (message_ == Comment.REJECT.name) {
            onReject()
        } else if (message_ == Comment.END.name) {
            onEnd()
        } else if (message_ == Comment.WINNER.name) {
            data?.let { onWinner(it) }
        } else if (message_ == Comment.EXIT.name) {
            onExit()
        } else if (message_ == Comment.RESTART.name) {
            onRestartMessage()
        }
    }

    /**
     * data must carry a boolean winner field. True shows the you-won panel; false shows the other
     * winner panel with a fixed text in tv_lose_txt. In both cases the connection is closed
     * afterwards.
     */
    fun onWinner(dataObject: JsonObject) {
        runOnUiThread {
            val win = dataObject.get("winner").asBoolean == true
            if (win) {
                rl_start_match.visibility = View.INVISIBLE
                rl_end_match.visibility = View.INVISIBLE
                rl_winner_match.visibility = View.INVISIBLE
                rl_counter.visibility = View.INVISIBLE
                rl_you_winner_match.visibility = View.VISIBLE
            } else {
                rl_start_match.visibility = View.INVISIBLE
                rl_end_match.visibility = View.INVISIBLE
                rl_winner_match.visibility = View.VISIBLE
                rl_counter.visibility = View.INVISIBLE
                rl_you_winner_match.visibility = View.INVISIBLE
                tv_lose_txt.text = "\u0628\u0631\u0646\u062f\u0647 \u0628\u0647 \u0632\u0648\u062f\u06cc \u0627\u0639\u0644\u0627\u0645 \u0645\u06cc\u0634\u0648\u062f"
            }
            closeConnection()
        }
    }

    /**
     * Builds and shows the dialog directly, so callers must already be on the UI thread, as the M
     * override is inside its runOnUiThread block. The negative button closes the connection and
     * finishes the activity.
     */
    fun showMatchNotStarted() {
        val dialog = BottomDialog.Builder(this)
            .setContent(getString(R.string.match_not_start))
            .setNegativeText(getString(R.string.ok))
            .setNegativeTextColor(ContextCompat.getColor(this, ir.norsabex.lib.R.color.colorAccent))
            .autoDismiss(false)
            .setCancelable(false)
            .onNegative(object :
                BottomDialog.ButtonCallback {
                override fun onClick(dialog: BottomDialog) {
                    dialog.dismiss()
                    closeConnection()
                    finish()
                }
            })
            .onPositive(MatchNotStartedDismissCallback())
        dialog.show()
    }

    /**
     * The flag is checked and set on the calling thread before the dialog is posted, so a second
     * call that arrives before the first dialog appears still returns early. Try again clears the
     * flag and reconnects with a fresh client; cancel clears it, closes the connection and
     * finishes.
     */
    fun showServerErrorDialog() {
        if (isRetryDialogShown) return
        isRetryDialogShown = true
        runOnUiThread {
            val dialog = BottomDialog.Builder(this)
                .setContent(getString(R.string.server_error))
                .setPositiveText(getString(R.string.try_again))
                .setPositiveTextColor(ContextCompat.getColor(this, ir.norsabex.lib.R.color.colorAccent))
                .setNegativeText(getString(R.string.cancel))
                .setNegativeTextColor(ContextCompat.getColor(this, ir.norsabex.lib.R.color.tabview_grey))
                .autoDismiss(false)
                .setCancelable(false)
                .onNegative(object : BottomDialog.ButtonCallback {
                    override fun onClick(dialog: BottomDialog) {
                        isRetryDialogShown = false
                        dialog.dismiss()
                        closeConnection()
                        finish()
                    }
                })
                .onPositive(object :
                    BottomDialog.ButtonCallback {
                    override fun onClick(dialog: BottomDialog) {
                        isRetryDialogShown = false
                        connectWebSocket()
                        dialog.dismiss()
                    }
                })
            dialog.show()
        }
    }


    /**
     * Hides pv_loading_match, shows pb_match_loading only when success is true, and sets the
     * header title. An empty message picks a default: showLoading(true, "") from connectWebSocket
     * gives connecting, showLoading(false, "") from the S override gives online_match, and the
     * error paths pass the server_error text.
     */
    fun showLoading(success: Boolean, message: String) {
        runOnUiThread {
            Utils.show(false, pv_loading_match)
            pb_match_loading.visibleOrGone(success)
            tv_main_header_title.also {
                it.text = (if (message.isEmpty()) resources.getString(if (success) R.string.connecting else R.string.online_match) else message)
            }
        }
    }

    /**
     * True from startTimmer until the first onTimeOut call of that question.
     */
    private var isTimerRunning = false

    /**
     * Requires webSocketClient to be set already, because a socket made from the resulting TLS
     * context's factory is handed to the client's X; any failure is only printed.
     */
    private fun configureSsl() {
        try {
            // Trust manager that logs each check and delegates it to the platform's default trust manager
            val trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
            // A null KeyStore makes the factory load the platform's default trust store.
            trustManagerFactory.init(null as KeyStore?)
            // first throws if no X509TrustManager is returned; the surrounding catch absorbs that.
            val defaultTrustManager = trustManagerFactory.trustManagers.first { it is X509TrustManager } as X509TrustManager
            val trustManagers = arrayOf<TrustManager>(object : X509TrustManager {
                @Throws(java.security.cert.CertificateException::class)
                override fun checkClientTrusted(chain: Array<X509Certificate>, authType: String) {
                    Log.d(tag, "checkClientTrusted authType " + authType)
                    defaultTrustManager.checkClientTrusted(chain, authType)
                }

                @Throws(java.security.cert.CertificateException::class)
                override fun checkServerTrusted(chain: Array<X509Certificate>, authType: String) {
                    Log.d(tag, "checkServerTrusted authType " + authType)
                    defaultTrustManager.checkServerTrusted(chain, authType)
                }

                override fun getAcceptedIssuers(): Array<X509Certificate> {
                    return defaultTrustManager.acceptedIssuers
                }
            })

            val sslContext = SSLContext.getInstance("TLS")
            sslContext.init(null, trustManagers, SecureRandom())
            val sslSocketFactory = sslContext.socketFactory
            webSocketClient!!.X(sslSocketFactory.createSocket())
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Each call builds a new client with userId and the stored VERSION_CODE as headers, using an
     * empty string when no code is stored. It shows the connecting state, then calls G() on the
     * client once all the callback overrides are in place.
     */
    fun connectWebSocket() {
        Log.d(tag, "connectWebSocket")
        val headers = HashMap<String, String>()
        headers["user_id"] = userId.toString()
        val versionCode = AgeFormatter.getStoredValue(MApp.app, "VERSION_CODE")?.toString() ?: ""
        Log.d(tag, "version_code="+versionCode)
        headers["version_code"] = versionCode

        val uri = URI(ApiConfig.matchSocketUrl())
        showLoading(true, "")
        webSocketClient = object : a(uri, headers) {

            // Marks the session as connected, so a later unexpected close can offer the retry
            // dialog, and swaps the connecting header for the idle one.
            override fun S(serverHandshake: h) {
                Log.d(tag, "WebSocketClient onOpen")
                isConnected = true
                showLoading(false, "")
            }

            // Hides the loading view on the UI thread, then parses the text. A "type" field is
            // required, while "data" is optional and passed on as null; for example,
            // {"type":"end"} reaches onEnd with no data.
            override fun Q(s: String) {
                runOnUiThread { Utils.show(false, pv_loading_match) }
                Log.d(tag, "mWebSocketClient onMessage : $s")
                val jsonObject = ExpensiveObject.mGson.fromJson(s, JsonObject::class.java)
                val message = jsonObject.get("type").asString
                val dataObject = if (jsonObject.has("data")) jsonObject.get("data").asJsonObject else null
                dispatchMessage(message.uppercase(), dataObject)
            }

            // Chooses a reaction from the close reason text. A 404 status line shows the
            // server_error header and then the match-not-started dialog. A 401 status line gets no
            // dialog. Any other reason offers the retry dialog only while isConnected is true, so
            // closes that closeConnection, onExit or onDestroy have already marked stay silent.
            override fun M(code: Int, reason: String, remote: Boolean) {
                Log.d(tag, "mWebSocketClient onClose " + code + " " + reason + " " + remote)
                closeReason = reason
                if (closeReason.contains("Invalid status code received: 404 Status line: HTTP/1.1 404 Not Found")) {
                    runOnUiThread {
                        val message = resources.getString(R.string.server_error)
                        showLoading(false, message)
                        showMatchNotStarted()
                    }
                } else if (!closeReason.contains("Invalid status code received: 401 Status line: HTTP/1.1 401 Unauthorized")) {
                    if (isConnected) { // on working good and server stopped
                        showServerErrorDialog()
                    }
                }
            }

            // Every error shows the server_error header and the retry dialog, subject to the
            // isRetryDialogShown guard.
            override fun P(ex: Exception) {
                Log.d(tag, "mWebSocketClient onError " + ex.message)
                ex.printStackTrace()
                val message = resources.getString(R.string.server_error)
                showLoading(false, message)
                showServerErrorDialog()
            }

        }

        webSocketClient!!.G()
    }

    /**
     * Does nothing when there is no client or when L() is false. Otherwise it clears isConnected
     * before D(), so a following M callback skips the retry dialog. Exceptions are printed, not
     * thrown, so the dialog buttons and onDestroy that call this carry on.
     */
    fun closeConnection() {
        try {
            if (webSocketClient == null) return
            if (webSocketClient!!.L()) {
                isConnected = false
                webSocketClient?.D()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }
}
