package ir.braderio.teentaak.View.Activity.Vitrin

import g.c.f_2

/**
 * Implements the single callback with an empty body, so calls do nothing.
 */
class GameDetailActionListenerK : f_2 {
    override fun a() {

    }
}
