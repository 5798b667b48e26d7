// Stand-in for three obscured members of androidx.fragment's FragmentManager and
// FragmentTransaction that MokebMapFragment calls as `childFragmentManager.j()`,
// `transaction.s(containerViewId, fragment)` and `transaction.i()`; the served fragment library has
// no such members. j() opens a transaction (beginTransaction); s puts the fragment in the container
// view, in place of what is there (replace: the caller puts the same map fragment there again on
// each onInitView); i() commits the transaction.
package ir.braderio.teentaak.View.Fragment.Content.Mokeb

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction

internal fun FragmentManager.j(): FragmentTransaction = beginTransaction()

internal fun FragmentTransaction.s(containerViewId: Int, fragment: Fragment): FragmentTransaction =
    replace(containerViewId, fragment)

internal fun FragmentTransaction.i(): Int = commit()
