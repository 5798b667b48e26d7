package ir.braderio.teentaak.Controller.Adapter.Analyzer

import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import app.main.LayoutIds
import app.main.ViewIds
import ir.braderio.teentaak.Controller.Core.BaseFragment
import ir.braderio.teentaak.Model.Category
import ir.braderio.teentaak.Model.EventItem
import ir.braderio.teentaak.Model.TitledId
import ir.braderio.teentaak.Model.TitledPicture
import ir.braderio.teentaak.View.Fragment.Content.Analyzer.AnalyzerCategoriesFragment
import ir.braderio.teentaak.View.Fragment.Content.Analyzer.AnalyzerTagFragment
import ir.braderio.teentaak.View.Fragment.Content.Analyzer.TileAnalyzerFragment
import ir.norsabex.lib.Core.ExpensiveObject
import ir.norsabex.lib.Utils
import ir.norsabex.lib.View.MTextView
import ir.norsabex.lib.View.MTextViewBold
import ir.norsabex.lib.View.MoreView.MoreAdapter
import ir.norsabex.lib.View.MoreView.MoreViewHolder
import ir.norsabex.lib.View.MoreView.link.RegisterItem
import ir.norsabex.lib.View.RtlGrid

/**
 * One section of the analyzer home: by itemType a strip of banners, a grid of categories, a strip
 * of tags, or else strips of analyses (each card drawn as displayEachProduct asks). The rows open
 * their own screens; the "more" button opens the whole list of the section.
 */
class AnalyzerAdapter(containerView: View) : MoreViewHolder<EventItem>(containerView) {

    private val list: RecyclerView get() = containerView.findViewById(ViewIds.category_list)

    /** One adapter per row kind, each made on first use; the list is handed the one it shows. */
    private val adapters = HashMap<Class<*>, MoreAdapter>()

    private fun adapterOf(layout: Int, holder: Class<out MoreViewHolder<*>>): MoreAdapter =
        adapters.getOrPut(holder) { MoreAdapter().apply { register(RegisterItem(layout, holder)) } }

    private fun show(adapter: MoreAdapter, spans: Int, orientation: Int, items: List<Any>) {
        adapter.removeAllData()
        list.adapter = adapter
        list.layoutManager = RtlGrid(containerView.context, spans, orientation, false)
        adapter.loadData(items)
    }

    private fun onMore(open: () -> BaseFragment, title: String) {
        containerView.findViewById<AppCompatImageView>(ViewIds.category_more).setOnClickListener {
            (containerView.context as BaseFragment.FragmentNavigation)
                .pushFragment(open().apply { setToolbarData(title) })
        }
    }

    override fun bindData(data: EventItem, payloads: List<Any>) {
        containerView.findViewById<MTextViewBold>(ViewIds.category_title).text = data.title
        containerView.findViewById<MTextView>(ViewIds.category_sub_title).text = data.subTitle
        Utils.show(data.subTitle.isNotBlank(), containerView.findViewById(ViewIds.category_sub_title))
        // Banners open their own targets and have no "more".
        Utils.show(data.itemType != "banners", containerView.findViewById(ViewIds.category_more))

        when (data.itemType) {
            "banners" -> show(
                adapterOf(LayoutIds.item_analysis_banner, BannersHolder::class.java),
                1, RecyclerView.HORIZONTAL, data.banners
            )
            "categories" -> {
                val items = ExpensiveObject.mGson.fromJson(data.dynamicData, Array<TitledPicture>::class.java).toList()
                show(adapterOf(LayoutIds.item_analysis_category, CategoryHolder::class.java), 2, RecyclerView.VERTICAL, items)
                onMore({ AnalyzerCategoriesFragment.newInstance(data.category) }, data.title)
            }
            "tags" -> {
                val items = ExpensiveObject.mGson.fromJson(data.dynamicData, Array<TitledId>::class.java).toList()
                show(adapterOf(LayoutIds.item_analysis_tag, TagHolder::class.java), 1, RecyclerView.HORIZONTAL, items)
                onMore({ AnalyzerTagFragment.newInstance(items) }, data.title)
            }
            else -> {
                val items = ExpensiveObject.mGson.fromJson(data.dynamicData, Array<Category>::class.java).toList()
                val adapter = when (data.displayEachProduct) {
                    "rectangle_vertical" -> adapterOf(LayoutIds.item_analysis_vertical, AnalysisVerticalHolder::class.java)
                    "rectangle_horizontal" -> adapterOf(LayoutIds.item_analysis_horizontal, AnalysisHorizontalHolder::class.java)
                    else -> adapterOf(LayoutIds.item_analyzer, AnalysisHolder::class.java)
                }
                // row is the number of rows of the sideways strip; 1 when the server sends none.
                show(adapter, data.row.toIntOrNull() ?: 1, RecyclerView.HORIZONTAL, items)
                onMore({ TileAnalyzerFragment.newInstance(data.itemId.toString()) }, data.title)
            }
        }
    }
}
