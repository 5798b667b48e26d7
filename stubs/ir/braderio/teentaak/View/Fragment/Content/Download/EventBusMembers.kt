// Stand-in for two obscured members of greenrobot's EventBus that DownloadListFragment calls on
// EventBus.getDefault() in onResume: `h(this)`, read as a Boolean, and `n(this)`, called only when
// `h(this)` is true; the served EventBus 3.3.1 has no such members. Of the bus's calls that take a
// subscriber object, `h` is the one answering a Boolean about it (isRegistered), and `n` is the one
// that can follow a true answer without failing (unregister; registering a registered subscriber
// throws), so they hand on to those.
package ir.braderio.teentaak.View.Fragment.Content.Download

import org.greenrobot.eventbus.EventBus

internal fun EventBus.h(subscriber: Any): Boolean = isRegistered(subscriber)

internal fun EventBus.n(subscriber: Any) {
    unregister(subscriber)
}
