/*
 * Shows a page whose grid of tiles is fetched from the server by page id and service id, with an
 * optional score panel for a program. Arguments are read when the view is built. The first page
 * request comes from onResume, 200 ms later, while the model's layout list is still empty;
 * pull-to-refresh clears the list and requests again. A successful response fills the shared
 * HomeScreenModel through HomeLayoutLoader, the grid is built from that model, and tile clicks
 * look up layouts in the same model by index. While resumed, EventBus messages open the score page
 * or fetch the profile for the pedometer page.
 */
package app.home

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import com.google.gson.JsonObject
import ir.braderio.teentaak.Controller.Adapter.dynamicViewAdapter.DynamicViewAdapterRecycler
import ir.braderio.teentaak.Controller.Core.BaseFragment
import ir.braderio.teentaak.Controller.Recycler.SpacingItemDecoration
import ir.braderio.teentaak.Controller.Extention.gone
import ir.braderio.teentaak.Controller.Extention.handleItemLongClick
import ir.braderio.teentaak.Controller.Extention.handleLayoutClick
import ir.braderio.teentaak.Controller.Extention.visible
import ir.braderio.teentaak.Model.EventItem
import ir.braderio.teentaak.Model.ResponseData
import ir.braderio.teentaak.View.Fragment.Content.Health.PedoMeterFragment
import ir.braderio.teentaak.View.Fragment.Content.Scores.ScoreFragment
import ir.norsabex.lib.Utils
import ir.norsabex.lib.View.Grid.AsymmetricRecyclerView
import ir.norsabex.lib.View.Grid.AsymmetricRecyclerViewAdapter
import app.main.AppConfig
import app.main.R
import app.data.common.CustomResult.Status
import app.media.repository.GeneralRepo
import app.media.repository.UserRepo
import app.navigation.support.ErrorFragment
import app.prefs.GeneralPrefs
import app.settings.EventKeys
import app.settings.MainViewHolder
import app.ui.binding.GridScreenBinding
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.koin.android.ext.android.inject

/**
 * Home page fragment - displays dynamic grid layout from API
 *
 * Arguments: pageId, program, serviceId
 */
class HomeFragment : BaseFragment() {

    // ===== Repositories (DI) =====
    private val apiService: GeneralRepo by inject()
    private val scoreService: UserRepo by inject()

    // ===== Data Model - All page data, rendering info =====
    private val homeDataModel = HomeLayoutLoader.HomeScreenModel()

    // ===== Loader utilities =====
    private val homeUtils = HomeLayoutLoader()

    // ===== UI Components =====
    private lateinit var binding: GridScreenBinding
    /**
     * Replaced with a new instance each time setupGrid runs, so each successful load rebinds the
     * grid.
     */
    private var adapter: DynamicViewAdapterRecycler? = null
    
    // ===== Navigation args =====
    private var pageId = 0
    private var serviceId = 0
    private var program = ""

    /**
     * Order matters: readArguments must run before setupScorePanel and the threadCount assignment,
     * which read program and serviceId. No page request is made here; the first load comes from
     * the delayed check in onResume.
     */
    override fun createContentView(layoutInflater: LayoutInflater, bundle: Bundle?): View {
        binding = GridScreenBinding.inflate(layoutInflater)
        
        readArguments()
        showLoading()
        setupItemListener()
        setupScorePanel()
        AppConfig.threadCount = serviceId
        setupRefreshLayout()
        
        return binding.root
    }

    /**
     * Read navigation arguments from bundle
     */
    private fun readArguments() {
        // With no arguments bundle, the fields keep 0, 0 and "", so the score panel stays hidden.
        arguments?.let { args ->
            pageId = args.getInt("pageId")
            serviceId = args.getInt("serviceId", 0)
            program = args.getString("program", "")
        }
    }

    /**
     * Show the loading view until the page data arrives
     */
    private fun showLoading() {
        binding.emptyState.rlRootLoading.visible()
    }

    /**
     * Setup listener for grid item clicks and long clicks
     */
    private fun setupItemListener() {
        binding.gridList.setActionViewListener(object : AsymmetricRecyclerView.IViewAction {
            override fun fireOnItemClick(itemIndex: Int, rootView: View) {
                // getOrNull ignores taps whose index is past the list, for example after a refresh
                // has cleared layouts but before the grid is rebound.
                val layout = homeDataModel.layouts.getOrNull(itemIndex) ?: return
                
                handleLayoutClick(layout, fragmentNavigation, requireActivity())
            }

            override fun fireOnItemLongClick(itemIndex: Int, rootView: View): Boolean {
                val layout = homeDataModel.layouts.getOrNull(itemIndex) ?: return false
                // Only the layout's itemId is passed; the other four arguments are empty strings.
                // Returning true consumes the long press.
                handleItemLongClick(requireContext(), layout.itemId, "", "", "", "")
                return true
            }
        })
    }

