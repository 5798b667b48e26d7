/*
 * Feeds a list of dynamic layout rows into an asymmetric grid, drawing each row with a section
 * binder chosen by the row's event key. On bind, a row's eventData JSON is parsed into an
 * EventItem, fields from the row itself are copied onto it, and the pair goes to the matching
 * binder. Any failure is logged and the row is drawn by the default binder. Binders are created on
 * first use and shared by all rows of this adapter, while each bind gets its own MoreAdapter.
 */
package ir.braderio.teentaak.Controller.Adapter.dynamicViewAdapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import com.google.gson.Gson

import app.settings.EventKeys
import app.ui.binding.ProfileBinding

import ir.braderio.teentaak.Controller.Adapter.dynamicViewAdapter.bind.AnalyzerSection
import ir.braderio.teentaak.Controller.Adapter.dynamicViewAdapter.bind.BannerSection
import ir.braderio.teentaak.Controller.Adapter.dynamicViewAdapter.bind.ConsultantSection
import ir.braderio.teentaak.Controller.Adapter.dynamicViewAdapter.bind.DynamicLayoutBinder
import ir.braderio.teentaak.Controller.Adapter.dynamicViewAdapter.bind.EducationSection
import ir.braderio.teentaak.Controller.Adapter.dynamicViewAdapter.bind.ServiceMarketBinder
import ir.braderio.teentaak.Controller.Adapter.dynamicViewAdapter.bind.StepSection
import ir.braderio.teentaak.Controller.Adapter.dynamicViewAdapter.bind.UserSection
import ir.braderio.teentaak.Controller.Adapter.dynamicViewAdapter.bind.VitrinProductBinder
import ir.braderio.teentaak.Model.DynamicLayout
import ir.braderio.teentaak.Model.EventItem
import ir.norsabex.lib.Core.ExpensiveObject
import ir.norsabex.lib.View.Grid.AGVRecyclerViewAdapter
import ir.norsabex.lib.View.Grid.AsymmetricItem
import ir.norsabex.lib.View.MoreView.MoreAdapter

class DynamicViewAdapterRecycler(context: Context, listData: ArrayList<DynamicLayout>) : AGVRecyclerViewAdapter<DynamicViewHolder>() {
    /**
     * The list passed in is kept by reference, not copied, so changes made by the caller show up
     * in later counts and binds.
     */
    private val dynamicLayouts: ArrayList<DynamicLayout> = listData
    private val mGson: Gson = ExpensiveObject.mGson

    /**
     * Each lazy binder is built only the first time a row of its type is bound, then reused for
     * every later row.
     */
    private val itemBindHandler : BannerSection by lazy { BannerSection() }
    private val itemFragmentHandler : AnalyzerSection by lazy { AnalyzerSection() }
    private val itemLinkHandler : ConsultantSection by lazy { ConsultantSection() }
    private val itemActionHandler : EducationSection by lazy { EducationSection() }
    private val itemPriceHandler : UserSection by lazy { UserSection() }
    private val itemBlockHandler : StepSection by lazy { StepSection() }
    private val itemDefaultHandler : DynamicLayoutBinder by lazy { DynamicLayoutBinder() }
    private val itemDetailHandler : ServiceMarketBinder by lazy { ServiceMarketBinder() }
    private val itemNavHandler : VitrinProductBinder by lazy { VitrinProductBinder() }


    /**
     * A DynamicLayout is returned as the AsymmetricItem the grid uses to size the cell; an index
     * outside the list throws.
     */
    override fun getItem(position: Int): AsymmetricItem? {
        return dynamicLayouts[position]
    }

    override fun getItemCount(): Int {
        return dynamicLayouts.size
    }

    override fun onBindViewHolder(holder: DynamicViewHolder, position: Int) {
        try {
            // A fresh MoreAdapter is made on every bind, so nested lists never share an adapter
            // between rows.
            val moreAdapter = MoreAdapter()
            val s = dynamicLayouts[position]
            // A null eventData makes fromJson return null, so the next line throws and the row is
            // drawn by the default binder instead.
            val event = mGson.fromJson(s.eventData, EventItem::class.java)
            // Values from the row replace any fields of the same name that came from the JSON.
            event.title = s.title
            event.eventName = s.event
            event.dynamicData = s.dynamicData
            event.itemId = s.itemId
            event.background = s.background
            // Pick the section binder that matches the layout's event type
            when {
                s.event == EventKeys.serviceMarket -> {
                    itemDetailHandler.buildServiceList(dynamicLayouts, holder, moreAdapter, position, event)
                }

                s.event == EventKeys.vitrine2 -> {
                    itemNavHandler.buildVitrinList(dynamicLayouts, holder, moreAdapter, position, event)
                }

                s.event == EventKeys.education -> {
                    itemActionHandler.bindEducation(dynamicLayouts, holder, moreAdapter, position, event)
                }

                s.event == EventKeys.consultation -> {
                    itemLinkHandler.bindConsultant(dynamicLayouts, holder, moreAdapter, position, event)
                }

                s.event == EventKeys.analyzer -> {
                    itemFragmentHandler.bindAnalyzer(dynamicLayouts, holder, moreAdapter, position, event)
                }

                s.event == EventKeys.banners -> {
                    itemBindHandler.bindBanner(dynamicLayouts, event, holder, moreAdapter, position, s)
                }

                // Keyword rows are told apart by the keyword parsed from eventData: with event
                // keyword and keyword steps the row goes to StepSection, with profile to
                // UserSection, and with any other keyword it falls through to the default binder.
                s.event == EventKeys.keyword && event.keyword == EventKeys.steps -> {
                    itemBlockHandler.bindSteps(dynamicLayouts, holder, s, position)
                }

                s.event == EventKeys.keyword && event.keyword == EventKeys.profile -> {
                    itemPriceHandler.bindUserInfo(dynamicLayouts, holder, s, position)
                }

                else -> itemDefaultHandler.bindItem(holder, s)
            }
        } catch (e: Exception) {
            // Binding errors are logged and the row is drawn by the default binder instead.
            e.printStackTrace()
            // The fallback bind is wrapped again, so if the default binder also throws, the error
            // is only logged and the row is left as it is.
            runCatching { itemDefaultHandler.bindItem(holder, dynamicLayouts[position]) }
                .onFailure { it.printStackTrace() }
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DynamicViewHolder {
        // viewType is ignored: every row is inflated from ProfileBinding. The last argument is
        // false because RecyclerView attaches the view itself.
        return DynamicViewHolder(ProfileBinding.inflate(LayoutInflater.from(parent.context), parent, false))
    }

    /**
     * The id equals the position, so an item that moves in the list gets a new id.
     */
    override fun getItemId(position: Int): Long = position.toLong()
}
