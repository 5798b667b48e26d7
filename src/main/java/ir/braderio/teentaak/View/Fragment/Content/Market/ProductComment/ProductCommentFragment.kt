/*
 * Shows a product's rating and a paged list of its comments, and lets the user rate the product or
 * write a comment. onInitView builds the list and starts a presenter with the fragment arguments.
 * The presenter talks back through the ProductCommentView methods implemented here. showProduct
 * rebuilds the list, requests page 1 when comments exist, and wires the rating and comment
 * buttons. Paging state lives in mEndless, which is shared by the scroll listener, showComments
 * and showLoading.
 */
package ir.braderio.teentaak.View.Fragment.Content.Market.ProductComment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.RatingBar
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.main.R
import app.model.types.VitrinActivityType as RatingType
import ir.braderio.teentaak.Controller.Adapter.MediaMarketAdapter.Vitrin.GameCommentAdapter
import ir.braderio.teentaak.Controller.Core.BaseFragment
import ir.braderio.teentaak.Controller.Extention.loadImage
import ir.braderio.teentaak.Controller.Extention.showRatingDialog
import ir.braderio.teentaak.Controller.Recycler.EndlessScrollListener
import ir.braderio.teentaak.Model.catalog.BaseProduct
import ir.braderio.teentaak.Model.catalog.Comment
import ir.norsabex.lib.Utils
import ir.norsabex.lib.View.BottomDialog
import ir.norsabex.lib.View.MEditText
import ir.norsabex.lib.View.MTextViewBold
import ir.norsabex.lib.View.MoreView.MoreAdapter
import ir.norsabex.lib.View.MoreView.link.RegisterItem
import ir.norsabex.lib.View.ProgressView

class ProductCommentFragment : BaseFragment(), ProductCommentView {

    /**
     * Assigned in onInitView and used by the paging listener, the submit button and onDestroy.
     */
    lateinit var presenter: ProductCommentPresenter

