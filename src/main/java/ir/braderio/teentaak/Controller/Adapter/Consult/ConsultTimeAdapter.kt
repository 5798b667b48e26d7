/*
 * Shows one ConsultationSlot as a time range whose color depends on whether the slot can be
 * reserved. It then passes the row layout to addOnClickListener from MoreViewHolder.
 */
package ir.braderio.teentaak.Controller.Adapter.Consult

import android.widget.RelativeLayout
import app.main.ColorRes
import app.main.ViewIds
import ir.braderio.teentaak.Model.ConsultationSlot
import ir.norsabex.lib.View.MTextViewBold
import ir.norsabex.lib.View.MoreView.MoreViewHolder
import android.view.View

class ConsultTimeAdapter (
    containerView: View
) :
    MoreViewHolder<ConsultationSlot>(containerView) {

    override fun bindData(data: ConsultationSlot, payloads: List<Any>) {

        try {
            // Each time is shown only up to its first ":"
            containerView.findViewById<MTextViewBold>(ViewIds.tv_time).text = "${
                data.consultationTimeFrom.toString().substring(
                    0,
                    data.consultationTimeFrom.toString().indexOf(":")
                )
            } - ${
                data.consultationTimeTo.toString().substring(
                    0,
                    data.consultationTimeTo.toString().indexOf(":")
                )
            }"

            // A null reservable reaches the else branch, which throws; the catch below then skips
            // both the color and the click registration, while the time text is already set.
            when (data.reservable) {
                true -> {
                    containerView.findViewById<MTextViewBold>(ViewIds.tv_time).setTextColor(containerView.context.resources.getColor(ColorRes.reservable_time))
                    
                }
                false -> {
                     containerView.findViewById<MTextViewBold>(ViewIds.tv_time).setTextColor(containerView.context.resources.getColor(ColorRes.unreservable_time))

                }
                else -> throw NullPointerException()
            }
            // This runs only after the time text and the color step succeed, so a row whose bind
            // failed has no click registered.
            addOnClickListener(containerView.findViewById<RelativeLayout>(ViewIds.ll_time))

        } catch (e: Exception) {
            // A time without ":" fails at the first substring, before the color or the click are
            // set.
            e.printStackTrace()
        }

    }
}
