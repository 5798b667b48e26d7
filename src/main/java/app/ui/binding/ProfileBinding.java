/*
 * Binds the profile layout, which has icons, an avatar, sections, a progress view, a list, three
 * panels and six bold labels. Each view is exposed under a plain name and again under a second
 * name that the home row's section code reads. inflate inflates the profile layout, optionally
 * attaches it to a parent and passes it to bind. bind requires every id, in a fixed order, and
 * throws on the first missing one. Both names of a pair hold the same object, so a change made
 * through one is seen through the other.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import ir.norsabex.lib.View.CircleImageView;
import ir.norsabex.lib.View.MButton;
import ir.norsabex.lib.View.MTextViewBold;
import ir.norsabex.lib.View.ProgressView;

import app.main.ViewIds;
import app.main.LayoutIds;

/**
 * Created only by bind or inflate, because the constructor is private.
 */
public final class ProfileBinding {

    /**
     * Private and returned by getRoot(). It is the view passed to bind, cast to RelativeLayout.
     */
    private final RelativeLayout rootView;

    public final ImageView iconLeft;

    public final ImageView iconCenter;

    public final ImageView iconRight;

    public final CircleImageView avatar;

    public final LinearLayout sectionOne;

    public final LinearLayout sectionTwo;

    public final LinearLayout sectionThree;

    public final ProgressView progress;

    public final RecyclerView list;

    public final RelativeLayout headerPanel;

    public final RelativeLayout footerPanel;

    public final RelativeLayout bottomPanel;

    public final MTextViewBold labelOne;

    public final MTextViewBold labelTwo;

    public final MTextViewBold labelThree;

    public final MTextViewBold labelFour;

    public final MTextViewBold labelFive;

    public final MTextViewBold labelSix;

    // The same views under the names the home row's section binders (dynamicViewAdapter/bind)
    // read: three panels shown one at a time (image, steps, profile) and the list.

    public final RelativeLayout rlImage;

    /**
     * The steps panel, the same object as bottomPanel.
     */
    public final RelativeLayout rlSteps;

    /**
     * The profile panel, the same object as headerPanel. The image panel, rlImage, is footerPanel,
     * so hiding headerPanel also hides what the profile section binder shows.
     */
    public final RelativeLayout rlProfile;

    /**
     * The same RecyclerView as list.
     */
    public final RecyclerView rcDynamic;

    public final ImageView imgDynamicIcon;

    public final ProgressView pvDynamicLayer;

    public final ImageView imgStepIcon;

    public final LinearLayout llScore;

    public final LinearLayout llSteps;

    public final LinearLayout llLocationActive;

    public final MTextViewBold tvUserScore;

    public final MTextViewBold tvMainSteps;

    public final MTextViewBold tvDistance;

    public final ImageView imgProfileIcon;

    public final CircleImageView imvUserPic;

    public final MTextViewBold tvUserName;

    public final MTextViewBold tvUserMobile;

    public final MTextViewBold tvUserTotalScore;

    /**
     * Arguments follow bind's lookup order. The first block of assignments fills the plain-named
     * fields, and the second block points each home-row name at one of those same views. Each of
     * the eighteen plain fields other than rootView has exactly one alias.
     */
    private ProfileBinding(
            RelativeLayout rootView,
            MButton retryButton,
            ImageView iconLeft,
            ImageView iconCenter,
            ImageView iconRight,
            CircleImageView avatar,
            LinearLayout sectionOne,
            LinearLayout sectionTwo,
            LinearLayout contentPanel,
            LinearLayout sectionThree,
            ProgressBar loadingProgress,
            ProgressView progress,
            RecyclerView list,
            RelativeLayout headerPanel,
            RelativeLayout footerPanel,
            RelativeLayout bottomPanel,
            MTextViewBold labelOne,
            MTextViewBold labelTwo,
            MTextViewBold labelThree,
            MTextViewBold labelFour,
            MTextViewBold labelFive,
            MTextViewBold labelSix) {
        this.rootView = rootView;
        this.iconLeft = iconLeft;
        this.iconCenter = iconCenter;
        this.iconRight = iconRight;
        this.avatar = avatar;
        this.sectionOne = sectionOne;
        this.sectionTwo = sectionTwo;
        this.sectionThree = sectionThree;
        this.progress = progress;
        this.list = list;
        this.headerPanel = headerPanel;
        this.footerPanel = footerPanel;
        this.bottomPanel = bottomPanel;
        this.labelOne = labelOne;
        this.labelTwo = labelTwo;
        this.labelThree = labelThree;
        this.labelFour = labelFour;
        this.labelFive = labelFive;
        this.labelSix = labelSix;
        // The three panels that the existing comment describes map to footerPanel for the image
        // panel, bottomPanel for steps and headerPanel for the profile.
        this.rlImage = footerPanel;
        this.rlSteps = bottomPanel;
        this.rlProfile = headerPanel;
        this.rcDynamic = list;
        // The image group uses iconCenter and progress, alongside list as rcDynamic.
        this.imgDynamicIcon = iconCenter;
        this.pvDynamicLayer = progress;
        // The steps group is iconLeft, the three sections and labelOne to labelThree. For example,
        // tvDistance writes into labelThree.
        this.imgStepIcon = iconLeft;
        this.llScore = sectionOne;
        this.llSteps = sectionTwo;
        this.llLocationActive = sectionThree;
        this.tvUserScore = labelOne;
        this.tvMainSteps = labelTwo;
        this.tvDistance = labelThree;
        // The profile group is iconRight, the avatar and labelFour to labelSix. tvUserName,
        // tvUserMobile and tvUserTotalScore are labelFour, labelFive and labelSix in that order.
        this.imgProfileIcon = iconRight;
        this.imvUserPic = avatar;
        this.tvUserName = labelFour;
        this.tvUserMobile = labelFive;
        this.tvUserTotalScore = labelSix;
    }

