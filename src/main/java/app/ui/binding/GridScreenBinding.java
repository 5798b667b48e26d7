/*
 * Creates or binds the grid screen, which has a header, a swipe-refresh container, an asymmetric
 * grid list and a nested empty-state panel. The inflate methods inflate the grid layout and can
 * attach it to a parent before passing it to bind. bind looks up each required id in order and
 * throws on the first missing one. The nested empty state is bound by EmptyStateBinding.bind
 * inside the same call.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import ir.norsabex.lib.View.Grid.AsymmetricRecyclerView;
import ir.norsabex.lib.View.MTextViewBold;

import app.main.ViewIds;
import app.main.LayoutIds;

public final class GridScreenBinding {

    private final RelativeLayout rootView;

    public final AppCompatImageView icon;

    public final RelativeLayout container;

    public final AsymmetricRecyclerView gridList;

    public final MTextViewBold subtitleText;

    public final MTextViewBold titleText;

    public final SwipeRefreshLayout refreshLayout;

    /**
     * A nested binding whose root is the gridEmptyState view. Its rlRootLoading is that same view.
     */
    public final EmptyStateBinding emptyState;

    private GridScreenBinding(
            RelativeLayout rootView,
            AppCompatImageView icon,
            LinearLayout headerPanel,
            SwipeRefreshLayout refreshLayout,
            RelativeLayout container,
            AsymmetricRecyclerView gridList,
            MTextViewBold titleText,
            MTextViewBold subtitleText,
            EmptyStateBinding emptyState) {
        this.rootView = rootView;
        this.icon = icon;
        this.refreshLayout = refreshLayout;
        this.container = container;
        this.gridList = gridList;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.emptyState = emptyState;
    }

    @NonNull
    public static GridScreenBinding bind(@NonNull View rootView) {
        // Each lookup records its id so the first missing view can be reported.
        int id;
        // A missing view breaks out with id set to its id. A full pass returns from inside the
        // block, so the code after it runs only on failure.
        missingId: {
            id = ViewIds.gridIcon;
            AppCompatImageView icon = rootView.findViewById(id);
            if (icon == null) {
                break missingId;
            }

            id = ViewIds.gridHeaderPanel;
            LinearLayout headerPanel = rootView.findViewById(id);
            if (headerPanel == null) {
                break missingId;
            }

            id = ViewIds.gridRefreshLayout;
            SwipeRefreshLayout refreshLayout = rootView.findViewById(id);
            if (refreshLayout == null) {
                break missingId;
            }

            id = ViewIds.gridContainer;
            RelativeLayout container = rootView.findViewById(id);
            if (container == null) {
                break missingId;
            }

            id = ViewIds.gridList;
            AsymmetricRecyclerView gridList = rootView.findViewById(id);
            if (gridList == null) {
                break missingId;
            }

            id = ViewIds.gridTitleText;
            MTextViewBold titleText = rootView.findViewById(id);
            if (titleText == null) {
                break missingId;
            }

            id = ViewIds.gridSubtitleText;
            MTextViewBold subtitleText = rootView.findViewById(id);
            if (subtitleText == null) {
                break missingId;
            }

            id = ViewIds.gridEmptyState;
            View emptyState = rootView.findViewById(id);
            if (emptyState == null) {
                break missingId;
            }
            // Runs only after the emptyState view has been found. It may throw on its own ids or
            // fail the RelativeLayout cast, naming an id inside the empty state rather than
            // gridEmptyState.
            EmptyStateBinding binding_emptyState = EmptyStateBinding.bind(emptyState);

            // The root must be a RelativeLayout, which holds for layouts inflated by inflate only
            // if the grid layout's top view is one.
            return new GridScreenBinding((RelativeLayout) rootView, icon, headerPanel, refreshLayout,
                    container, gridList, titleText, subtitleText, binding_emptyState);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static GridScreenBinding inflate(@NonNull LayoutInflater inflater) {
        // With a null parent and false, the layout is inflated without a parent's layout params
        // and is left detached. The caller must add getRoot() somewhere.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static GridScreenBinding inflate(
            @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Always passes false so that inflate returns the inflated root itself. With true,
        // LayoutInflater would return the parent, and bind would search the wrong view. The parent
        // still supplies layout params when it is non-null.
        View root = inflater.inflate(LayoutIds.gridScreen, parent, false);
        if (attachToParent) {
            // When attachToParent is true the parent must not be null, or this call throws
            // NullPointerException.
            parent.addView(root);
        }
        // Can throw if the inflated layout lacks any required id. In that case the root may
        // already have been added to the parent.
        return bind(root);
    }

    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }
}
