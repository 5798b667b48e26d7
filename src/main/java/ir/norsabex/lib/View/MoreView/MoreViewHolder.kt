package ir.norsabex.lib.View.MoreView

import android.view.View

/**
 * A MoreAdapter row holder for data of type T; containerView is the inflated row (itemView).
 * Subclasses implement bindData; their payloads may be declared List<Any> or List<Any?>, because
 * bindData comes from the Java MoreViewHolderBase.
 */
abstract class MoreViewHolder<T>(open val containerView: View) : MoreViewHolderBase<T>(containerView)
