/*
 * Callbacks the comment screen gives its presenter: show the product, a comment page, loading
 * state, errors and messages, and confirm that a comment was sent. ProductCommentFragment
 * implements it.
 */
package ir.braderio.teentaak.View.Fragment.Content.Market.ProductComment

import app.ui.base.PresenterView
import ir.braderio.teentaak.Model.catalog.BaseProduct
import ir.braderio.teentaak.Model.catalog.Comment

interface ProductCommentView : PresenterView<ProductCommentPresenter> {

    fun showProduct(product: BaseProduct)

    fun showError(message: String)

    fun showComments(listComments: List<Comment>)

    fun showMessage(message: String)

    fun showLoading(visible: Boolean)

    fun onCommentSent()

}