    companion object {
        fun newInstance(product: BaseProduct): ProductCommentFragment {
            val bundle = Bundle()
            // The product goes into the arguments under key_data so it survives fragment
            // recreation.
            bundle.putSerializable("key_data", product)
            val fragment = ProductCommentFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    lateinit var dialog: BottomDialog

    override fun showProduct(product: BaseProduct) {
        // logs, rate and comments are read with !!, so the product must carry all three.
        requireView().findViewById<RatingBar>(R.id.rb_rate).rating =
            product.logs!!.rate!!.toFloat()

        if (product.comments!!.isNotEmpty()) {
            // Rebuilds the list that onInitView already set up, then shows the loader and requests
            // page 1.
            setupRecycler()
            Utils.show(true, requireView().findViewById(R.id.pv_comment))
            presenter.loadPage(1)
        } else {
            Utils.show(true, requireView().findViewById<RelativeLayout>(R.id.rl_empty))
        }

        // Tapping the product header runs the rating flow in openProduct.
        requireView().findViewById<LinearLayout>(R.id.open_game).setOnClickListener {
            openProduct(product)
        }

        requireView().findViewById<AppCompatImageView>(R.id.imvCommentGame).setOnClickListener {
            // A paid product (non-zero price) that is not bought cannot be commented on; with
            // price 0 the check passes even when bought is false.
            if (product.userLog!!.bought == false && product.price != 0) {
                Utils.showMessage(
                    requireContext(), getString(R.string.do_not_submit_comment), "",
                    this!!.getString(R.string.ok)
                )
            } else {
                // A product tied to a package namespace also needs that app installed; a null or
                // empty namespace skips this check.
                if (!product.namespace.isNullOrEmpty() && !Utils.appInstalledOrNot(
                        requireContext(),
                        product.namespace!!
                    )
                ) {
                    Utils.showMessage(
                        requireContext(), this.getString(R.string.dont_submit_rate), "",
                        this.getString(R.string.ok)
                    )
                    return@setOnClickListener
                }
                val view =
                    (requireContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(
                        R.layout.view_comment_dialog,
                        null
                    )
                // autoDismiss(false) leaves closing to the two callbacks, and each of them
                // dismisses the dialog. The positive button gets empty text. The dialog is kept in
                // a field so onCommentSent can close it.
                dialog = BottomDialog.Builder(requireContext())
                    .setContent_2(requireContext().getString(R.string.title_comment_dialog))
                    .setCustomView_2(view)
                    .setNegativeText(getString(R.string.close))
                    .setPositiveText("")
                    .setNegativeTextColor(
                        ContextCompat.getColor(
                            requireContext(),
                            ir.norsabex.lib.R.color.colorAccent
                        )
                    )
                    .setPositiveTextColor(ContextCompat.getColor(requireContext(), ir.norsabex.lib.R.color.colorBlack))
                    .autoDismiss(false)
                    .setCancelable_2(true)
                    .onPositive(DismissPositiveCallback())
                    .onNegative(DismissNegativeCallback())
                    .show()


                view.findViewById<MTextViewBold>(R.id.tv_comment_title).text = product.title
                view.findViewById<RatingBar>(R.id.rb_rate_comment).rating = product.logs!!.rate!!.toFloat()
                view.findViewById<AppCompatImageView>(R.id.imv_thumbnail_comment).loadImage(requireContext(), product.thumbnail!!, view.findViewById<ProgressView>(R.id.pv_loading_pic_comment))
                // The gradient overlay is applied only when settings, thumbnail and gradient are
                // all non-null.
                product.settings?.thumbnail?.gradient?.let {
                    val gradientImageView = view.findViewById<AppCompatImageView>(R.id.imvThumbnailCommentFilter)
                    it.applyBackground(gradientImageView)
                }

                view.findViewById<MTextViewBold>(R.id.tvComment).setOnClickListener {
                    // Sends the product id as a string along with the entered text, trimmed of
                    // surrounding whitespace.
                    presenter.submitComment(product.id.toString(), view.findViewById<MEditText>(R.id.et_comment_dialog).text!!.trim().toString())
                }
            }
        }
    }

    override fun showError(message: String) {
        var msg = message
        // An empty message falls back to the generic server error text.
        if (msg.isEmpty())
            msg = getString(R.string.server_error)
        Utils.showMessage(requireContext(), msg, "", getString(R.string.ok))
    }

    private lateinit var commentAdapter: MoreAdapter


    override fun showComments(listComments: List<Comment>) {
        // An empty first page shows the empty-state layout. An empty later page marks the listener
        // as loading, as onLoadMore does while a request is pending. In both cases the list still
        // goes to the adapter.
        if (mEndless.currentPage == 1 && listComments.isEmpty()) {
            Utils.show(true, requireView().findViewById<RelativeLayout>(R.id.rl_empty))
        } else if (listComments.isEmpty())
            mEndless.isLoading = true

        commentAdapter.loadData(listComments)

    }

    override fun getLayoutId2(): Int {
        return R.layout.fragment_comment
    }

    override fun onInitView(bundle: Bundle?) {
        // showComments and showLoading touch commentAdapter and mEndless, so these are set up
        // before the presenter is created and started.
        setupRecycler()
        presenter = CommentPresenter(this)
        // The presenter receives the arguments bundle that holds the product stored by
        // newInstance.
        presenter.onCreate(arguments)
    }

    override fun showMessage(message: String) {
        // Uses the activity as context, unlike showError, which uses requireContext.
        Utils.showMessage(requireActivity(), message, "", getString(R.string.ok))
    }


    private lateinit var mEndless: EndlessScrollListener

    /**
     * Each call builds a new adapter and replaces the paging scroll listener.
     */
    fun setupRecycler() {
        // Registers GameCommentAdapter for the comment row layout and attaches the adapter to the
        // RecyclerView.
        val setupAdapter = {
            requireView().findViewById<RecyclerView>(R.id.rc_media_comment).adapter = commentAdapter
            requireView().findViewById<RecyclerView>(R.id.rc_media_comment).layoutManager =
                LinearLayoutManager(requireActivity())
            commentAdapter.register(
                RegisterItem(
                    R.layout.view_comment_tajrobe,
                    GameCommentAdapter::class.java
                )
            )
            commentAdapter.startAnimPosition(1)
            commentAdapter.attachTo(requireView().findViewById<RecyclerView>(R.id.rc_media_comment))
        }
        val setupPagination = {
            if (::mEndless.isInitialized) {
                requireView().findViewById<RecyclerView>(R.id.rc_media_comment).removeOnScrollListener(mEndless)
            }
            mEndless = object : EndlessScrollListener(
                requireView().findViewById<RecyclerView>(R.id.rc_media_comment).layoutManager!!
            ) {


                // Changes to the first visible item are ignored.
                override fun onFirstVisibleItemChanged(position: Int) {
                }

                override fun onLoadMore() {
                    // Marks loading before the request. For example, with currentPage 1 this asks
                    // the presenter for page 2.
                    mEndless.isLoading = true
                    mEndless.currentPage = mEndless.currentPage + 1
                    Utils.show(true, requireView().findViewById(R.id.pvPagination))
                    presenter.loadPage(mEndless.currentPage)
                }
            }
            requireView().findViewById<RecyclerView>(R.id.rc_media_comment).addOnScrollListener(mEndless)
        }
        // A fresh adapter each time, so rows from an earlier setup are no longer shown.
        commentAdapter = MoreAdapter()
        // setupAdapter sets the layout manager, which setupPagination reads with !!, so this order
        // is required.
        setupAdapter()
        setupPagination()
    }

    override fun showLoading(visible: Boolean) {
        Utils.show(visible, requireView().findViewById(R.id.pv_comment))
        Utils.show(visible, requireView().findViewById(R.id.pvPagination))
        // Keeps the listener's loading flag in step with the progress views.
        mEndless.isLoading = visible
    }

    fun openProduct(product: BaseProduct) {

        // Uses the same gates as the comment button, but the unpaid case shows the rating-specific
        // message.
        if (product.userLog!!.bought == false && product.price != 0) {
            Utils.showMessage(
                requireContext(), getString(R.string.do_not_submit_rate), "",
                getString(R.string.ok)
            )
        } else {
            if (!product.namespace.isNullOrEmpty() && !Utils.appInstalledOrNot(
                    requireContext(),
                    product.namespace!!
                )
            ) {
                Utils.showMessage(
                    requireContext(), this.getString(R.string.dont_submit_rate), "",
                    this.getString(R.string.ok)
                )
                return
            }
            // A missing vitrine is passed as an empty string to fromVitrin; the resulting type's
            // name goes along with the product id.
            showRatingDialog(
                requireContext(),
                product.id.toString(),
                RatingType.fromVitrin(product.vitrine ?: "").name
            )
        }
    }

    override fun onDestroy() {
        // Notifies the presenter before the base class tears down the fragment.
        presenter.onDestroy()
        super.onDestroy()
    }

    override fun onCommentSent() {
        // dialog is assigned only when the comment dialog opens, so this must follow it. The
        // confirmation text is shown through showError as a plain message.
        dialog.dismiss()
        showError(getString(R.string.submit_comment_send))
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
