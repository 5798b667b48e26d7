/*
 * Gives a product holder direct fields for one product square's views. inflate builds item_product
 * without attaching it, adds it to parent on request, and passes it to bind. bind takes the root
 * itself as the product layout, then searches six child ids in a fixed order. The first id not
 * found stops the search and becomes a NullPointerException naming that resource.
 */
package app.main.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import ir.norsabex.lib.View.ProgressView;

import app.main.LayoutIds;
import app.main.ViewIds;

/**
 * Binds one square product of a vitrin row (item_product, the layout VitrinProductHolder registers
 * for ProductsHolder). The root is itself the clickable product layout.
 */
public final class RowVitrinProductBinding {

    private final LinearLayout rootView;

    /**
     * The same object as rootView, because bind passes the root for both. A listener or visibility
     * change made through either one reaches the same view.
     */
    public final LinearLayout layoutProduct;

    public final AppCompatImageView imvProduct;

    public final AppCompatImageView imvProductFilter;

    public final ProgressView pvLoadingPicProduct;

    public final TextView tvProductTitle;

    public final TextView tvProductCategory;

    public final TextView tvProductPoint;

    private RowVitrinProductBinding(
            LinearLayout rootView,
            LinearLayout layoutProduct,
            AppCompatImageView imvProduct,
            AppCompatImageView imvProductFilter,
            ProgressView pvLoadingPicProduct,
            TextView tvProductTitle,
            TextView tvProductCategory,
            TextView tvProductPoint) {
        this.rootView = rootView;
        this.layoutProduct = layoutProduct;
        this.imvProduct = imvProduct;
        this.imvProductFilter = imvProductFilter;
        this.pvLoadingPicProduct = pvLoadingPicProduct;
        this.tvProductTitle = tvProductTitle;
        this.tvProductCategory = tvProductCategory;
        this.tvProductPoint = tvProductPoint;
    }

    /**
     * The root must be the LinearLayout layout_product, or the cast throws after every lookup
     * passes.
     */
    @NonNull
    public static RowVitrinProductBinding bind(@NonNull View rootView) {
        // Each lookup records its id so the first missing view can be reported.
        int id;
        missingId: {
            // This cast runs before any child is searched. A root that is not a LinearLayout
            // throws ClassCastException at once, and id is never read on that path.
            LinearLayout layoutProduct = (LinearLayout) rootView;

            id = ViewIds.imv_product;
            AppCompatImageView imvProduct = rootView.findViewById(id);
            if (imvProduct == null) {
                break missingId;
            }

            id = ViewIds.imv_product_filter;
            AppCompatImageView imvProductFilter = rootView.findViewById(id);
            if (imvProductFilter == null) {
                break missingId;
            }

            id = ViewIds.pv_loading_pic_product;
            ProgressView pvLoadingPicProduct = rootView.findViewById(id);
            if (pvLoadingPicProduct == null) {
                break missingId;
            }

            id = ViewIds.tv_product_title;
            TextView tvProductTitle = rootView.findViewById(id);
            if (tvProductTitle == null) {
                break missingId;
            }

            id = ViewIds.tv_product_category;
            TextView tvProductCategory = rootView.findViewById(id);
            if (tvProductCategory == null) {
                break missingId;
            }

            id = ViewIds.tv_product_point;
            TextView tvProductPoint = rootView.findViewById(id);
            if (tvProductPoint == null) {
                break missingId;
            }

            return new RowVitrinProductBinding(layoutProduct, layoutProduct, imvProduct,
                    imvProductFilter, pvLoadingPicProduct, tvProductTitle, tvProductCategory,
                    tvProductPoint);
        }
        // id holds whichever lookup broke out. If tv_product_point is absent, the message ends
        // with the full resource name that getResourceName gives for ViewIds.tv_product_point.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static RowVitrinProductBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The root is not attached here, so its layout attributes still follow parent's
        // LayoutParams; addView attaches it only when attachToParent is true.
        View root = inflater.inflate(LayoutIds.item_product, parent, false);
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
