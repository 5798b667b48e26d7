/*
 * Extension properties on Activity that look up the views of the online match layout by id. They
 * hold no state: each read calls findViewById, so it must come after setContentView with this
 * layout. A wrong declared type or an absent id fails at the point of reading. The three answer
 * options repeat one pattern that differs only in its trailing index: a RelativeLayout row, a
 * RoundCornerProgressBar, an option label and a count label. Code that handles options by number
 * has to pick the matching set by name.
 */
package kotlinx.android.synthetic.main.activity_online_match

import android.app.Activity
import android.view.View
import android.widget.ProgressBar
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatImageView
import app.main.R
import ir.norsabex.lib.View.MTextView
import ir.norsabex.lib.View.ProgressView
import ir.norsabex.lib.View.RoundProgress.RoundCornerProgressBar

// Views of layout activity_online_match that OnlineMatchActivity reads by name.

val Activity.iv_exit_match: AppCompatImageView get() = findViewById(R.id.iv_exit_match)
val Activity.tv_main_header_title: MTextView get() = findViewById(R.id.tv_main_header_title)
/**
 * A platform ProgressBar, while the loading view below uses the library's ProgressView. The two
 * types are not interchangeable.
 */
val Activity.pb_match_loading: ProgressBar get() = findViewById(R.id.pb_match_loading)
val Activity.iv_match_logo: AppCompatImageView get() = findViewById(R.id.iv_match_logo)
val Activity.pv_loading_match: ProgressView get() = findViewById(R.id.pv_loading_match)
val Activity.tv_loading_desc: MTextView get() = findViewById(R.id.tv_loading_desc)
val Activity.rl_end_match: RelativeLayout get() = findViewById(R.id.rl_end_match)
val Activity.rl_winner_match: RelativeLayout get() = findViewById(R.id.rl_winner_match)
val Activity.tv_lose_txt: MTextView get() = findViewById(R.id.tv_lose_txt)
val Activity.rl_you_winner_match: RelativeLayout get() = findViewById(R.id.rl_you_winner_match)
val Activity.rl_counter: RelativeLayout get() = findViewById(R.id.rl_counter)
val Activity.tv_question_number: MTextView get() = findViewById(R.id.tv_question_number)
val Activity.tv_match_totaluser: MTextView get() = findViewById(R.id.tv_match_totaluser)
val Activity.tv_match_score: MTextView get() = findViewById(R.id.tv_match_score)
/**
 * LoadingLineView is written with its full package instead of an import. The layout must name that
 * class for this id.
 */
val Activity.pb_match_online: ir.norsabex.lib.View.LoadingLineView get() = findViewById(R.id.pb_match_online)
val Activity.rl_start_match: RelativeLayout get() = findViewById(R.id.rl_start_match)
val Activity.tv_match_quize: MTextView get() = findViewById(R.id.tv_match_quize)
/**
 * Option 1 of 3. Options 2 and 3 below use the same four ids, ending in their own number.
 */
val Activity.rl_option1: RelativeLayout get() = findViewById(R.id.rl_option1)
val Activity.pb_option1: RoundCornerProgressBar get() = findViewById(R.id.pb_option1)
val Activity.tv_match_option1: MTextView get() = findViewById(R.id.tv_match_option1)
val Activity.tv_count_1: MTextView get() = findViewById(R.id.tv_count_1)
val Activity.rl_option2: RelativeLayout get() = findViewById(R.id.rl_option2)
val Activity.pb_option2: RoundCornerProgressBar get() = findViewById(R.id.pb_option2)
val Activity.tv_match_option2: MTextView get() = findViewById(R.id.tv_match_option2)
val Activity.tv_count_2: MTextView get() = findViewById(R.id.tv_count_2)
val Activity.rl_option3: RelativeLayout get() = findViewById(R.id.rl_option3)
val Activity.pb_option3: RoundCornerProgressBar get() = findViewById(R.id.pb_option3)
val Activity.tv_match_option3: MTextView get() = findViewById(R.id.tv_match_option3)
val Activity.tv_count_3: MTextView get() = findViewById(R.id.tv_count_3)
val Activity.tv_time_out: MTextView get() = findViewById(R.id.tv_time_out)
