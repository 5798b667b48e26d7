package ir.norsabex.lib.View.MoreView.link

import ir.norsabex.lib.View.MoreView.MoreViewHolder
import ir.norsabex.lib.View.MoreView.action.MoreClickListener

/**
 * One row type of a MoreAdapter: the layout to inflate, the holder class built on it (it needs a
 * constructor taking the inflated View) and the listener its clickable views report to.
 */
class RegisterItem(
    val layoutId: Int,
    val clazz: Class<out MoreViewHolder<*>>,
    val clickListener: MoreClickListener? = null
)