    /**
     * Show the score panel only when a program is given, and load its score
     */
    private fun setupScorePanel() {
        // An empty program hides the score container and makes no score request.
        if (program.isEmpty()) {
            Utils.show(false, binding.container)
        } else {
            Utils.show(true, binding.container)
            loadProgramScore(program)
        }
    }

    /**
     * Setup pull-to-refresh layout
     */
    private fun setupRefreshLayout() {
        binding.refreshLayout.setOnRefreshListener {
            // Clearing layouts means a failed reload leaves the list empty, so the next onResume
            // check requests the page again.
            homeDataModel.layouts.clear()
            binding.emptyState.rlRootLoading.visible()
            binding.refreshLayout.isRefreshing = true
            loadHomeData()
        }
    }

    /**
     * Load home page data from API using LiveData
     */
    private fun loadHomeData() {
        // The fragment is the lifecycle owner, so results are delivered only while it is at least
        // started. Each call attaches a new observer to the returned LiveData.
        apiService.getPage(lifecycleScope, pageId, serviceId).observe(this, Observer {
            when (it.status) {
                Status.LOADING -> {}

                // Only code 1001 produces visible feedback. Other errors just hide the loading
                // view and leave the refresh spinner as it is.
                Status.ERROR -> {
                    binding.emptyState.rlRootLoading.gone()
                    it.errorMessage?.let { error ->
                        if (error.code == 1001) {
                            error.message?.let { msg ->
                                ErrorFragment.show(
                                    MainViewHolder.containerId, requireActivity(), msg
                                ) {
                                    // The retry callback repeats the same request with the current
                                    // pageId and serviceId.
                                    loadHomeData()
                                }
                            } ?: run {
                                // Reached only when code is 1001 and message is null, so the
                                // dialog shows an empty message.
                                Utils.showMessage(
                                    requireActivity(), error.message.orEmpty(), "", getString(R.string.ok)
                                )
                            }
                        }
                    }
                }

                Status.SUCCESS -> {
                    it.data?.let { data ->
                        val jsonObject = data as JsonObject
                        // The data is cast to JsonObject before the try block in bindHome, so a
                        // failed cast is not caught there.
                        bindHome(jsonObject)
                    }
                }
            }
        })
    }

    /**
     * Load program score data using LiveData
     */
    private fun loadProgramScore(program: String) {
        if (program.isNotEmpty()) {
            // The score request is made once, during view creation. Pull-to-refresh does not
            // repeat it.
            apiService.getUserPoint(program).observe(this, Observer {
                when (it.status) {
                    Status.LOADING -> {}
                    Status.SUCCESS -> {
                        it.data?.let { point ->
                            binding.subtitleText.setText(point.userPoint)
                            binding.titleText.setText(point.userChance)
                        }
                    }
                    Status.ERROR -> {
                        it.errorMessage?.let { error ->
                            error.message?.let { msg ->
                                Utils.showMessage(
                                    requireActivity(), msg, "", getString(R.string.ok)
                                )
                            }
                        }
                    }
                }
            })
        }
    }

    /**
     * Bind home data to UI - delegates to loader utilities
     * Uses model pattern: populate model, then bind UI
     */
    private fun bindHome(data: JsonObject) {
        // Any exception from parsing or binding is printed and the loading view is hidden. The
        // steps after the failing one are skipped.
        try {
            // Runs first, so the refresh spinner stops even when parsing or binding throws later.
            binding.refreshLayout.isRefreshing = false
            
            // Populate model with parsed data
            homeUtils.populateModel(homeDataModel, data)
            
            // Setup icons
            if (homeDataModel.faqText.isNotEmpty()) {
                // Icons and visibility are applied only when the parsed faqText is non-empty.
                addIcons(MainViewHolder.iconProfile!!)
                applyVisibility()
            }

            // Setup grid from model
            setupGrid()
            
            // The loading view is hidden before the background is applied. If applyBackground
            // throws, the catch block hides it again.
            binding.emptyState.rlRootLoading.gone()
            
            // Apply background
            homeUtils.applyBackground(binding.icon, homeDataModel.pageContent)
            
        } catch (e: Exception) {
            e.printStackTrace()
            binding.emptyState.rlRootLoading.gone()
        }
    }

