/*
 * Binds a LinearLayout holding a title TextView and a subtitle TextView, exposed as firstText and
 * secondText. inflate creates the view unattached, optionally adds it, and then binds. bind
 * requires both views and throws naming the missing one.
 */
package ir.norsabex.libs.calendar.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ir.norsabex.libs.calendar.LayoutIds;
import ir.norsabex.libs.calendar.ViewIds;

public final class TitleSubtitleBinding {
    public final TextView firstText;
    public final TextView secondText;
    private final LinearLayout rootView;

    private TitleSubtitleBinding(LinearLayout root, TextView firstText, TextView secondText) {
        this.rootView = root;
        this.firstText = firstText;
        this.secondText = secondText;
    }

    @NonNull
    public LinearLayout getRoot() {
        return this.rootView;
    }

    @NonNull
    public static TitleSubtitleBinding inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent, boolean attachToParent) {
        // Passing the parent with attachToRoot false gives correct layout params while still
        // returning the inflated LinearLayout.
        var view = inflater.inflate(LayoutIds.titleSubtitle, parent, false);
        if (attachToParent) parent.addView(view);
        return bind(view);
    }

    @NonNull
    public static TitleSubtitleBinding bind(@NonNull View view) {
        // firstText maps to the titleText ID and secondText to subtitleText; id advances after
        // each hit so the error names the first absent view.
        int id = ViewIds.titleText;
        @Nullable TextView firstText = view.findViewById(id);
        if (firstText != null) {
            id = ViewIds.subtitleText;
            @Nullable TextView secondText = view.findViewById(id);
            if (secondText != null) {
                // The cast requires the root to be a LinearLayout, or a ClassCastException
                // results.
                return new TitleSubtitleBinding((LinearLayout) view, firstText, secondText);
            }
        }
        throw new NullPointerException("Missing required view with ID: "
        + view.getResources().getResourceName(id));
    }
}
