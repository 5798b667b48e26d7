/*
 * Binds one tag string into its row's tv_tag text view.
 */
package ir.braderio.teentaak.Controller.Adapter.MediaMarketAdapter.Vitrin

import android.view.View

import app.main.ViewIds

import ir.norsabex.lib.View.MTextView
import ir.norsabex.lib.View.MoreView.MoreViewHolder

class TagAdapter(containerView:View) : MoreViewHolder<String>(containerView){
    override fun bindData(data: String, payloads: List<Any>) {
       // Any exception from the lookup or the assignment is printed and swallowed, leaving the
       // row's text unchanged.
       try {
           containerView.findViewById<MTextView>(ViewIds.tv_tag).text = data
       }catch (e:Exception){
           e.printStackTrace()
       }
    }
}
