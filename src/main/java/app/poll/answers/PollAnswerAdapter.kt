/*
 * Shows poll options as tappable rows and keeps each option's selected flag and participant count
 * in step with the user's taps. Every tap goes through handleSelection, which either toggles the
 * tapped row or moves the tracked selection from selectedIndex to it, depending on minSelections
 * and allowChange. When showReport is set, the first toggle fills every option's percentage text,
 * sets reportShown and rebinds all rows. The chained setters are read on each tap, so their values
 * apply to the next tap.
 */
package app.poll.answers

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import app.main.DrawableIds
import app.main.LayoutIds
import app.main.ViewIds
import ir.braderio.teentaak.Model.PollOption
import ir.norsabex.lib.View.MTextView

class PollAnswerAdapter(dataList: ArrayList<PollOption>):RecyclerView.Adapter<PollAnswerAdapter.AnswerHolder>() {
    private lateinit var context:Context
    private val items =dataList
    /**
     * Index of the row the last tap acted on; it starts at 0, so the allowChange check reads the
     * first option before any tap has happened.
     */
    private var selectedIndex =0
    private var minSelections =1
    private var allowChange =true
    private var reportShown = false

    private var showReport = false

    private fun countSelected(): Int {
        return items.count { it.isSelected }
    }

    /**
     * Writes each option's share of all participants into its text, to two decimals in the default
     * locale: counts 1 and 3 give a total of 4 and the texts "% 25.00" and "% 75.00".
     */
    private fun computePercentages() {
        val total = items.sumOf { it.report.participantsNumber }
        items.forEach { opt ->
            val percent = (opt.report.participantsNumber.toFloat() * 100) / total
            opt.text = "% " + String.format("%.2f", percent)
        }
    }

    /**
     * Moves the participant count together with the flag, so the report includes this user's own
     * choice.
     */
    private fun updateSelection(selected: Boolean) {
        items[selectedIndex].isSelected = selected
        if (items[selectedIndex].isSelected)
            items[selectedIndex].report.participantsNumber ++
        else
            items[selectedIndex].report.participantsNumber --
    }

    private fun handleSelection(holder: AnswerHolder) {

        // Toggle branch: taken while fewer than minSelections rows are selected, or when the
        // tapped row is already selected. With minSelections 1 and row 0 selected, tapping row 0
        // clears it here, while tapping row 2 goes to the else branch, which moves the selection
        // from row 0 to row 2.
        if (countSelected() < minSelections || items[holder.layoutPosition].isSelected) {
            if (!allowChange && items[selectedIndex].isSelected)
                return

            selectedIndex = holder.layoutPosition
            updateSelection(!items[selectedIndex].isSelected)

            // The counts change before the percentages are computed, so the tap is included; they
            // are computed only once, so later taps change the counts without updating the text.
            if (!reportShown && showReport) {
                computePercentages()
                reportShown = true
                notifyDataSetChanged()
            } else {
                notifyItemChanged(selectedIndex)
            }
        } else {
            if (!allowChange)
                return
            updateSelection(false)
            notifyItemChanged(selectedIndex)
            selectedIndex = holder.layoutPosition
            updateSelection(true)
            notifyItemChanged(selectedIndex)
        }
    }

    private fun bindCheckIcon(holder: AnswerHolder, checked: Boolean) {
        if (checked)
            holder.itemView.findViewById<AppCompatImageView>(ViewIds.imvAnswerCheck).setImageResource(DrawableIds.ic_checked)
        else
            holder.itemView.findViewById<AppCompatImageView>(ViewIds.imvAnswerCheck).setImageResource(DrawableIds.ic_unchecked)
    }

    override fun getItemCount(): Int = items.size

    /**
     * Giving each position its own view type means a holder is reused only for that same position,
     * so a report line once shown stays with its row.
     */
    override fun getItemViewType(position: Int): Int = position

    override fun onBindViewHolder(holder: AnswerHolder, position: Int) {

        holder.itemView.findViewById<MTextView>(ViewIds.tvAnswerTitle).text = items[position].ansTitle

        if (reportShown)
            items[position].text?.let {
                holder.itemView.findViewById<MTextView>(ViewIds.tvAnswerReport).apply {
                    text = it
                    visibility = View.VISIBLE
                }
            }

        bindCheckIcon(holder, items[position].isSelected)

        // The listener reads holder.layoutPosition at click time, not the position passed to this
        // bind.
        holder.itemView.setOnClickListener { handleSelection(holder) }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AnswerHolder {
        context = parent.context
        val view = LayoutInflater.from(context).inflate(LayoutIds.item_poll_selective, parent, false)
        return AnswerHolder(view)
    }


    fun setMinSelections(minSelections: Int): PollAnswerAdapter {
        this.minSelections = minSelections
        return this
    }

    fun setAllowChange(allowChange: Boolean): PollAnswerAdapter {
        this.allowChange = allowChange
        return this
    }

    fun setShowReport(showReport: Boolean): PollAnswerAdapter {
        this.showReport = showReport
        return this
    }

    fun getSelectedAnswers(): ArrayList<String> {
        return ArrayList(items.filter { it.isSelected }.map { it.answerId.toString() })
    }

    inner class AnswerHolder(itemView: View):RecyclerView.ViewHolder(itemView)
}
