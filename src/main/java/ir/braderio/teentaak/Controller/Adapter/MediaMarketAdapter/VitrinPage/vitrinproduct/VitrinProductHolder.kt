/*
 * Shows a showcase row of products in one of three shapes, picked by displayEachProduct: vertical
 * rectangles, horizontal rectangles, or square cards for any other value. Each shape has its own
 * lazily built MoreAdapter attached to the same categoryList. Bind swaps in the matching adapter,
 * clears it and sets a sideways-scrolling RtlGrid with data.row rows. It then parses dynamicData
 * into BaseProduct items and loads them. The more arrow opens a ProductFilterListFragment whose
 * orientation matches the shape and whose filter depends on listBasedOn.
 */
package ir.braderio.teentaak.Controller.Adapter.MediaMarketAdapter.VitrinPage.vitrinproduct

import androidx.recyclerview.widget.RecyclerView
import app.main.LayoutIds
import app.main.databinding.RowCategoryVitrinPageBinding
import app.model.types.ListOrientation
import app.model.types.ShapeType
import ir.braderio.teentaak.Controller.Adapter.MediaMarketAdapter.VitrinPage.VitrinProductHorizontalAdapter
import ir.braderio.teentaak.Controller.Adapter.MediaMarketAdapter.VitrinPage.VitrinProductVerticalAdapter
import ir.braderio.teentaak.Controller.Adapter.MediaMarketAdapter.VitrinPage.adapter.ProductsHolder
import ir.braderio.teentaak.Controller.Core.BaseFragment
import ir.braderio.teentaak.Model.EventItem
import ir.braderio.teentaak.Model.catalog.BaseProduct
import ir.braderio.teentaak.View.Fragment.Content.vitrin.ProductFilterListFragment
import ir.norsabex.lib.Core.ExpensiveObject
import ir.norsabex.lib.Utils
import ir.norsabex.lib.View.MoreView.MoreAdapter
import ir.norsabex.lib.View.MoreView.link.RegisterItem
import ir.norsabex.lib.View.RtlGrid

class VitrinProductHolder(private val binding: RowCategoryVitrinPageBinding) {

    /**
     * Built only when a vertical row is first bound. All three adapters share
     * binding.categoryList, and the one bind assigns as its adapter is the one shown.
     */
    private val verticalAdapter: MoreAdapter by lazy {
        val adapter = MoreAdapter()
        adapter.register(RegisterItem(LayoutIds.item_vitrin_product_vertical, VitrinProductVerticalAdapter::class.java))
        adapter.attachTo(binding.categoryList)
        adapter
    }

    /**
     * Registers the horizontal item layout and is otherwise built and used like verticalAdapter.
     */
    private val horizontalAdapter: MoreAdapter by lazy {
        val adapter = MoreAdapter()
        adapter.register(RegisterItem(LayoutIds.item_vitrin_product_horizontal, VitrinProductHorizontalAdapter::class.java))
        adapter.attachTo(binding.categoryList)
        adapter
    }

    /**
     * Fallback for every shape other than the two rectangles, using item_product with
     * ProductsHolder.
     */
    private val squareAdapter: MoreAdapter by lazy {
        val adapter = MoreAdapter()
        adapter.register(RegisterItem(LayoutIds.item_product, ProductsHolder::class.java))
        adapter.attachTo(binding.categoryList)
        adapter
    }

    /**
     * Same section set as CategoryItemHolder: title, list and more arrow on; banner row, picture
     * card and single product off.
     */
    private fun applyLayoutVisibility() {
        Utils.show(true, binding.layoutTitle)
        Utils.show(false, binding.cvCategoryBannerRow)
        Utils.show(true, binding.categoryList)
        Utils.show(false, binding.cvCategoryPic)
        Utils.show(false, binding.singleProduct.root)
        Utils.show(true, binding.categoryMore)
    }

