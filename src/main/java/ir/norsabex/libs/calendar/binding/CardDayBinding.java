/*
 * Binds a card layout holding three TextViews, exposing them and the CardView root. inflate
 * inflates without attaching, optionally adds the view to the parent, and passes it to bind. bind
 * looks up the three texts in order and stops at the first missing one.
 */
package ir.norsabex.libs.calendar.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import ir.norsabex.libs.calendar.LayoutIds;
import ir.norsabex.libs.calendar.ViewIds;

public final class CardDayBinding {
    public final TextView firstText;
    public final TextView secondText;
    public final TextView thirdText;
    private final CardView rootView;

    private CardDayBinding(CardView root, TextView firstText, TextView secondText, TextView thirdText) {
        this.rootView = root;
        this.firstText = firstText;
        this.secondText = secondText;
        this.thirdText = thirdText;
    }

    @NonNull
    public CardView getRoot() {
        return this.rootView;
    }

    @NonNull
    public static CardDayBinding inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent, boolean attachToParent) {
        // attachToRoot is kept false here because, with true, LayoutInflater returns the parent
        // rather than the inflated view, and bind needs the card itself.
        var view = inflater.inflate(LayoutIds.cardDay, parent, false);
        if (attachToParent) parent.addView(view);
        return bind(view);
    }

    @NonNull
    public static CardDayBinding bind(@NonNull View view) {
        // Each successful lookup advances id before the next one, so on failure the message
        // reports the first text view that could not be found, such as cardSecondText when only
        // the first exists.
        int id = ViewIds.cardFirstText;
        @Nullable TextView firstText = view.findViewById(id);
        if (firstText != null) {
            id = ViewIds.cardSecondText;
            @Nullable TextView secondText = view.findViewById(id);
            if (secondText != null) {
                id = ViewIds.cardThirdText;
                @Nullable TextView thirdText = view.findViewById(id);
                if (thirdText != null) {
                    // The bound view must itself be the CardView; the texts are searched beneath
                    // it.
                    return new CardDayBinding((CardView) view, firstText, secondText, thirdText);
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: "
        + view.getResources().getResourceName(id));
    }
}