    @NonNull
    public static ProfileBinding bind(@NonNull View rootView) {
        // Each lookup records its id so the first missing view can be reported.
        int id;
        // Every null lookup breaks out with id holding the missing view's id. Success returns from
        // inside the block. The retry button is checked first, so a layout missing it fails before
        // anything else is examined.
        missingId: {
            id = ViewIds.profileRetryButton;
            MButton retryButton = rootView.findViewById(id);
            if (retryButton == null) {
                break missingId;
            }

            id = ViewIds.profileIconLeft;
            ImageView iconLeft = rootView.findViewById(id);
            if (iconLeft == null) {
                break missingId;
            }

            id = ViewIds.profileIconCenter;
            ImageView iconCenter = rootView.findViewById(id);
            if (iconCenter == null) {
                break missingId;
            }

            id = ViewIds.profileIconRight;
            ImageView iconRight = rootView.findViewById(id);
            if (iconRight == null) {
                break missingId;
            }

            id = ViewIds.profileAvatar;
            CircleImageView avatar = rootView.findViewById(id);
            if (avatar == null) {
                break missingId;
            }

            id = ViewIds.profileSectionOne;
            LinearLayout sectionOne = rootView.findViewById(id);
            if (sectionOne == null) {
                break missingId;
            }

            id = ViewIds.profileSectionTwo;
            LinearLayout sectionTwo = rootView.findViewById(id);
            if (sectionTwo == null) {
                break missingId;
            }

            id = ViewIds.profileContentPanel;
            LinearLayout contentPanel = rootView.findViewById(id);
            if (contentPanel == null) {
                break missingId;
            }

            id = ViewIds.profileSectionThree;
            LinearLayout sectionThree = rootView.findViewById(id);
            if (sectionThree == null) {
                break missingId;
            }

            // A platform ProgressBar, looked up separately from the ProgressView checked next.
            // Both ids must be present.
            id = ViewIds.profileLoadingProgress;
            ProgressBar loadingProgress = rootView.findViewById(id);
            if (loadingProgress == null) {
                break missingId;
            }

            id = ViewIds.profileProgress;
            ProgressView progress = rootView.findViewById(id);
            if (progress == null) {
                break missingId;
            }

            id = ViewIds.profileList;
            RecyclerView list = rootView.findViewById(id);
            if (list == null) {
                break missingId;
            }

            id = ViewIds.profileHeaderPanel;
            RelativeLayout headerPanel = rootView.findViewById(id);
            if (headerPanel == null) {
                break missingId;
            }

            id = ViewIds.profileFooterPanel;
            RelativeLayout footerPanel = rootView.findViewById(id);
            if (footerPanel == null) {
                break missingId;
            }

            id = ViewIds.profileBottomPanel;
            RelativeLayout bottomPanel = rootView.findViewById(id);
            if (bottomPanel == null) {
                break missingId;
            }

            id = ViewIds.profileLabelOne;
            MTextViewBold labelOne = rootView.findViewById(id);
            if (labelOne == null) {
                break missingId;
            }

            id = ViewIds.profileLabelTwo;
            MTextViewBold labelTwo = rootView.findViewById(id);
            if (labelTwo == null) {
                break missingId;
            }

            id = ViewIds.profileLabelThree;
            MTextViewBold labelThree = rootView.findViewById(id);
            if (labelThree == null) {
                break missingId;
            }

            id = ViewIds.profileLabelFour;
            MTextViewBold labelFour = rootView.findViewById(id);
            if (labelFour == null) {
                break missingId;
            }

            id = ViewIds.profileLabelFive;
            MTextViewBold labelFive = rootView.findViewById(id);
            if (labelFive == null) {
                break missingId;
            }

            id = ViewIds.profileLabelSix;
            MTextViewBold labelSix = rootView.findViewById(id);
            if (labelSix == null) {
                break missingId;
            }

            // The root passed to bind must be a RelativeLayout, or this cast throws
            // ClassCastException after every lookup has already passed.
            return new ProfileBinding((RelativeLayout) rootView, retryButton, iconLeft, iconCenter,
                    iconRight, avatar, sectionOne, sectionTwo, contentPanel, sectionThree,
                    loadingProgress, progress, list, headerPanel, footerPanel, bottomPanel, labelOne,
                    labelTwo, labelThree, labelFour, labelFive, labelSix);
        }
        // Turns the numeric id left by the break into its resource name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    /**
     * The only inflate overload, so callers must always state a parent and whether to attach to
     * it. A null parent is allowed only with attachToParent false.
     */
    @NonNull
    public static ProfileBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passes false so that LayoutInflater returns the inflated root and not the parent. The
        // parent, when present, still supplies layout params.
        View root = inflater.inflate(LayoutIds.profile, parent, false);
        if (attachToParent) {
            // Throws NullPointerException if attachToParent is true and the parent is null.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }
}
