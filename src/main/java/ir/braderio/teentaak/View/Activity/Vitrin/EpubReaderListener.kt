/*
 * Implements the EpubReaderView.e_2 callbacks shown here with empty bodies, so each call from the
 * reader and its arguments are ignored.
 */
package ir.braderio.teentaak.View.Activity.Vitrin

import `in`.nashapp.epublibdroid.EpubReaderView

class EpubReaderListener : EpubReaderView.e_2 {
    override fun a() {
    }

    override fun b() {
    }

    override fun c(x: Int, y: Int, pageW: Float, pageH: Float) {
    }

    override fun d(url: String) {
    }

    override fun e() {
    }

    override fun f(visible: Boolean?) {
    }

    override fun g(index: Int) {
    }
}
