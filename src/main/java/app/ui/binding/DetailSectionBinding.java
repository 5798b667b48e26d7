/*
 * Checks that the detail section's layout holds every view it requires, searching the root for
 * each id in a fixed order. It throws on the first id that is missing. On success it keeps only
 * the root, cast to RelativeLayout. BannerSectionBinding.bind calls this for its footer, so a
 * failure here also aborts that outer bind.
 */
package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import ir.norsabex.lib.View.JustifiedTextView;
import ir.norsabex.lib.View.MTextView;
import ir.norsabex.lib.View.MTextViewBold;
import ir.norsabex.lib.View.ProgressView;

import app.main.ViewIds;

public final class DetailSectionBinding {

    /**
     * The root is the only field. After binding, callers reach the inner views through getRoot()
     * and their own lookups.
     */
    private final RelativeLayout rootView;

    /**
     * Private, so only bind creates instances, and only once every view has been found.
     */
    private DetailSectionBinding(
            RelativeLayout rootView,
            AppCompatImageView icon,
            AppCompatImageView image,
            LinearLayout leftPanel,
            LinearLayout rightPanel,
            ProgressView progress,
            RecyclerView list,
            MTextView subtitleText,
            JustifiedTextView bodyText,
            MTextView footerSubtitle,
            MTextView disclaimerText,
            MTextViewBold footerTitle) {
        this.rootView = rootView;
    }

    @NonNull
    public static DetailSectionBinding bind(@NonNull View rootView) {
        // Each lookup records its id so the first missing view can be reported.
        int id;
        // Every null lookup breaks out of this block with id holding the id it was seeking.
        // Success returns from inside the block. Reordering the steps changes which id is reported
        // when several are missing, but not whether bind fails.
        missingId: {
            id = ViewIds.detailIcon;
            AppCompatImageView icon = rootView.findViewById(id);
            if (icon == null) {
                break missingId;
            }

            id = ViewIds.detailImage;
            AppCompatImageView image = rootView.findViewById(id);
            if (image == null) {
                break missingId;
            }

            id = ViewIds.detailLeftPanel;
            LinearLayout leftPanel = rootView.findViewById(id);
            if (leftPanel == null) {
                break missingId;
            }

            id = ViewIds.detailRightPanel;
            LinearLayout rightPanel = rootView.findViewById(id);
            if (rightPanel == null) {
                break missingId;
            }

            id = ViewIds.detailProgress;
            ProgressView progress = rootView.findViewById(id);
            if (progress == null) {
                break missingId;
            }

            id = ViewIds.detailList;
            RecyclerView list = rootView.findViewById(id);
            if (list == null) {
                break missingId;
            }

            id = ViewIds.detailSubtitleText;
            MTextView subtitleText = rootView.findViewById(id);
            if (subtitleText == null) {
                break missingId;
            }

            id = ViewIds.detailBodyText;
            JustifiedTextView bodyText = rootView.findViewById(id);
            if (bodyText == null) {
                break missingId;
            }

            id = ViewIds.detailFooterSubtitle;
            MTextView footerSubtitle = rootView.findViewById(id);
            if (footerSubtitle == null) {
                break missingId;
            }

            id = ViewIds.detailDisclaimerText;
            MTextView disclaimerText = rootView.findViewById(id);
            if (disclaimerText == null) {
                break missingId;
            }

            id = ViewIds.detailFooterTitle;
            MTextViewBold footerTitle = rootView.findViewById(id);
            if (footerTitle == null) {
                break missingId;
            }

            // Throws ClassCastException if the root is not a RelativeLayout. This can only happen
            // after all eleven lookups have passed.
            return new DetailSectionBinding((RelativeLayout) rootView, icon, image, leftPanel,
                    rightPanel, progress, list, subtitleText, bodyText, footerSubtitle,
                    disclaimerText, footerTitle);
        }
        // Reached only through a break. The resource name of the first missing id goes into the
        // NullPointerException message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }
}
