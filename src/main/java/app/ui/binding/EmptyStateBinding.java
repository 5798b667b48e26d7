/*
 * Binds the loading or empty-state panel. Its root is itself the panel, so the panel is obtained
 * by a cast rather than a lookup. The icon, progress view and message must be present.
 * GridScreenBinding.bind calls this on its nested gridEmptyState view.
 */
package app.ui.binding;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;

import ir.norsabex.lib.View.MTextViewBold;
import ir.norsabex.lib.View.ProgressView;

import app.main.ViewIds;

public final class EmptyStateBinding {

    public final RelativeLayout rootView;

    /** The loading panel; the same view as rootView, under the name HomeFragment uses. */
    public final RelativeLayout rlRootLoading;

    private EmptyStateBinding(
            RelativeLayout rootView,
            AppCompatImageView icon,
            ProgressView progress,
            RelativeLayout panel,
            MTextViewBold message) {
        // The panel is set from the panel argument rather than the rootView argument. bind derives
        // panel from the same root, so both public fields point at that root.
        this.rootView = panel;
        this.rlRootLoading = panel;
    }

    @NonNull
    public static EmptyStateBinding bind(@NonNull View rootView) {
        // Each lookup records its id so the first missing view can be reported.
        int id;
        missingId: {
            id = ViewIds.emptyStateIcon;
            AppCompatImageView icon = rootView.findViewById(id);
            if (icon == null) {
                break missingId;
            }

            id = ViewIds.emptyStateProgress;
            ProgressView progress = rootView.findViewById(id);
            if (progress == null) {
                break missingId;
            }

            // A cast, not a lookup, so it can never break out. It throws ClassCastException if the
            // root is not a RelativeLayout. That happens after the icon and progress are found but
            // before the message is checked.
            RelativeLayout panel = (RelativeLayout) rootView;

            id = ViewIds.emptyStateMessage;
            MTextViewBold message = rootView.findViewById(id);
            if (message == null) {
                break missingId;
            }

            return new EmptyStateBinding((RelativeLayout) rootView, icon, progress, panel, message);
        }
        // Reports the id of the first failing lookup, which can only be the icon, the progress or
        // the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
