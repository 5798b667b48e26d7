/*
 * Base class for the app's fragments that keeps its inflated root view across view re-creation and
 * controls the shared toolbar icons held in MainViewHolder. Subclasses supply a layout id or build
 * a view in createContentView, and onInitView runs only when that root is new. Icons gather in
 * iconViews through the fluent setters. applyVisibility then hides the shared icons for top-level
 * fragments, sets the title and shows the gathered ones; it runs on view creation, on start and
 * when the fragment becomes visible. A visibility report that arrives before an activity exists is
 * held and delivered in onViewCreated.
 */
package ir.braderio.teentaak.Controller.Core

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import app.navigation.BackHandler
import app.navigation.BackHandlerHolder
import app.settings.MainViewHolder

abstract class BaseFragment : Fragment(), BackHandler {
    interface FragmentNavigation {
        fun pushFragment(fragment: Fragment)
        fun popFragment()
        fun navigateToTab(index: Int)
    }

    /**
     * Only set in onAttach when the host context implements FragmentNavigation; reading it
     * otherwise throws UninitializedPropertyAccessException.
     */
    lateinit var fragmentNavigation: FragmentNavigation

    /**
     * The root survives onDestroyView, so onCreateView hands back the same view. isNewView tells
     * onViewCreated whether it was just built.
     */
    private var rootView: View? = null
    private var isNewView = false
    private var visibilityListener: BackHandlerHolder? = null
    private var title: String? = null
    private var pendingVisible = false
    private val iconViews: MutableList<View> = ArrayList()
    /**
     * Entries may be null because MainViewHolder's icons are nullable.
     */
    private val rootHideViews: MutableList<View?> = ArrayList()
    private var firstTime: Boolean = true
    /**
     * Runs during construction, before attach, so each MainViewHolder icon is captured as it is at
     * that moment; an icon still null then stays null in the list.
     */
    init {
        initIcons()
        logLifecycle("init: name = " + this@BaseFragment.javaClass.name)
    }

    /**
     * firstTime is true only on the first call, letting subclasses run one-off work in
     * onVisibilityChanged.
     */
    private fun onVisible() {
        applyVisibility()
        onVisibilityChanged(firstTime)
        firstTime = false
    }



    /**
     * Every fragment starts with the search icon in iconViews, so it shows search unless
     * setSearchIconVisible(false) is called.
     */
    private fun initIcons() {
        rootHideViews.add(MainViewHolder.iconHome)
        rootHideViews.add(MainViewHolder.iconSearch)
        rootHideViews.add(MainViewHolder.iconProfile)
        rootHideViews.add(MainViewHolder.iconFavorites)
        rootHideViews.add(MainViewHolder.iconMenu)
        rootHideViews.add(MainViewHolder.iconBack)
        rootHideViews.add(MainViewHolder.iconShare)
        rootHideViews.add(MainViewHolder.iconSettings)
        rootHideViews.add(MainViewHolder.iconNotification)
        rootHideViews.add(MainViewHolder.iconCart)
        rootHideViews.add(MainViewHolder.iconHelp)
        setSearchIconVisible(true)
    }

    /**
     * iconViews is a list: two calls with true add the icon twice, and one call with false then
     * removes a single copy, leaving it shown.
     */
    fun setSearchIconVisible(visible: Boolean): Fragment {
        if (visible) {
            MainViewHolder.iconSearch?.let { iconViews.add(it) }
        } else {
            MainViewHolder.iconSearch?.let { iconViews.remove(it) }
        }
        return this
    }


    /**
     * Root tab screens pass false: the back icon then stays hidden with the other shared icons.
     */
    fun setShowBack(show: Boolean): Fragment {
        MainViewHolder.iconBack?.let { if (show) iconViews.add(it) else iconViews.remove(it) }
        return this
    }

    fun addIcons(vararg icons: View): Fragment {
        for (icon in icons) {
            iconViews.add(icon)
        }
        return this
    }



    /**
     * Only fragments without a parent hide the shared icons. Then every gathered icon is made
     * visible, so an icon in both lists ends up visible. A null title leaves the current title
     * text unchanged.
     */
    open fun applyVisibility() {
        if (parentFragment == null) {
            for (view in rootHideViews) {
                view?.visibility = View.GONE
            }
        }
        title?.let {
            DataLoader.getInstance().titleView?.text = it
        }
        for (view in iconViews) {
            if (view.visibility != View.VISIBLE)
                view.visibility = View.VISIBLE
        }
    }

    open fun onVisibilityChanged(firstTime: Boolean) {}

