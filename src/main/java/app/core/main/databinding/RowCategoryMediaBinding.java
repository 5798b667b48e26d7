package app.core.main.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import ir.norsabex.lib.View.MTextView;

import app.main.LayoutIds;
import app.main.ViewIds;

/**
 * Binds one media subcategory (item_media_category_horizontal, the layout MediaPagerFragment
 * registers for MediaCategoryAdapter): its icon and name; the root takes the selection background
 * and the click.
 */
public final class RowCategoryMediaBinding {

    private final LinearLayout rootView;

    public final AppCompatImageView imgCategoryIcon;

    public final MTextView txtCategoryName;

    private RowCategoryMediaBinding(
            LinearLayout rootView,
            AppCompatImageView imgCategoryIcon,
            MTextView txtCategoryName) {
        this.rootView = rootView;
        this.imgCategoryIcon = imgCategoryIcon;
        this.txtCategoryName = txtCategoryName;
    }

    /**
     * The root must be a LinearLayout, or the cast throws after both lookups pass.
     */
    @NonNull
    public static RowCategoryMediaBinding bind(@NonNull View rootView) {
        // Each lookup records its id so the first missing view can be reported.
        int id;
        missingId: {
            id = ViewIds.img_category_icon;
            AppCompatImageView imgCategoryIcon = rootView.findViewById(id);
            if (imgCategoryIcon == null) {
                break missingId;
            }

            id = ViewIds.txt_category_name;
            MTextView txtCategoryName = rootView.findViewById(id);
            if (txtCategoryName == null) {
                break missingId;
            }

            return new RowCategoryMediaBinding((LinearLayout) rootView, imgCategoryIcon,
                    txtCategoryName);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static RowCategoryMediaBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(LayoutIds.item_media_category_horizontal, parent, false);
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
