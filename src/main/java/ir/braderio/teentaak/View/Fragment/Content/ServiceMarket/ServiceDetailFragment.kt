/*
 * Shows the detail page for one market service handed in as a Serializable argument. newInstance
 * stores the item in the fragment arguments. Each time the page becomes visible, the three list
 * adapters are emptied and setupViews reloads the item, fills the gallery, tag and other-services
 * horizontal lists, and binds the text fields. Every binding step reads the lateinit service
 * field, so loadArguments must run before any of them.
 */
package ir.braderio.teentaak.View.Fragment.Content.ServiceMarket

import android.os.Bundle
import androidx.recyclerview.widget.RecyclerView
import ir.braderio.teentaak.Controller.Adapter.ServiceMarket.OtherServiceProductAdapter
import ir.braderio.teentaak.Controller.Adapter.ServiceMarket.ServiceGalleryAdapter
import ir.braderio.teentaak.Controller.Adapter.ServiceMarket.ServiceTagAdapter
import ir.braderio.teentaak.Controller.Core.BaseFragment
import ir.braderio.teentaak.Controller.Extention.AgeFormatter
import ir.braderio.teentaak.Model.ServiceAttachment
import ir.braderio.teentaak.Model.MarketService as ServiceMarket
import ir.braderio.teentaak.R
import ir.norsabex.lib.Utils
import ir.norsabex.lib.View.MoreView.MoreAdapter
import ir.norsabex.lib.View.MoreView.link.RegisterItem
import ir.norsabex.lib.View.Persiandate.PersianDate
import ir.norsabex.lib.View.RtlGrid
import kotlinx.android.synthetic.main.fragment_service_detail.*

class ServiceDetailFragment : BaseFragment() {

    // Set only by loadArguments; reading it before then throws
    // UninitializedPropertyAccessException.
    private lateinit var service: ServiceMarket
    private val screenShotAdapter = MoreAdapter()
    private val tagAdapter = MoreAdapter()
    private val otherServiceAdapter = MoreAdapter()
    // Holds the filtered gallery entries that collectGalleryItem appends and bindScreenShotAdapter
    // loads into screenShotAdapter.
    private var galleryItems = ArrayList<ServiceAttachment>()


    companion object Factory {
        fun newInstance(data: ServiceMarket) = ServiceDetailFragment().apply {
            val bundle = Bundle()
            // This key must match the one read back in loadArguments.
            bundle.putSerializable("key_data", data)
            arguments = bundle
        }
    }

    private fun loadArguments() {
        // With no arguments the field stays uninitialized, and the binding calls that follow
        // throw.
        arguments?.let {
            service = it.getSerializable("key_data") as ServiceMarket
        }
    }

    override fun getLayoutId2(): Int = R.layout.fragment_service_detail
    // Left empty because all content is built from onVisibilityChanged.
    override fun onInitView(savedInstanceState: Bundle?) {
    }

    private fun setupViews() {
        // Must come first, since every later step reads service.
        loadArguments()

        setupGallery()
        setupTagList()
        bindServiceInfo()
        updateOtherServicesSection()
    }
    private fun clearAdapters() {
        screenShotAdapter.removeAllData()
        tagAdapter.removeAllData()
        otherServiceAdapter.removeAllData()
    }

    // Content is rebuilt each time the page becomes visible
    override fun onVisibilityChanged(visible: Boolean) {
        super.onVisibilityChanged(visible)
        if (visible) {
            // Emptying the adapters first stops each rebuild from stacking rows on top of the
            // previous load.
            clearAdapters()
            setupViews()
        }
    }

    fun bindServiceInfo() {
        // Facilities are written only when non-null and non-empty; otherwise the view keeps its
        // current text.
        if(!service.facilities.isNullOrEmpty()) tv_service_facilities.setText(service.facilities!!.toString())
        tv_service_creator.text = service.createdByName!! + ""
        // The !! throws if operationsCount is null; the view count is followed by a fixed suffix
        // string.
        tv_service_viewed.text = service.operationsCount!!.view.toString() + " \u0646\u0641\u0631 "
        tv_service_users_count.text = service.usersCount!! + " \u0646\u0641\u0640\u0631 "
        // A null maxAge becomes the text "null", which matches none of the pairs and ends in the
        // final branch.
        if(!service.minAge.isNullOrEmpty()) setAgeRangeText(service.minAge.toString(), service.maxAge.toString())
        tv_service_category.text = service.categoryName

        // updatedAt is expected as yyyy-MM-dd...
        val a = service.updatedAt.toString()
        // Fixed character positions: 0–3 give the year, 5–6 the month and 8–9 the day. A shorter
        // string throws StringIndexOutOfBoundsException, and non-digits make toInt throw.
        val year = a.substring(0,4)
        val month = a.substring(5,7)
        val day = a.substring(8,10)
        val pDate = PersianDate().initGrgDate(year.toInt(), month.toInt(), day.toInt())
        // The parts are joined with slashes and are not zero-padded, so a single-digit month
        // prints as one character.
        tv_service_update_time.text = pDate.shYear.toString() + "/" + pDate.shMonth.toString() + "/" + pDate.shDay.toString()


    }

