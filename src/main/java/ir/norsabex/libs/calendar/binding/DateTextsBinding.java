/*
 * Binds a LinearLayout holding a primary and a secondary TextView. inflate creates the view
 * detached, adds it to the parent only on request, and delegates to bind. bind resolves both texts
 * by ID and throws naming the missing one.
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

public final class DateTextsBinding {
    public final TextView primaryText;
    public final TextView secondaryText;
    private final LinearLayout rootView;

    private DateTextsBinding(LinearLayout root, TextView primaryText, TextView secondaryText) {
        this.rootView = root;
        this.primaryText = primaryText;
        this.secondaryText = secondaryText;
    }

    @NonNull
    public LinearLayout getRoot() {
        return this.rootView;
    }

    @NonNull
    public static DateTextsBinding inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent, boolean attachToParent) {
        // Inflating with a parent but no attachment lets the parent supply layout params while
        // still returning the inflated root for binding.
        var view = inflater.inflate(LayoutIds.dateTexts, parent, false);
        if (attachToParent) parent.addView(view);
        return bind(view);
    }

    @NonNull
    public static DateTextsBinding bind(@NonNull View view) {
        // Lookups are ordered primary then secondary; id is updated before each, so the thrown
        // message reflects whichever lookup returned null.
        int id = ViewIds.primaryText;
        @Nullable TextView primaryText = view.findViewById(id);
        if (primaryText != null) {
            id = ViewIds.secondaryText;
            @Nullable TextView secondaryText = view.findViewById(id);
            if (secondaryText != null) {
                // The cast requires the root to be a LinearLayout.
                return new DateTextsBinding((LinearLayout) view, primaryText, secondaryText);
            }
        }
        throw new NullPointerException("Missing required view with ID: "
        + view.getResources().getResourceName(id));
    }
}
