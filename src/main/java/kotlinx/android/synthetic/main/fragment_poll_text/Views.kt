package kotlinx.android.synthetic.main.fragment_poll_text

import androidx.fragment.app.Fragment
import app.main.R
import ir.norsabex.lib.View.MEditText
import ir.norsabex.lib.View.MTextView
import ir.norsabex.lib.View.MTextViewBold

// Views of layout fragment_poll_text used through kotlinx.android.synthetic.main.fragment_poll_text.*.
// Each property finds its view in the fragment's view by id (requireView(): the view must exist).

val Fragment.tv_poll_group_title: MTextViewBold get() = requireView().findViewById(R.id.tv_poll_group_title)
val Fragment.tv_poll_question_title: MTextViewBold get() = requireView().findViewById(R.id.tv_poll_question_title)
val Fragment.tv_poll_question_description: MTextViewBold get() = requireView().findViewById(R.id.tv_poll_question_description)
val Fragment.tv_max_line: MTextView get() = requireView().findViewById(R.id.tv_max_line)
val Fragment.et_poll: MEditText get() = requireView().findViewById(R.id.et_poll)
