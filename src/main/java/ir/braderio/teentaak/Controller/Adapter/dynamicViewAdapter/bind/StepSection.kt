/*
 * Fills a dynamic-layout row with the step panel. bindSteps parses item.dynamicData as a JSON
 * array of step records and shows the points and the combined step total from the first record. It
 * stores that total through GeneralPrefs and, based on the stored distance, switches between a
 * distance label and a location prompt. The three nested listeners only post ResponseData events
 * on the default EventBus, so subscribers react to taps on the score, the steps or the location
 * prompt.
 */
package ir.braderio.teentaak.Controller.Adapter.dynamicViewAdapter.bind

import android.annotation.SuppressLint
import android.view.View
import app.main.StringIds
import app.prefs.GeneralPrefs
import app.settings.EventKeys
import ir.braderio.teentaak.Controller.Adapter.dynamicViewAdapter.DynamicViewHolder
import ir.braderio.teentaak.Controller.Extention.loadImageWithCallback
import ir.braderio.teentaak.Controller.MApp
import ir.braderio.teentaak.Model.DynamicLayout
import ir.braderio.teentaak.Model.ResponseData
import ir.braderio.teentaak.Model.StepPoints as Step
import ir.norsabex.lib.Core.ExpensiveObject
import ir.norsabex.lib.Utils
import org.greenrobot.eventbus.EventBus

class StepSection {
    private val mGson = ExpensiveObject.mGson

    @SuppressLint("SetTextI18n")
    fun bindSteps(
        listData: java.util.ArrayList<DynamicLayout>,
        holder: DynamicViewHolder,
        item: DynamicLayout,
        position: Int,
    ) {
        Utils.show(false, holder.binding.rlImage)
        Utils.show(false, holder.binding.rlProfile)
        Utils.show(true, holder.binding.rlSteps)
        Utils.show(false, holder.binding.rcDynamic)

        // item.dynamicData must hold a JSON array; only its first element is read.
        val obj = mGson.fromJson(item.dynamicData, Array<Step>::class.java)
        val arr = obj.toList()
        val mainStep: Int
        // With an empty array, the score and step texts keep whatever they showed before and
        // setSteps is skipped. Example: 1200 server steps plus 300 offline steps shows and saves
        // 1500.
        if (arr.isNotEmpty()) {
            holder.binding.tvUserScore.text = "${arr[0].points}"
            // server steps plus the steps counted locally
            mainStep = arr[0].steps!!.toInt() + GeneralPrefs.getOfflineSteps(holder.binding.root.context)
            holder.binding.tvMainSteps.text = "$mainStep"
            GeneralPrefs.setSteps(mainStep, holder.binding.root.context!!)
        }



        // Only the exact string "0" shows the location prompt; "0.0" takes the else branch and
        // shows "0.0" followed by the label.
        if (GeneralPrefs.getDistance(MApp.app) == "0") {
            Utils.show(true, holder.binding.llLocationActive)
        } else {
            Utils.show(false, holder.binding.llLocationActive)
            val distance = GeneralPrefs.getDistance(MApp.app)
            val distanceLabel = holder.binding.root.context.getString(StringIds.distanceLabel)
            val steps = distance + " " + distanceLabel
            // A null or empty distance shows the label alone; "2.5" shows "2.5", a space and the
            // label.
            holder.binding.tvDistance.text = if (distance.isNullOrEmpty()) distanceLabel else steps

        }

        holder.binding.llScore.setOnClickListener(ScoreClickListener())
        holder.binding.llSteps.setOnClickListener(StepsClickListener())
        holder.binding.llLocationActive.setOnClickListener(LocationClickListener(holder))
        holder.binding.imgStepIcon.loadImageWithCallback(MApp.app, item.background)
        listData[position].rowSpan = 0
    }

    /**
     * Keeps the holder so the tap can hide that row's location prompt before posting.
     */
    class LocationClickListener(private val holder: DynamicViewHolder) : View.OnClickListener {
        override fun onClick(p0: View?) {
            Utils.show(false, holder.binding.llLocationActive)
            // Sends the same eventBusStep key as StepsClickListener.
            EventBus.getDefault().post(ResponseData(EventKeys.instance.eventBusStep))
        }
    }

    class StepsClickListener : View.OnClickListener {
        override fun onClick(p0: View?) {
            EventBus.getDefault().post(ResponseData(EventKeys.instance.eventBusStep))
        }
    }

    class ScoreClickListener : View.OnClickListener {
        override fun onClick(p0: View?) {
            EventBus.getDefault().post(ResponseData(EventKeys.instance.eventBusScore))
        }
    }
}
