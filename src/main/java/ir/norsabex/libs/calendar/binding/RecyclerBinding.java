/*
 * Binds a layout whose root is itself a RecyclerView, so getRoot and recyclerView refer to the
 * same object. No child lookup is done; bind only null-checks and casts.
 */
package ir.norsabex.libs.calendar.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import ir.norsabex.libs.calendar.LayoutIds;

public final class RecyclerBinding {
    public final RecyclerView recyclerView;
    private final RecyclerView rootView;

    private RecyclerBinding(RecyclerView root, RecyclerView recyclerView) {
        this.rootView = root;
        this.recyclerView = recyclerView;
    }

    @NonNull
    public RecyclerView getRoot() {
        return this.rootView;
    }

    @NonNull
    public static RecyclerBinding inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent, boolean attachToParent) {
        // attachToRoot stays false so that the returned view is the RecyclerView and not the
        // parent.
        var view = inflater.inflate(LayoutIds.recycler, parent, false);
        if (attachToParent) parent.addView(view);
        return bind(view);
    }

    @NonNull
    public static RecyclerBinding bind(@NonNull View view) {
        // This explicit check covers callers that pass null despite the annotation, failing with a
        // message instead of later.
        if (view == null) {
            throw new NullPointerException("rootView");
        }
        // The cast throws ClassCastException if the root is not a RecyclerView.
        RecyclerView recyclerView = (RecyclerView) view;
        return new RecyclerBinding(recyclerView, recyclerView);
    }
}
