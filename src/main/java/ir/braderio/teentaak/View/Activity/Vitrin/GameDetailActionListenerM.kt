package ir.braderio.teentaak.View.Activity.Vitrin

import g.c.b

/**
 * Implements the single callback with an empty body, so calls do nothing.
 */
class GameDetailActionListenerM : b {
    override fun c() {

    }
}
