/*
 * Wraps a layout whose root is a LinearLayout containing a MaterialButton and a FrameLayout,
 * giving callers typed access to the button and the root. Both inflate paths inflate without
 * attaching, optionally add the view to the parent afterwards, and hand the result to bind, which
 * looks each child up by ID and throws if either is absent, so a returned binding always has a
 * non-null button.
 */
package ir.norsabex.libs.calendar.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.button.MaterialButton;

import ir.norsabex.libs.calendar.LayoutIds;
import ir.norsabex.libs.calendar.ViewIds;

public final class ButtonBinding {
    public final MaterialButton button;
    private final LinearLayout rootView;

    /**
     * The frame argument is required by bind but is not kept in a field.
     */
    private ButtonBinding(LinearLayout root, MaterialButton button, FrameLayout frame) {
        this.rootView = root;
        this.button = button;
    }

    @NonNull
    public LinearLayout getRoot() {
        return this.rootView;
    }

    @NonNull
    public static ButtonBinding inflate(@NonNull LayoutInflater inflater) {
        // With a null parent, the inflater has no container to build layout params from, so the
        // root's XML layout attributes are not turned into params until the view is later added
        // somewhere.
        return inflateAttached(inflater, null, false);
    }

    @NonNull
    public static ButtonBinding inflateAttached(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean addToParent) {
        var view = inflater.inflate(LayoutIds.button, parent, false);
        // When addToParent is true, parent must be non-null, because addView is called on it
        // directly.
        if (addToParent) parent.addView(view);
        return bind(view);
    }

    @NonNull
    public static ButtonBinding bind(@NonNull View rootView) {
        // id always holds the last ID looked up, so the exception names exactly the view that was
        // missing; for example, if the button is found but the frame is not, the message names
        // buttonFrame.
        int id = ViewIds.button;
        @Nullable MaterialButton button = rootView.findViewById(id);
        if (button != null) {
            id = ViewIds.buttonFrame;
            @Nullable FrameLayout frameLayout = rootView.findViewById(id);
            if (frameLayout != null) {
                // The cast requires the bound root to be a LinearLayout; any other root type fails
                // with ClassCastException.
                return new ButtonBinding((LinearLayout) rootView, button, frameLayout);
            }
        }
        throw new NullPointerException("Missing required view with ID: "
        + rootView.getResources().getResourceName(id));
    }
}
