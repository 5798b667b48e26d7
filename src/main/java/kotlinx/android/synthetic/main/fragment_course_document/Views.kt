package kotlinx.android.synthetic.main.fragment_course_document

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import app.main.R

// Views of layout fragment_course_document used through kotlinx.android.synthetic.main.fragment_course_document.*.
// Each property finds its view in the fragment's view by id (requireView(): the view must exist).

val Fragment.rc_course_document: RecyclerView get() = requireView().findViewById(R.id.rc_course_document)
