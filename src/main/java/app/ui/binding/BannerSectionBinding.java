/*
 * Binds the views of the banner section's layout into one object so callers can reach them without
 * their own lookups. bind searches the given root for each required id in a fixed order and stops
 * at the first one that is missing. For the footer it finds a nested view and hands it to
 * DetailSectionBinding.bind, so the footer's own ids are checked during the same call. The result
 * keeps the root, the banner's list, image, texts, cards, content panel and the nested footer
 * binding, and it is built only when every lookup succeeds.
 */
package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import ir.norsabex.lib.View.BannerView;
import ir.norsabex.lib.View.MTextView;
import ir.norsabex.lib.View.MTextViewBold;

import app.main.ViewIds;

/**
 * Instances come only from bind, because the constructor is private. A returned binding therefore
 * holds non-null views for every field.
 */
public final class BannerSectionBinding {

    /**
     * Private, so callers reach the root through getRoot(). It is the same object that was passed
     * to bind, cast to RelativeLayout.
     */
    private final RelativeLayout rootView;

    public final RecyclerView recyclerView;

    public final AppCompatImageView image;

    public final MTextView primaryText;

    public final MTextViewBold secondaryText;

    public final CardView firstCard;

    public final CardView secondCard;

    public final LinearLayout contentPanel;

    /**
     * A whole binding for the nested footer layout rather than a single view. Its views are
     * resolved by DetailSectionBinding.bind, which runs inside this class's bind.
     */
    public final DetailSectionBinding footer;

    /**
     * Arguments arrive in the order bind looks the views up. Each field is assigned the same
     * object that findViewById returned, so changes made through a field show in the layout.
     */
    private BannerSectionBinding(
            RelativeLayout rootView,
            BannerView banner,
            RecyclerView recyclerView,
            AppCompatImageView image,
            MTextView primaryText,
            MTextViewBold secondaryText,
            CardView firstCard,
            CardView secondCard,
            AppCompatImageView leftIcon,
            AppCompatImageView rightIcon,
            LinearLayout contentPanel,
            RelativeLayout sectionRoot,
            DetailSectionBinding footer) {
        this.rootView = rootView;
        this.recyclerView = recyclerView;
        this.image = image;
        this.primaryText = primaryText;
        this.secondaryText = secondaryText;
        this.firstCard = firstCard;
        this.secondCard = secondCard;
        this.contentPanel = contentPanel;
        this.footer = footer;
    }

    @NonNull
    public static BannerSectionBinding bind(@NonNull View rootView) {
        // Each lookup records its id so the first missing view can be reported.
        int id;
        // Each failed lookup breaks out of this labeled block with id still set to the view it was
        // seeking. A successful pass returns from inside the block, so the code after it runs only
        // on failure. Lookups run top to bottom, so with two views missing only the earlier one is
        // reported.
        missingId: {
            id = ViewIds.bannerView;
            BannerView banner = rootView.findViewById(id);
            if (banner == null) {
                break missingId;
            }

            id = ViewIds.bannerRecyclerView;
            RecyclerView recyclerView = rootView.findViewById(id);
            if (recyclerView == null) {
                break missingId;
            }

            id = ViewIds.bannerImage;
            AppCompatImageView image = rootView.findViewById(id);
            if (image == null) {
                break missingId;
            }

            id = ViewIds.bannerPrimaryText;
            MTextView primaryText = rootView.findViewById(id);
            if (primaryText == null) {
                break missingId;
            }

            id = ViewIds.bannerSecondaryText;
            MTextViewBold secondaryText = rootView.findViewById(id);
            if (secondaryText == null) {
                break missingId;
            }

            id = ViewIds.bannerFirstCard;
            CardView firstCard = rootView.findViewById(id);
            if (firstCard == null) {
                break missingId;
            }

            id = ViewIds.bannerSecondCard;
            CardView secondCard = rootView.findViewById(id);
            if (secondCard == null) {
                break missingId;
            }

            id = ViewIds.bannerLeftIcon;
            AppCompatImageView leftIcon = rootView.findViewById(id);
            if (leftIcon == null) {
                break missingId;
            }

            id = ViewIds.bannerRightIcon;
            AppCompatImageView rightIcon = rootView.findViewById(id);
            if (rightIcon == null) {
                break missingId;
            }

            id = ViewIds.bannerContentPanel;
            LinearLayout contentPanel = rootView.findViewById(id);
            if (contentPanel == null) {
                break missingId;
            }

            id = ViewIds.bannerSectionRoot;
            RelativeLayout sectionRoot = rootView.findViewById(id);
            if (sectionRoot == null) {
                break missingId;
            }

            id = ViewIds.bannerFooter;
            View footer = rootView.findViewById(id);
            if (footer == null) {
                break missingId;
            }
            // Can throw on its own, naming an id inside the footer layout rather than
            // bannerFooter. In that case no BannerSectionBinding is created.
            DetailSectionBinding binding_footer = DetailSectionBinding.bind(footer);

            // Requires the root passed to bind to be a RelativeLayout, or the cast throws
            // ClassCastException. This happens only after every lookup has succeeded.
            return new BannerSectionBinding((RelativeLayout) rootView, banner, recyclerView, image,
                    primaryText, secondaryText, firstCard, secondCard, leftIcon, rightIcon,
                    contentPanel, sectionRoot, binding_footer);
        }
        // Converts the numeric id into its resource name for the message. For example, if
        // bannerImage is missing, the lookups for banner and bannerRecyclerView have already
        // passed and the later lookups never run. The exception then names bannerImage's resource.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }
}
