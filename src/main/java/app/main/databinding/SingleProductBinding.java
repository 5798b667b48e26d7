package app.main.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

/**
 * Binds the single-product section (single_product) nested in a vitrin page row; its users only
 * show or hide it as a whole, through its root.
 */
public final class SingleProductBinding {

    private final LinearLayout rootView;

    private SingleProductBinding(LinearLayout rootView) {
        this.rootView = rootView;
    }

    /**
     * The root must be a LinearLayout, or the cast throws.
     */
    @NonNull
    public static SingleProductBinding bind(@NonNull View rootView) {
        return new SingleProductBinding((LinearLayout) rootView);
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }
}
