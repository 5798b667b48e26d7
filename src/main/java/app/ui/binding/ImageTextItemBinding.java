/*
 * Binds a list row made of an icon, a container and a text label, keeping the icon and label for
 * callers. bind checks the three ids in order and throws on the first missing one. A successful
 * bind also requires the row's root to be a RelativeLayout.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.main.ViewIds;

public final class ImageTextItemBinding {

    private final RelativeLayout rootView;

    public final ImageView icon;

    public final TextView label;

    /**
     * Private, so only bind builds it. The icon and label fields hold the exact views found.
     */
    private ImageTextItemBinding(
            RelativeLayout rootView,
            ImageView icon,
            LinearLayout container,
            TextView label) {
        this.rootView = rootView;
        this.icon = icon;
        this.label = label;
    }

    @NonNull
    public static ImageTextItemBinding bind(@NonNull View rootView) {
        // Each lookup records its id so the first missing view can be reported.
        int id;
        // A null lookup breaks out with id naming the missing view. Only when all three lookups
        // succeed does the return inside run.
        missingId: {
            id = ViewIds.itemIcon;
            ImageView icon = rootView.findViewById(id);
            if (icon == null) {
                break missingId;
            }

            id = ViewIds.itemContainer;
            LinearLayout container = rootView.findViewById(id);
            if (container == null) {
                break missingId;
            }

            id = ViewIds.itemLabel;
            TextView label = rootView.findViewById(id);
            if (label == null) {
                break missingId;
            }

            // Throws ClassCastException if the row root is not a RelativeLayout.
            return new ImageTextItemBinding((RelativeLayout) rootView, icon, container, label);
        }
        // Reached only after a break. The id's resource name makes the message point at the
        // missing view.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }
}
