/*
 * Binds the status bar layout, whose root is a LinearLayout that also serves as the content panel.
 * bind looks up two icons, a progress view and three text views in order and throws on the first
 * that is missing. It casts the root instead of searching for a panel. The result exposes those
 * views and the root under the name container.
 */
package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;

import ir.norsabex.lib.View.MTextView;
import ir.norsabex.lib.View.MTextViewBold;
import ir.norsabex.lib.View.ProgressView;

import app.main.ViewIds;

/**
 * Has no getRoot(). The root is reachable through container, which is the same object.
 */
public final class StatusBarBinding {

    public final AppCompatImageView leftIcon;

    public final AppCompatImageView rightIcon;

    public final LinearLayout container;

    public final ProgressView progress;

    public final MTextView primaryText;

    public final MTextView secondaryText;

    public final MTextViewBold title;

    /**
     * The rootView and contentPanel arguments are the same object when called from bind.
     */
    private StatusBarBinding(
            LinearLayout rootView,
            AppCompatImageView leftIcon,
            AppCompatImageView rightIcon,
            LinearLayout contentPanel,
            ProgressView progress,
            MTextView primaryText,
            MTextView secondaryText,
            MTextViewBold title) {
        this.leftIcon = leftIcon;
        this.rightIcon = rightIcon;
        // Takes the content panel, which bind sets to the root itself.
        this.container = contentPanel;
        this.progress = progress;
        this.primaryText = primaryText;
        this.secondaryText = secondaryText;
        this.title = title;
    }

    @NonNull
    public static StatusBarBinding bind(@NonNull View rootView) {
        // Each lookup records its id so the first missing view can be reported.
        int id;
        missingId: {
            id = ViewIds.statusLeftIcon;
            AppCompatImageView leftIcon = rootView.findViewById(id);
            if (leftIcon == null) {
                break missingId;
            }

            id = ViewIds.statusRightIcon;
            AppCompatImageView rightIcon = rootView.findViewById(id);
            if (rightIcon == null) {
                break missingId;
            }

            // The root is cast here, without a lookup, so this step can never break out. It throws
            // ClassCastException if the root is not a LinearLayout, but only after both icons have
            // been found.
            LinearLayout contentPanel = (LinearLayout) rootView;

            id = ViewIds.statusProgress;
            ProgressView progress = rootView.findViewById(id);
            if (progress == null) {
                break missingId;
            }

            id = ViewIds.statusPrimaryText;
            MTextView primaryText = rootView.findViewById(id);
            if (primaryText == null) {
                break missingId;
            }

            id = ViewIds.statusSecondaryText;
            MTextView secondaryText = rootView.findViewById(id);
            if (secondaryText == null) {
                break missingId;
            }

            id = ViewIds.statusTitle;
            MTextViewBold title = rootView.findViewById(id);
            if (title == null) {
                break missingId;
            }

            // contentPanel is passed twice, once as the root and once as the content panel.
            return new StatusBarBinding(contentPanel, leftIcon, rightIcon, contentPanel, progress,
                    primaryText, secondaryText, title);
        }
        // Reached only after a break. The message names the resource of the first missing id, such
        // as statusProgress if that lookup returned null.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