    private fun setAgeRangeText( minAge : String  , maxAge: String?) {
        var minAgeFA=minAge
        var maxAgeFA =maxAge
        // Matching is exact string equality on the pair, checked top to bottom. For example, "20"
        // with "100" skips to the fifth branch, and "05" with "100" falls to the last branch,
        // which sets the same text as the first.
        if ( ( minAgeFA == "0" ||minAgeFA == "1" )&&  maxAgeFA!! == "100")  tv_service_avrage.text = " \u0647\u0645\u0647 \u0633\u0640\u0646\u06cc\u0646 "
        else if ( minAgeFA == "1" &&  maxAgeFA!! == "10")   tv_service_avrage.text = " \u0632\u06cc\u0631 \u062f\u0647 \u0633\u0627\u0644 "
        else  if ( minAgeFA == "10" &&  maxAgeFA!! == "20")   tv_service_avrage.text = " \u062f\u0647 \u062a\u0627 \u0628\u06cc\u0633\u062a \u0633\u0627\u0644 "
        else  if ( minAgeFA == "20" &&  maxAgeFA!! == "30")   tv_service_avrage.text = " \u0628\u06cc\u0633\u062a \u062a\u0627 \u0633\u06cc \u0633\u0627\u0644 "
        else  if ( minAgeFA == "20" &&  maxAgeFA!! == "100")   tv_service_avrage.text = "\u0628\u0627\u0644\u0627\u06cc \u0628\u06cc\u0633\u062a \u0633\u0627\u0644 "
        else  if ( minAgeFA == "30" &&  maxAgeFA!! == "100")   tv_service_avrage.text = " \u0628\u0627\u0644\u0627\u06cc \u0633\u06cc \u0633\u0627\u0644 "
        else     tv_service_avrage.text = " \u0647\u0645\u0647 \u0633\u0640\u0646\u06cc\u0646 "

    }


    //other Product
    fun updateOtherServicesSection() {
        // The !! throws on a null list; an empty list passes the container to Utils.show with
        // false, and the list is never set up.
        if (service.otherServices!!.isEmpty()) {
            Utils.show(false, ll_service_other_service)
        } else {
            rc_service_other_service.adapter = otherServiceAdapter
            // One row scrolling horizontally, matching the gallery and tag lists.
            rc_service_other_service.layoutManager = RtlGrid(requireContext(), 1, RecyclerView.HORIZONTAL, false)
            bindOtherServiceAdapter()
        }
    }

    private fun bindOtherServiceAdapter() {
        otherServiceAdapter.run {
            register(
                RegisterItem(
                    R.layout.item_other_service_product,
                    OtherServiceProductAdapter::class.java
                )
            )
            startAnimPosition(1)
            removeAllData()
            // removeAllData just before this makes loadData replace the contents instead of adding
            // to them.
            loadData(service.otherServices!!)
            attachTo(rc_service_other_service)
        }
    }

    fun setupGallery() {
        // Visits indices in order, so the kept items keep their gallery order. The !! throws when
        // gallery is null.
        for (index in service.gallery?.indices!!) collectGalleryItem(index)
        rc_service_screen_shots.adapter = screenShotAdapter
        rc_service_screen_shots.layoutManager = RtlGrid(requireContext(), 1, RecyclerView.HORIZONTAL, false)
        bindScreenShotAdapter()
    }
    // Only gallery items whose type passes one of the two checks are listed
    private fun collectGalleryItem(index: Int) {
        val item = service.gallery!![index]
        // The !! throws when an item has a null type.
        val isVideo = AgeFormatter.isVideo(item.type!!)
        val isImage = AgeFormatter.isImage(item.type!!)
        if (isVideo || isImage) {

            galleryItems.add(service.gallery!![index])

        }
    }

    private fun bindScreenShotAdapter() {
        screenShotAdapter.run {
            register(
                RegisterItem(
                    R.layout.item_service_gallery,
                    ServiceGalleryAdapter::class.java
                )
            )

            startAnimPosition(1)
            removeAllData()
            // Loads the accumulated galleryItems list.
            loadData(galleryItems)

            attachTo(rc_service_screen_shots)
        }
    }

    fun setupTagList() {
        rc_service_tags.adapter = tagAdapter
        rc_service_tags.layoutManager = RtlGrid(requireContext(), 1, RecyclerView.HORIZONTAL, false)
        bindTagAdapter()
    }
    private fun bindTagAdapter() {
        tagAdapter.run {
            register(
                RegisterItem(
                    R.layout.item_service_tag,
                    ServiceTagAdapter::class.java
                )
            )
            startAnimPosition(1)
            removeAllData()
            // The !! throws when tags is null.
            loadData(service.tags!!)
            attachTo(rc_service_tags)
        }
    }


    override fun onDestroyView() {
        // Only delegates to the base class; nothing held by this fragment is released here.
        super.onDestroyView()
    }
}
