/*
 * Shows one counselor's consultation details, taken from a serializable object in the arguments:
 * the duration, a horizontal tag list, a CV list, and either the price or the work times.
 * onInitView runs readArguments before bindCounselorInfo, because binding reads the counselor
 * field that readArguments sets. When the consultation type is "2", loadWorkTimes asks the server
 * for the schedule of serviceId and the consultant's id. It parses the JSON data array into
 * DaySchedule objects, stores them in workTimes and fills the work-time list.
 */
package ir.braderio.teentaak.View.Fragment.Content.Consult

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.R
import cn.jzvd.Jzvd
import com.google.gson.JsonObject
import ir.braderio.teentaak.Controller.Adapter.Consult.ConsultDateAdapter
import ir.braderio.teentaak.Controller.Adapter.Consult.ConsultTagAdapter
import ir.braderio.teentaak.Controller.Adapter.Consult.CounselorCVAdapter
import ir.braderio.teentaak.Controller.Core.BaseFragment
import ir.braderio.teentaak.Controller.Extention.getDataArray
import ir.braderio.teentaak.Controller.Extention.getErrors
import ir.braderio.teentaak.Controller.Extention.parseCheck
import ir.braderio.teentaak.Controller.Http.ApiProvider.ApiClient
import ir.braderio.teentaak.Model.ReservationSummary as Counselor
import ir.braderio.teentaak.Model.DaySchedule
import ir.norsabex.lib.Core.ExpensiveObject
import ir.norsabex.lib.Utils
import ir.norsabex.lib.View.MTextView
import ir.norsabex.lib.View.MoreView.MoreAdapter
import ir.norsabex.lib.View.MoreView.link.RegisterItem
import ir.norsabex.lib.View.RtlGrid
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CounselorDetailFragment : BaseFragment() {

    /**
     * Set only in readArguments; reading it before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var counselor: Counselor
    private val tagAdapter = MoreAdapter()
    private val cvAdapter = MoreAdapter()
    private val workTimeAdapter = MoreAdapter()
    /**
     * Starts empty and changes only after a successful work-time response or a call to
     * setWorkTimes.
     */
    private var workTimes: List<DaySchedule> = ArrayList()
    /**
     * Falls back to "" when "key_id" is absent; it is sent unchanged as the first argument of
     * getReserveDate.
     */
    private var serviceId = ""

    override fun getLayoutId2(): Int = R.layout.fragment_counselor_info

    override fun onInitView(bundle: Bundle?) {
        readArguments()
        bindCounselorInfo()
    }

    private fun readArguments() {
        arguments?.let {
            // The stored value must be a ReservationSummary (imported as Counselor), which
            // newInstance puts under "key_data"; any other type fails the cast.
            counselor = it.getSerializable("key_data") as Counselor
            serviceId = it.getString("key_id", "")
        }
    }

    private fun bindCounselorInfo() {
        // consultation, tags and cv are dereferenced with !!, so binding throws if any of them is
        // null. For example, a duration of 30 renders as "30 " followed by the duration_unit
        // string.
        requireView().findViewById<MTextView>(R.id.tv_duration).text =
            counselor.consultation!!.duration.toString() + " " + getString(R.string.duration_unit)

        // The tag section appears only with at least one tag. With zero tags, ll_counselor_tag is
        // hidden and the tag RecyclerView is left unconfigured.
        if (counselor.consultation!!.tags!!.size > 0) {
            Utils.show(true, requireView().findViewById<LinearLayout>(R.id.ll_counselor_tag))
            tagAdapter.removeAllData()
            requireView().findViewById<RecyclerView>(R.id.rc_counselor_tag).adapter = tagAdapter
            // RtlGrid gets 1 and a horizontal orientation, so the tags scroll sideways in the
            // shown section.
            requireView().findViewById<RecyclerView>(R.id.rc_counselor_tag).layoutManager =
                RtlGrid(
                    requireContext(),
                    1,
                    RecyclerView.HORIZONTAL,
                    false
                )
            tagAdapter.register(
                RegisterItem(
                    R.layout.item_tag_consult,
                    ConsultTagAdapter::class.java
                )
            )
            tagAdapter.startAnimPosition(1)
            tagAdapter.loadData(counselor.consultation!!.tags!!)
            tagAdapter.attachTo(requireView().findViewById(R.id.rc_counselor_tag))
        } else {
            Utils.show(false, requireView().findViewById<LinearLayout>(R.id.ll_counselor_tag))
        }

        cvAdapter.removeAllData()
        // Unlike the tag list, the CV list never assigns .adapter directly; attachTo is what
        // connects cvAdapter to rc_counselor_cv.
        requireView().findViewById<RecyclerView>(R.id.rc_counselor_cv).layoutManager =
            LinearLayoutManager(requireContext())
        cvAdapter.register(
            RegisterItem(
                R.layout.item_condition_consult,
                CounselorCVAdapter::class.java
            )
        )
        cvAdapter.startAnimPosition(1)
        cvAdapter.loadData(counselor.consultation!!.cv!!)
        cvAdapter.attachTo(requireView().findViewById(R.id.rc_counselor_cv))

        // Type "2" shows the work times instead of the price
        if (counselor.consultation!!.type == "2") {
            Utils.show(true, requireView().findViewById<LinearLayout>(R.id.ll_work_time))
            Utils.show(false, requireView().findViewById<LinearLayout>(R.id.ll_price))
            loadWorkTimes()
        } else {
            Utils.show(false, requireView().findViewById<LinearLayout>(R.id.ll_work_time))
            Utils.show(true, requireView().findViewById<LinearLayout>(R.id.ll_price))
        }
    }

    private fun loadWorkTimes() {
        // The progress view is shown before the request, and both callbacks hide it once they pass
        // the view check.
        Utils.show(true, requireView().findViewById<View>(R.id.pv_counselor))
        ApiClient.getApiService()
            .getReserveDate(serviceId, counselor.consultation!!.consultant!!.id!!)
            .enqueue(object : Callback<JsonObject> {
                override fun onResponse(
                    call: Call<JsonObject>,
                    response: Response<JsonObject>
                ) {
                    // The callback can run after the view is gone, and requireView or
                    // requireContext would then throw, so it returns first.
                    if (view == null || context == null) return
                    Utils.show(false, requireView().findViewById<View>(R.id.pv_counselor))
                    if (!response.isSuccessful || response.body() == null) {
                        Utils.showMessage(
                            requireContext(),
                            getString(R.string.server_error),
                            "",
                            getString(R.string.ok)
                        )
                        return
                    }
                    // parseCheck reads the body, and data == 1 marks success. A data value of 0 or
                    // null goes to the else branch and shows getErrors(...).data as the message.
                    val model = parseCheck(response.body()!!)
                    if (model.data != null && model.data == 1) {
                        // getDataArray pulls the data array from the same JsonObject, and Gson
                        // maps it to Array<DaySchedule>, which is then copied into a List.
                        val schedules = ExpensiveObject.mGson.fromJson(
                            getDataArray(response.body()!!),
                            Array<DaySchedule>::class.java
                        )

                        workTimes = schedules.toList()
                        // The adapter is cleared first so that a repeated load replaces the
                        // schedule rather than appending to it.
                        workTimeAdapter.removeAllData()
                        requireView().findViewById<RecyclerView>(R.id.rc_counselor_work_time).layoutManager =
                            LinearLayoutManager(requireContext())
                        workTimeAdapter.register(
                            RegisterItem(
                                R.layout.item_date_consult,
                                ConsultDateAdapter::class.java
                            )
                        )
                        workTimeAdapter.startAnimPosition(1)
                        workTimeAdapter.loadData(workTimes)
                        workTimeAdapter.attachTo(requireView().findViewById(R.id.rc_counselor_work_time))
                    } else {
                        Utils.showMessage(
                            requireContext(),
                            getErrors(response.body()!!).data.toString(),
                            "",
                            getString(R.string.ok)
                        )
                    }
                }

                override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                    if (view == null || context == null) return
                    Utils.show(false, requireView().findViewById<View>(R.id.pv_counselor))
                    Utils.showMessage(
                        requireContext(),
                        getString(R.string.server_error),
                        "",
                        getString(R.string.ok)
                    )
                }
            }
            )

    }

    /**
     * super.onDestroy runs first, then Jzvd.releaseAllVideos is called.
     */
    override fun onDestroy() {
        super.onDestroy()
        Jzvd.releaseAllVideos()
    }

    companion object {
        /**
         * Uses the same keys that readArguments reads: the counselor under "key_data" and
         * serviceId under "key_id".
         */
        fun newInstance(counselorData: Counselor, serviceId: String) =
            CounselorDetailFragment().apply {
                val bundle = Bundle()
                bundle.putSerializable("key_data", counselorData)
                bundle.putString("key_id", serviceId)
                arguments = bundle
            }
    }

    fun getWorkTimes() = workTimes
    /**
     * Replaces the field only; workTimeAdapter is not reloaded, so the visible list changes only
     * on the next successful loadWorkTimes.
     */
    fun setWorkTimes(workTimes: List<DaySchedule>) {
        this.workTimes = workTimes
    }

}
