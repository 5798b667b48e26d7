/*
 * Presenter contract for the comment screen: submit a comment for a product id, load a comment
 * page, and handle lifecycle callbacks.
 */
package ir.braderio.teentaak.View.Fragment.Content.Market.ProductComment

import app.ui.base.LifecycleCallbacks

interface ProductCommentPresenter : LifecycleCallbacks {

    fun submitComment(id: String, comment: String)

    fun loadPage(currentPage: Int)
}
