package ir.norsabex.lib.View.Grid;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A vertical list of grid rows for an AsymmetricRecyclerViewAdapter: each item takes columnSpan of
 * the requested columns and rowSpan rows of square cells. Taps and long taps on an item go to the
 * IViewAction set with setActionViewListener, with the item's index in the wrapped adapter.
 */
public class AsymmetricRecyclerView extends RecyclerView {

    /** Receives taps and long taps on the grid's items. */
    public interface IViewAction {
        void fireOnItemClick(int index, View v);

        boolean fireOnItemLongClick(int index, View v);
    }

    private int requestedColumnCount = 2;
    private IViewAction actionViewListener;

    public AsymmetricRecyclerView(@NonNull Context context) {
        this(context, null);
    }

    public AsymmetricRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(context));
    }

    public int getRequestedColumnCount() {
        return requestedColumnCount;
    }

    /** Lays the items out again over count columns (at least one). */
    public void setRequestedColumnCount(int count) {
        requestedColumnCount = Math.max(1, count);
        if (getAdapter() != null) {
            getAdapter().notifyDataSetChanged();
        }
    }

    public void setActionViewListener(IViewAction listener) {
        actionViewListener = listener;
    }

    void fireOnItemClick(int index, View v) {
        if (actionViewListener != null) {
            actionViewListener.fireOnItemClick(index, v);
        }
    }

    boolean fireOnItemLongClick(int index, View v) {
        return actionViewListener != null && actionViewListener.fireOnItemLongClick(index, v);
    }
}
