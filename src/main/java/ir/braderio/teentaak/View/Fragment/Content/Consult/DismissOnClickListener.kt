/*
 * Click listener that casts the reference's element to BottomDialog and closes it on each click.
 */
package ir.braderio.teentaak.View.Fragment.Content.Consult

import android.view.View
import ir.norsabex.lib.View.BottomDialog
import kotlin.jvm.internal.Ref

internal class DismissOnClickListener(val dialog: Ref.ObjectRef<*>) : View.OnClickListener {

    override fun onClick(v: View?) {
        (dialog.element as BottomDialog).dismiss()
    }
}
