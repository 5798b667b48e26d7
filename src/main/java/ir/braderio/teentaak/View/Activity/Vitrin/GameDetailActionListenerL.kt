package ir.braderio.teentaak.View.Activity.Vitrin

import g.c.d

/**
 * Implements the single callback with an empty body, so calls do nothing.
 */
class GameDetailActionListenerL : d {
    override fun f() {

    }
}
