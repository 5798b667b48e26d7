// Stand-in for an obscured member of Material's TabLayout.Tab that this package calls as
// `tab.n(view)`, handing it the View its pager adapter's getTabView(position) builds for that
// tab; the served Material library has no such member. It hands the view on to the tab as its
// custom view (Tab.setCustomView) and returns the tab.
package ir.braderio.teentaak.View.Fragment.Content.Match

import android.view.View
import com.google.android.material.tabs.TabLayout

internal fun TabLayout.Tab.n(view: View?): TabLayout.Tab = setCustomView(view)
