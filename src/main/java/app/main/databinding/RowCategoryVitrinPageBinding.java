/*
 * Gives a vitrin section's holder direct fields for its views, found by id once instead of on
 * every use. inflate builds vitrin_product_item without attaching it, adds it to parent on
 * request, and passes it to bind. bind searches the eight child ids in a fixed order, wraps the
 * single_product view in a SingleProductBinding, and returns one object holding them all. The
 * first id not found stops the search and becomes a NullPointerException naming that resource.
 * Each bind call searches again, since nothing is cached between calls.
 */
package app.main.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import ir.norsabex.lib.View.MTextView;
import ir.norsabex.lib.View.MTextViewBold;

import app.main.LayoutIds;
import app.main.ViewIds;

/**
 * Binds one section of a vitrin page (vitrin_product_item, the layout VitrinProductBinder registers
 * for VitrinProductAdapter): the title row with its "more" button, the banner and picture cards,
 * the product list and the single-product section.
 */
public final class RowCategoryVitrinPageBinding {

    /**
     * The view given to bind, which getRoot returns unchanged; every field below was found inside
     * it.
     */
    private final LinearLayout rootView;

    /**
     * findViewById searches the root's whole subtree, so the title, subtitle and more views are
     * found wherever they sit; bind does not check that they are inside this row.
     */
    public final LinearLayout layoutTitle;

    public final MTextViewBold categoryTitle;

    public final MTextView categorySubTitle;

    public final AppCompatImageView categoryMore;

    public final CardView cvCategoryBannerRow;

    public final CardView cvCategoryPic;

    public final RecyclerView categoryList;

    /**
     * A nested binding rather than a view: its root is the single_product view, which must
     * therefore be a LinearLayout.
     */
    public final SingleProductBinding singleProduct;

    private RowCategoryVitrinPageBinding(
            LinearLayout rootView,
            LinearLayout layoutTitle,
            MTextViewBold categoryTitle,
            MTextView categorySubTitle,
            AppCompatImageView categoryMore,
            CardView cvCategoryBannerRow,
            CardView cvCategoryPic,
            RecyclerView categoryList,
            SingleProductBinding singleProduct) {
        this.rootView = rootView;
        this.layoutTitle = layoutTitle;
        this.categoryTitle = categoryTitle;
        this.categorySubTitle = categorySubTitle;
        this.categoryMore = categoryMore;
        this.cvCategoryBannerRow = cvCategoryBannerRow;
        this.cvCategoryPic = cvCategoryPic;
        this.categoryList = categoryList;
        this.singleProduct = singleProduct;
    }

    /**
     * The root must be a LinearLayout, or the cast throws after every lookup passes.
     */
    @NonNull
    public static RowCategoryVitrinPageBinding bind(@NonNull View rootView) {
        // Each lookup records its id so the first missing view can be reported.
        int id;
        // The labelled block gives all eight checks one shared error path through break, and only
        // the return skips it. For example, if category_sub_title is absent, id still holds
        // ViewIds.category_sub_title at the break, so that resource's name goes into the message.
        missingId: {
            id = ViewIds.layout_title;
            LinearLayout layoutTitle = rootView.findViewById(id);
            if (layoutTitle == null) {
                break missingId;
            }

            id = ViewIds.category_title;
            MTextViewBold categoryTitle = rootView.findViewById(id);
            if (categoryTitle == null) {
                break missingId;
            }

            id = ViewIds.category_sub_title;
            MTextView categorySubTitle = rootView.findViewById(id);
            if (categorySubTitle == null) {
                break missingId;
            }

            id = ViewIds.category_more;
            AppCompatImageView categoryMore = rootView.findViewById(id);
            if (categoryMore == null) {
                break missingId;
            }

            id = ViewIds.cv_category_banner_row;
            CardView cvCategoryBannerRow = rootView.findViewById(id);
            if (cvCategoryBannerRow == null) {
                break missingId;
            }

            id = ViewIds.cv_category_pic;
            CardView cvCategoryPic = rootView.findViewById(id);
            if (cvCategoryPic == null) {
                break missingId;
            }

            id = ViewIds.category_list;
            RecyclerView categoryList = rootView.findViewById(id);
            if (categoryList == null) {
                break missingId;
            }

            id = ViewIds.single_product;
            // Fetched as a plain View because only SingleProductBinding.bind casts it; a wrong
            // type there throws ClassCastException, not the missing-view error.
            View singleProduct = rootView.findViewById(id);
            if (singleProduct == null) {
                break missingId;
            }
            SingleProductBinding binding_singleProduct = SingleProductBinding.bind(singleProduct);

            return new RowCategoryVitrinPageBinding((LinearLayout) rootView, layoutTitle,
                    categoryTitle, categorySubTitle, categoryMore, cvCategoryBannerRow,
                    cvCategoryPic, categoryList, binding_singleProduct);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static RowCategoryVitrinPageBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing parent without attaching lets the root's layout attributes be read against the
        // parent's LayoutParams type; when attachToParent is true, addView does the attaching.
        View root = inflater.inflate(LayoutIds.vitrinProductItem, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }
}
