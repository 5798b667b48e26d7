// Stand-in for an obscured member of AppCompat's ActionBar that BaseFragNavHost calls as
// `supportActionBar?.t(Boolean)`; the served AppCompat has no such member. Its meaning is not
// decoded here. The app's theme has no action bar (supportActionBar is null), so the call is
// never reached.
package app.navigation

import androidx.appcompat.app.ActionBar

@Suppress("UNUSED_PARAMETER")
internal fun ActionBar.t(value: Boolean) {
}