    /**
     * Setup grid layout from model
     */
    private fun setupGrid() {
        // Apply all columns and grid info to the view
        binding.gridList.setRequestedColumnCount(homeDataModel.columns)
        
        // The decoration is added only once, so repeated loads do not stack spacing. The column
        // count itself is the size passed to dpToPx: 4 columns pass 4, and 2 columns pass 2.
        if (binding.gridList.itemDecorationCount == 0) {
            val itemPadding = Utils.dpToPx(requireActivity(), homeDataModel.columns)
            binding.gridList.addItemDecoration(SpacingItemDecoration(itemPadding))
        }

        adapter = DynamicViewAdapterRecycler(requireActivity(), homeDataModel.layouts)

        // The adapter is set in a posted runnable, so it runs on a later main-thread pass, after
        // setupGrid has set the column count and padding. The grid view itself is handed to the
        // wrapper adapter.
        binding.gridList.post {
            val recyclerViewAdapter = AsymmetricRecyclerViewAdapter(context, binding.gridList, adapter)
            binding.gridList.setAdapter(recyclerViewAdapter)
        }
        
        // Grid padding follows the column count
        val finalPadding = Utils.dpToPx(requireActivity(), homeDataModel.columns)
        // The same value is used on all four sides, so padding grows with the column count just
        // like the item spacing.
        binding.gridList.setPadding(finalPadding, finalPadding, finalPadding, finalPadding)
    }

    /**
     * Handle events from EventBus: open the score page or the pedometer page
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: ResponseData) {
        // A null message becomes empty so the contains checks below cannot fail on null.
        val message = event.message ?: ""
        
        // The score key is checked first, so a message containing both keys opens only the score
        // page.
        if (message.contains(EventKeys.eventBusScore)) {
            // Open score page
            fragmentNavigation.pushFragment(ScoreFragment.newInstance())
        } else if (message.contains(EventKeys.eventBusStep)) {
            // Open pedometer page
            val eventItem = EventItem()
            eventItem.title = getString(R.string.nazr_hozor)
            eventItem.page = -200
            // The pedometer page opens only after the profile request succeeds. An error shows a
            // message instead.
            loadPedometer()
        }
    }

    /**
     * Helper to load pedometer data with LiveData
     */
    private fun loadPedometer() {
        scoreService.getProfile(lifecycleScope).observe(this, Observer {
            when (it.status) {
                Status.LOADING -> {}
                Status.SUCCESS -> {
                    it.data?.let { userDTO ->
                        val fragment = PedoMeterFragment.newInstance(userDTO.userPoint.toString())
                        fragment.setToolbarData(getString(R.string.nazr_hozor))
                        fragmentNavigation.pushFragment(fragment)
                        // Steps are saved after the page has been pushed, using the profile's step
                        // value.
                        GeneralPrefs.setSteps(userDTO.step!!, requireContext())
                    }
                }
                Status.ERROR -> {
                    it.errorMessage?.let { error ->
                        error.message?.let { msg ->
                            Utils.showMessage(
                                requireActivity(), msg, "", getString(R.string.ok)
                            )
                        }
                    }
                }
            }
        })
    }

    override fun onPause() {
        super.onPause()
        // Unregistering here pairs with the register call in onResume, so events are handled only
        // while the fragment is resumed.
        EventBus.getDefault().unregister(this)
    }

    override fun onResume() {
        super.onResume()
        val prefs = AppConfig.settings
        // Runs on every resume. On the first resume, faqText still holds the model's value from
        // before any page data has loaded.
        prefs.threadCount = serviceId
        prefs.lastSearch = homeDataModel.faqText
        // Registering here, together with the MAIN thread mode on onEvent, means navigation from
        // events happens on the main thread while the fragment is visible.
        EventBus.getDefault().register(this)
        
        // Reload after a short delay when the grid is still empty
        Handler(Looper.getMainLooper()).postDelayed({
            // On the first resume layouts is empty, so this triggers the initial page load. Later
            // resumes reload only if the list was cleared or never filled.
            if (homeDataModel.layouts.isEmpty()) {
                loadHomeData()
            }
        }, 200)
    }

    /**
     * Factory for creating fragment instances
     */
    companion object Factory {
        /**
         * Arguments left null are not written to the bundle, so readArguments falls back to its
         * defaults. For example, newInstance(5) gives pageId 5, serviceId 0 and program "", and
         * the score panel stays hidden.
         */
        fun newInstance(pageId: Int, program: String? = null, serviceId: Int? = null): HomeFragment {
            val bundle = Bundle()
            bundle.putInt("pageId", pageId)
            if (program != null) bundle.putString("program", program)
            if (serviceId != null) bundle.putInt("serviceId", serviceId)
            val fragment = HomeFragment()
            fragment.arguments = bundle
            return fragment
        }
    }
}
