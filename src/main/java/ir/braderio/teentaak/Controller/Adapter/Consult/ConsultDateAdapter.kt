/*
 * Fills one schedule row: the day label is converted by Utils.ConvertToPersionDay, and up to two
 * time ranges from data.data go into tv_time1 and tv_time2. The size of data.data decides which
 * labels and the reservation block are visible. Any exception during binding is printed and
 * swallowed, so the row can be left partly updated.
 */
package ir.braderio.teentaak.Controller.Adapter.Consult

import android.widget.LinearLayout
import app.main.ViewIds
import ir.braderio.teentaak.Model.DaySchedule
import ir.norsabex.lib.Utils
import ir.norsabex.lib.View.MTextView
import ir.norsabex.lib.View.MoreView.MoreViewHolder
import android.view.View

/**
 * Row holder for DaySchedule items; every bind looks each view up again by id.
 */
class ConsultDateAdapter (
    containerView: View
) :
    MoreViewHolder<DaySchedule>(containerView) {

    override fun bindData(data: DaySchedule, payloads: List<Any>) {

        try {

            containerView.findViewById<MTextView>(ViewIds.tv_day).text = Utils.ConvertToPersionDay(
                "${data.day}"
            )
            // Each time is shown only up to its first ":"
            if (data.data.size == 1) {
                
                // tv_time2 is hidden here and shown again in the size > 1 branch, so each bind
                // sets its visibility and a row bound earlier with two slots does not keep an old
                // second time.
                Utils.show(false,  containerView.findViewById<MTextView>(ViewIds.tv_time2))
                Utils.show(true,  containerView.findViewById<LinearLayout>(ViewIds.ll_reserve_date))

                containerView.findViewById<MTextView>(ViewIds.tv_time1).text = "${
                    data.data[0].consultationTimeFrom.toString().substring(
                        0,
                        data.data[0].consultationTimeFrom.toString().indexOf(":")
                    )
                } - ${
                    data.data[0].consultationTimeTo.toString().substring(
                        0,
                        data.data[0].consultationTimeTo.toString().indexOf(":")
                    )
                }"

            } else if (data.data.size > 1) {
                // Only entries 0 and 1 are shown; any entry after index 1 is ignored.
                Utils.show(true,  containerView.findViewById<MTextView>(ViewIds.tv_time2))
                Utils.show(true,  containerView.findViewById<LinearLayout>(ViewIds.ll_reserve_date))
                containerView.findViewById<MTextView>(ViewIds.tv_time1).text = "${
                    data.data[0].consultationTimeFrom.toString().substring(
                        0,
                        data.data[0].consultationTimeFrom.toString().indexOf(":")
                    )
                } - ${
                    data.data[0].consultationTimeTo.toString().substring(
                        0,
                        data.data[0].consultationTimeTo.toString().indexOf(":")
                    )
                }"

                containerView.findViewById<MTextView>(ViewIds.tv_time2).text = "${
                    data.data[1].consultationTimeFrom.toString().substring(
                        0,
                        data.data[1].consultationTimeFrom.toString().indexOf(":")
                    )
                } - ${
                    data.data[1].consultationTimeTo.toString().substring(
                        0,
                        data.data[1].consultationTimeTo.toString().indexOf(":")
                    )
                }"
            }else{
                // Empty list: the whole reservation block is hidden, and tv_time1 and tv_time2
                // keep whatever text they had.
                Utils.show(false,  containerView.findViewById<LinearLayout>(ViewIds.ll_reserve_date))
            }

        } catch (e: Exception) {
            // For example, a time with no ":" makes indexOf return -1, and substring(0, -1)
            // throws; the exception lands here, after any views that were already set.
            e.printStackTrace()
        }

    }
}
