/*
 * Binds a sun panel: a LinearLayout root holding a title TextView, an ImageView, a SunView and an
 * UntouchableRecyclerView for a list of times. inflate creates the view unattached, adds it to the
 * parent if asked, and calls bind. bind checks the four children in a fixed order, title, image,
 * sun view, times list, and the id variable follows that order so the exception names the first
 * absent one.
 */
package ir.norsabex.libs.calendar.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ir.norsabex.libs.calendar.LayoutIds;
import ir.norsabex.libs.calendar.ViewIds;
import ir.norsabex.libs.calendar.ui.calendar.times.SunView;
import ir.norsabex.libs.calendar.ui.calendar.times.UntouchableRecyclerView;

public final class SunPanelBinding {
    public final TextView titleText;
    public final ImageView sunImage;
    public final SunView sunView;
    public final UntouchableRecyclerView timesList;
    private final LinearLayout rootView;

    /**
     * The sunLayout parameter receives the same object as root and is not stored separately.
     */
    private SunPanelBinding(LinearLayout root, TextView titleText, ImageView sunImage, LinearLayout sunLayout, SunView sunView, UntouchableRecyclerView timesList) {
        this.rootView = root;
        this.titleText = titleText;
        this.sunImage = sunImage;
        this.sunView = sunView;
        this.timesList = timesList;
    }

    @NonNull
    public LinearLayout getRoot() {
        return this.rootView;
    }

    @NonNull
    public static SunPanelBinding inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent, boolean attachToParent) {
        var view = inflater.inflate(LayoutIds.sunPanel, parent, false);
        if (attachToParent) parent.addView(view);
        return bind(view);
    }

    @NonNull
    public static SunPanelBinding bind(@NonNull View view) {
        // id must be reassigned before every lookup; otherwise a failure would report a view that
        // had already been found.
        int id = ViewIds.sunTitleText;
        @Nullable TextView titleText = view.findViewById(id);
        if (titleText != null) {
            id = ViewIds.sunImage;
            @Nullable ImageView sunImage = view.findViewById(id);
            if (sunImage != null) {
                // sunLayout is just the root cast to LinearLayout, not a separate child, so this
                // cast fails for any other root type before the remaining lookups run.
                var sunLayout = (LinearLayout) view;
                id = ViewIds.sunView;
                @Nullable SunView sunView = view.findViewById(id);
                if (sunView != null) {
                    id = ViewIds.timesList;
                    @Nullable UntouchableRecyclerView timesList = view.findViewById(id);
                    if (timesList != null) {
                        // The root is passed twice, as root and as sunLayout, because the panel's
                        // own layout is the root view.
                        return new SunPanelBinding(sunLayout, titleText, sunImage, sunLayout, sunView, timesList);
                    }
                }
            }
        }
        // If titleText is missing, id is still sunTitleText, so the message names it even though
        // later views were never checked.
        throw new NullPointerException("Missing required view with ID: "
        + view.getResources().getResourceName(id));
    }
}
