/*
 * Checks that a view contains an ImageView with the image ID and exposes it. The passed view must
 * be a LinearLayout, because bind casts it, but the root is not kept.
 */
package ir.norsabex.libs.calendar.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ir.norsabex.libs.calendar.ViewIds;

public final class ImageBinding {
    public final ImageView image;

    private ImageBinding(LinearLayout root, ImageView image) {
        this.image = image;
    }

    @NonNull
    public static ImageBinding bind(@NonNull View view) {
        int id = ViewIds.image;
        @Nullable ImageView image = view.findViewById(id);
        // A missing image fails fast here, so the image field is never null.
        if (image == null) {
            throw new NullPointerException("Missing required view with ID: "
            + view.getResources().getResourceName(id));
        }
        return new ImageBinding((LinearLayout) view, image);
    }
}
