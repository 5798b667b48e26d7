package ir.norsabex.lib.View.MoreView;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import ir.norsabex.lib.View.MoreView.action.MoreClickListener;

/**
 * The Java half of MoreViewHolder. It is Java so that Kotlin holders can override bindData with
 * either List<Any> or List<Any?> payloads.
 */
public abstract class MoreViewHolderBase<T> extends RecyclerView.ViewHolder {

    /** Set by MoreAdapter from the RegisterItem this holder was built for. */
    MoreClickListener clickListener;

    public MoreViewHolderBase(@NonNull View itemView) {
        super(itemView);
    }

    /** Draws data; payloads are RecyclerView's partial-update payloads (empty for a full bind). */
    public abstract void bindData(T data, List<Object> payloads);

    /** Receives the adapter's config data (MoreAdapter.setConfigData) before each bindData. */
    public void onConfigData(Object data) {
    }

    /**
     * A tap on view reports onItemClick(view, position) to the listener of this holder's
     * RegisterItem; nothing happens without a listener or while the row has no position.
     */
    public void addOnClickListener(View view) {
        view.setOnClickListener(v -> {
            int position = getBindingAdapterPosition();
            if (clickListener != null && position != RecyclerView.NO_POSITION) {
                clickListener.onItemClick(v, position);
            }
        });
    }
}