    /**
     * Compares by reference and hides every gathered icon except the search icon.
     */
    fun hideOtherIcons() {
        for (view in iconViews) {
            if (MainViewHolder.iconSearch != view) {
                view.visibility = View.GONE

            }

        }
    }

    fun logLifecycle(where: String) {
        Log.d("BaseFragment", where)
    }

    /**
     * Icons are appended, not replacing earlier ones, and null icons are skipped.
     */
    fun setToolbarData(title: String?, vararg icons: View?): BaseFragment {
        this.title = title
        for (icon in icons) {
            if (icon != null) {
                iconViews.add(icon)
            }
        }
        return this
    }

    /** The form the screens call; the same as setToolbarData. */
    fun setToolbar(title: String?, vararg icons: View?): BaseFragment = setToolbarData(title, *icons)

    /**
     * Both overloads compile to the same JVM signature taking a View array, so this one needs a
     * distinct JVM name.
     */
    @JvmName("setToolbarArray")
    fun setToolbar(title: String?, icons: Array<out View?>): BaseFragment = setToolbarData(title, *icons)

    override fun onAttach(context: Context) {
        super.onAttach(context)
        logLifecycle("onAttach: name = " + this@BaseFragment.javaClass.name + " ")
        if (context is FragmentNavigation) {
            fragmentNavigation = context
        }
        if (context is BackHandlerHolder) {
            visibilityListener = context
        }

    }

    override fun onAttachFragment(childFragment: Fragment) {
        super.onAttachFragment(childFragment)
        logLifecycle("onAttachFragment: name = " + childFragment.javaClass.name)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // A subclass must override getLayoutId, getLayoutId2 or createContentView; with none, the
        // !! below throws.
        if (getLayoutId() != -1) {
            // With a layout id, inflation happens once; attaching the view to container is left to
            // the fragment manager.
            if (rootView == null) {
                rootView = inflater.inflate(getLayoutId(), container, false)
                isNewView = true
            } else {
                isNewView = false
            }
        } else {
            // Computed before building, so a second onCreateView after back navigation gives false
            // and onInitView is skipped.
            isNewView = rootView == null
            if (rootView == null) {
                rootView = createContentView(inflater, savedInstanceState)!!
            }
        }
        return rootView
    }

    /**
     * A value of -1 means there is no layout id, which sends onCreateView to createContentView.
     */
    open fun getLayoutId(): Int {
        return getLayoutId2()
    }

    /** The form most fragments override; getLayoutId() reads it. */
    open fun getLayoutId2(): Int = -1

    open fun createContentView(
        inflater: LayoutInflater,
        savedInstanceState: Bundle?
    ): View? {
        return null
    }

    open fun onInitView(savedInstanceState: Bundle?) {}
    override fun onDestroy() {
        super.onDestroy()

        logLifecycle("onDestroy: name = " + this@BaseFragment.javaClass.name + " ")
    }

    override fun onDestroyView() {
        super.onDestroyView()
        logLifecycle("onDestroyView: name = " + this@BaseFragment.javaClass.name + " ")
    }

    override fun onResume() {
        super.onResume()
        logLifecycle("onResume: name = " + this@BaseFragment.javaClass.name + " ")

    }

    override fun onStart() {
        super.onStart()
        logLifecycle("onStart: name = " + this@BaseFragment.javaClass.name + " ")

        // The fragment re-applies its toolbar state and hands itself to the host's setBackHandler
        // each time it starts.
        applyVisibility()
        visibilityListener?.setBackHandler(this)
    }

    override fun onStop() {
        super.onStop()
        logLifecycle("onStop: name = " + this@BaseFragment.javaClass.name + " ")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        logLifecycle("onViewCreated: name = " + this@BaseFragment.javaClass.name)

        // Initialisation runs only for a freshly built root, not for the reused one.
        if (isNewView) {
            onInitView(savedInstanceState)
        }

        // A visible report that came before an activity existed is delivered here, once the view
        // exists.
        if (pendingVisible) {
            onVisible()
            pendingVisible = false
        } else {
            applyVisibility()
        }
    }

    /**
     * Only true is acted on; false changes nothing.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        logLifecycle(
            "setUserVisibleHint: name = " + this@BaseFragment.javaClass.name + " - isVisibleToUser = " + isVisibleToUser
        )

        if (isVisibleToUser) {
            if (activity != null) {
                onVisible()
            } else {
                pendingVisible = true
            }
        }
    }

    /**
     * The base always answers false; subclasses override it to give the host a different answer.
     */
    override fun handleBack(): Boolean {
        logLifecycle("onBackPressed: name = " + this@BaseFragment.javaClass.name + " ")
        return false
    }
}