    fun bind(data: EventItem) {
        // Compared with ShapeType values, so an unknown shape falls through to the square branch
        // at the end.
        if (data.displayEachProduct == ShapeType.rectangle_vertical.value) {
            applyLayoutVisibility()
            verticalAdapter.removeAllData()
            binding.categoryList.adapter = verticalAdapter
            // data.row becomes the grid span, so a row value of 2 lays products out in two rows
            // that scroll sideways. A new grid replaces the previous one on every bind.
            binding.categoryList.layoutManager =
                RtlGrid(binding.root.context, data.row.toInt(), RecyclerView.HORIZONTAL, false)

            // Gson throws on malformed dynamicData, and the adapter cleared just above then stays
            // empty.
            val products = ExpensiveObject.mGson.fromJson(
                data.dynamicData,
                Array<BaseProduct>::class.java
            ).toList()
            // The whole EventItem reaches the adapter before its products, the same order as in
            // the other two branches.
            verticalAdapter.setConfigData(data)
            verticalAdapter.loadData(products)

            // Set on every bind so a tap reads the current data. The context cast requires a
            // FragmentNavigation host.
            binding.categoryMore.setOnClickListener {
                (binding.root.context as BaseFragment.FragmentNavigation).pushFragment(
                    if (data.listBasedOn == "tags") {
                        // Tag-based lists pass an empty second argument and the sources as an
                        // ArrayList of Int. If sources is not an ArrayList, the safe cast yields
                        // null and the !! throws when the arrow is tapped.
                        ProductFilterListFragment.newInstance(
                            data.vitrine,
                            "",
                            ListOrientation.Vertical.value,
                            data.order,
                            (data.sources as? ArrayList<Int>)!!
                        ).apply {
                            setToolbarData(data.title)
                        }
                    } else {
                        // Other lists pass the text of sources.toString() and an empty list.
                        // Unlike the tag case, no toolbar title is set on this fragment.
                        ProductFilterListFragment.newInstance(
                            data.vitrine,
                            data.sources.toString(),
                            ListOrientation.Vertical.value,
                            data.order,
                            arrayListOf()
                        )
                    }
                )
            }

        } else if (data.displayEachProduct == ShapeType.rectangle_horizontal.value) {
            // Mirrors the vertical branch, using horizontalAdapter and passing
            // ListOrientation.Horizontal for the full list.
            applyLayoutVisibility()
            horizontalAdapter.removeAllData()
            binding.categoryList.adapter = horizontalAdapter
            binding.categoryList.layoutManager =
                RtlGrid(binding.root.context, data.row.toInt(), RecyclerView.HORIZONTAL, false)

            val products = ExpensiveObject.mGson.fromJson(
                data.dynamicData,
                Array<BaseProduct>::class.java
            ).toList()
            horizontalAdapter.setConfigData(data)
            horizontalAdapter.loadData(products)


            // Same tag and non-tag split as the vertical listener, differing only in the
            // orientation passed.
            binding.categoryMore.setOnClickListener {
                (binding.root.context as BaseFragment.FragmentNavigation).pushFragment(
                    if (data.listBasedOn == "tags") {
                        ProductFilterListFragment.newInstance(
                            data.vitrine,
                            "",
                            ListOrientation.Horizontal.value,
                            data.order,
                            (data.sources as? ArrayList<Int>)!!
                        ).apply {
                            setToolbarData(data.title)
                        }
                    } else {
                        ProductFilterListFragment.newInstance(
                            data.vitrine,
                            data.sources.toString(),
                            ListOrientation.Horizontal.value,
                            data.order,
                            arrayListOf()
                        )
                    }
                )
            }

        } else {
            // Square fallback: the same steps with squareAdapter and ListOrientation.Square.
            applyLayoutVisibility()
            squareAdapter.removeAllData()
            binding.categoryList.adapter = squareAdapter
            binding.categoryList.layoutManager =
                RtlGrid(binding.root.context, data.row.toInt(), RecyclerView.HORIZONTAL, false)

            val products = ExpensiveObject.mGson.fromJson(
                data.dynamicData,
                Array<BaseProduct>::class.java
            ).toList()
            squareAdapter.setConfigData(data)
            squareAdapter.loadData(products)

            binding.categoryMore.setOnClickListener {
                (binding.root.context as BaseFragment.FragmentNavigation).pushFragment(
                    if (data.listBasedOn == "tags") {
                        ProductFilterListFragment.newInstance(
                            data.vitrine,
                            "",
                            ListOrientation.Square.value,
                            data.order,
                            (data.sources as? ArrayList<Int>)!!
                        ).apply {
                            setToolbarData(data.title)
                        }
                    } else {
                        ProductFilterListFragment.newInstance(
                            data.vitrine,
                            data.sources.toString(),
                            ListOrientation.Square.value,
                            data.order,
                            arrayListOf()
                        )
                    }
                )
            }

        }

    }
}
