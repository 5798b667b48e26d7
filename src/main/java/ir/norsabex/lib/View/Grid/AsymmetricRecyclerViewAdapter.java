/*
 * Turns a flat item list into grid rows and shows each row as one RecyclerView item. buildRows
 * packs the wrapped adapter's items into Row objects made of Cells, and the result is cached in
 * rows until the wrapped adapter reports a change or the grid's column count differs. getItemCount
 * and onBindViewHolder both rebuild that cache first when needed. Binding fills a RowView with the
 * wrapped adapter's holders, taken from a per-view-type pool that releaseItems refills whenever a
 * row is rebound or recycled. RowView then sizes and places each child from the Cell stored in its
 * layout params.
 */
package ir.norsabex.lib.View.Grid;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Lays the items of an AGVRecyclerViewAdapter out on an AsymmetricRecyclerView. Items are packed in
 * order into rows of the grid's column count: a row is as many cells high as its first item's
 * rowSpan, and later items go into its first free place (top to bottom, then from the start side)
 * until one no longer fits, which starts the next row. A cell is square (the grid's width divided by
 * the column count); an item fills columnSpan x rowSpan cells less its layout margins. Spans below 1
 * count as 1, a columnSpan wider than the grid as the full width. The item views are the wrapped
 * adapter's own holders, and changes the wrapped adapter notifies lay the grid out again.
 */
public class AsymmetricRecyclerViewAdapter<VH extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<AsymmetricRecyclerViewAdapter.RowHolder<VH>> {

    /**
     * Supplies the column count that ensureRows reads, and receives every item tap and long tap.
     */
    private final AsymmetricRecyclerView recyclerView;
    private final AGVRecyclerViewAdapter<VH> wrappedAdapter;
    /**
     * Wrapped holders not shown in any row, keyed by view type; rows take from it and give back to
     * it, so holders move between rows instead of being created on each bind.
     */
    private final SparseArray<ArrayDeque<VH>> spareHolders = new SparseArray<>();
    /**
     * Cached packing; rowsColumnCount of -1 and rowsStale of true make the first ensureRows build
     * it.
     */
    private List<Row> rows = Collections.emptyList();
    private int rowsColumnCount = -1;
    private boolean rowsStale = true;

    /** context is not used: the views take the grid's context. */
    public AsymmetricRecyclerViewAdapter(Context context, AsymmetricRecyclerView recyclerView,
                                         AGVRecyclerViewAdapter<VH> wrappedAdapter) {
        this.recyclerView = recyclerView;
        this.wrappedAdapter = wrappedAdapter;
        // Any change, however narrow its range, rebuilds every row, because one item's new span
        // can shift where each later item lands; positions in the wrapped adapter do not map onto
        // row positions.
        wrappedAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                relayout();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                relayout();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                relayout();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                relayout();
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                relayout();
            }
        });
    }

    private void relayout() {
        rowsStale = true;
        notifyDataSetChanged();
    }

    /**
     * A changed column count also rebuilds: setRequestedColumnCount only notifies, and it is the
     * mismatch with rowsColumnCount that triggers the repack here.
     */
    private void ensureRows() {
        int columns = recyclerView.getRequestedColumnCount();
        if (rowsStale || columns != rowsColumnCount) {
            rows = buildRows(wrappedAdapter, columns);
            rowsColumnCount = columns;
            rowsStale = false;
        }
    }

    @Override
    public int getItemCount() {
        // Counts rows, not wrapped items.
        ensureRows();
        return rows.size();
    }

    @NonNull
    @Override
    public RowHolder<VH> onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RowView row = new RowView(parent.getContext());
        row.setLayoutParams(new RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new RowHolder<>(row);
    }

    @Override
    public void onBindViewHolder(@NonNull RowHolder<VH> holder, int position) {
        ensureRows();
        // A rebound holder still holds the item views of the row it showed before; they go back to
        // the pool first, or the old children would stay beside the new ones.
        releaseItems(holder);
        Row row = rows.get(position);
        holder.row.columnCount = rowsColumnCount;
        holder.row.rowCount = row.rowCount;
        int itemCount = wrappedAdapter.getItemCount();
        for (Cell cell : row.cells) {
            // Cells built for items the wrapped adapter no longer has are skipped rather than
            // bound.
            if (cell.index >= itemCount) {
                continue;
            }
            int type = wrappedAdapter.getItemViewType(cell.index);
            ArrayDeque<VH> spare = spareHolders.get(type);
            // Reuses a pooled holder of the same view type, otherwise the wrapped adapter creates
            // one with the row as parent.
            VH item = spare != null && !spare.isEmpty()
                    ? spare.pop() : wrappedAdapter.createViewHolder(holder.row, type);
            wrappedAdapter.onBindViewHolder(item, cell.index);
            // Converts the item view's own params, keeping its margins when they are
            // MarginLayoutParams; the row needs its own params type to carry the cell.
            RowView.LayoutParams params = holder.row.generateLayoutParams(item.itemView.getLayoutParams());
            params.cell = cell;
            holder.row.addView(item.itemView, params);
            final int index = cell.index;
            // Listeners are set again on each bind, so the captured index matches the item now
            // shown.
            item.itemView.setOnClickListener(v -> recyclerView.fireOnItemClick(index, v));
            item.itemView.setOnLongClickListener(v -> recyclerView.fireOnItemLongClick(index, v));
            holder.items.add(item);
        }
    }

    @Override
    public void onViewRecycled(@NonNull RowHolder<VH> holder) {
        releaseItems(holder);
    }

    /** Takes the item views out of a row and keeps their holders for the next rows. */
    private void releaseItems(RowHolder<VH> holder) {
        for (VH item : holder.items) {
            // Keyed by the holder's view type so that a later bind pops a holder of the type it
            // asks for.
            ArrayDeque<VH> spare = spareHolders.get(item.getItemViewType());
            if (spare == null) {
                spare = new ArrayDeque<>();
                spareHolders.put(item.getItemViewType(), spare);
            }
            spare.push(item);
        }
        holder.items.clear();
        holder.row.removeAllViews();
    }

    /**
     * The first item of each row sets the row height and always fits, since its columnSpan is
     * capped at columns and the grid is still empty, so each pass of the outer loop advances
     * index. Example with 3 columns: A 2x2 takes rows 0-1, columns 0-1; B 1x1 goes to row 0,
     * column 2; C 1x1 to row 1, column 2; D finds no room and starts the next row. An empty
     * adapter gives no rows.
     */
    static List<Row> buildRows(AGVRecyclerViewAdapter<?> adapter, int columns) {
        List<Row> rows = new ArrayList<>();
        int count = adapter.getItemCount();
        int index = 0;
        while (index < count) {
            int rowCount = rowSpanOf(adapter.getItem(index));
            boolean[][] used = new boolean[rowCount][columns];
            List<Cell> cells = new ArrayList<>();
            while (index < count) {
                AsymmetricItem item = adapter.getItem(index);
                int columnSpan = Math.min(columns, item == null ? 1 : Math.max(1, item.getColumnSpan()));
                int rowSpan = rowSpanOf(item);
                // An item taller than the row ends it without a search; for example, a rowSpan 2
                // item after a one-row first item starts a new row two cells high.
                Cell cell = rowSpan > rowCount ? null : place(used, index, columnSpan, rowSpan);
                if (cell == null) {
                    break;
                }
                cells.add(cell);
                index++;
            }
            rows.add(new Row(rowCount, cells));
        }
        return rows;
    }

    /**
     * A null item or a rowSpan below 1 counts as one row.
     */
    private static int rowSpanOf(AsymmetricItem item) {
        return item == null ? 1 : Math.max(1, item.getRowSpan());
    }

    /** The first free place for a columnSpan x rowSpan block, marked as used; null if none. */
    private static Cell place(boolean[][] used, int index, int columnSpan, int rowSpan) {
        int columns = used[0].length;
        // Rows are tried before columns, so the topmost free spot wins and ties go to the lowest
        // column; columns count from the start side, which RowView mirrors for RTL.
        for (int row = 0; row + rowSpan <= used.length; row++) {
            for (int column = 0; column + columnSpan <= columns; column++) {
                if (isFree(used, row, column, columnSpan, rowSpan)) {
                    for (int r = row; r < row + rowSpan; r++) {
                        for (int c = column; c < column + columnSpan; c++) {
                            used[r][c] = true;
                        }
                    }
                    return new Cell(index, column, row, columnSpan, rowSpan);
                }
            }
        }
        return null;
    }

    private static boolean isFree(boolean[][] used, int row, int column, int columnSpan, int rowSpan) {
        for (int r = row; r < row + rowSpan; r++) {
            for (int c = column; c < column + columnSpan; c++) {
                if (used[r][c]) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * One item's place in its row: its index in the wrapped adapter, then its block in cell units,
     * with column 0 on the start side.
     */
    static final class Cell {
        final int index;
        final int column;
        final int row;
        final int columnSpan;
        final int rowSpan;

        Cell(int index, int column, int row, int columnSpan, int rowSpan) {
            this.index = index;
            this.column = column;
            this.row = row;
            this.columnSpan = columnSpan;
            this.rowSpan = rowSpan;
        }
    }

    /**
     * A packed row: its height in cells and its cells in item order.
     */
    static final class Row {
        final int rowCount;
        final List<Cell> cells;

        Row(int rowCount, List<Cell> cells) {
            this.rowCount = rowCount;
            this.cells = cells;
        }
    }

    /**
     * The RecyclerView holder of one RowView; items lists the wrapped holders currently added to
     * that row, and releaseItems empties it.
     */
    public static final class RowHolder<VH extends RecyclerView.ViewHolder> extends RecyclerView.ViewHolder {
        final RowView row;
        final List<VH> items = new ArrayList<>();

        RowHolder(RowView row) {
            super(row);
            this.row = row;
        }
    }

    /** One grid row: places each child on its cells, mirrored in an RTL layout direction. */
    static final class RowView extends ViewGroup {
        int columnCount = 1;
        int rowCount = 1;

        RowView(Context context) {
            super(context);
        }

        private float cellSize() {
            return (float) getMeasuredWidth() / columnCount;
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            float cell = (float) width / columnCount;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                LayoutParams params = (LayoutParams) child.getLayoutParams();
                // Every child must carry a cell before it is measured; onBindViewHolder sets it
                // before addView.
                Cell c = params.cell;
                // Each edge is rounded on its own and the size is their difference, so
                // neighbouring cells share edges with no gap or overlap. With a width of 1000 and
                // 3 columns (cell 333.33) the columns get 333, 334 and 333 pixels, which add up to
                // 1000. Margins larger than the block give a size of 0.
                int w = Math.round((c.column + c.columnSpan) * cell) - Math.round(c.column * cell)
                        - params.leftMargin - params.rightMargin;
                int h = Math.round((c.row + c.rowSpan) * cell) - Math.round(c.row * cell)
                        - params.topMargin - params.bottomMargin;
                child.measure(MeasureSpec.makeMeasureSpec(Math.max(0, w), MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(Math.max(0, h), MeasureSpec.EXACTLY));
            }
            // Height is the row count times the cell, rounded like the children's bottom edges.
            setMeasuredDimension(width, Math.round(rowCount * cell));
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            float cell = cellSize();
            boolean rtl = getLayoutDirection() == LAYOUT_DIRECTION_RTL;
            int width = getMeasuredWidth();
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                LayoutParams params = (LayoutParams) child.getLayoutParams();
                Cell c = params.cell;
                // In RTL the block's end edge is measured from the right, so column 0 sits at the
                // right edge; the left and top margins then shift the child the same way in both
                // directions.
                int left = rtl ? width - Math.round((c.column + c.columnSpan) * cell)
                        : Math.round(c.column * cell);
                int top = Math.round(c.row * cell);
                left += params.leftMargin;
                top += params.topMargin;
                child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            }
        }

        @Override
        protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
            return p instanceof LayoutParams;
        }

        @Override
        protected LayoutParams generateDefaultLayoutParams() {
            return new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }

        @Override
        public LayoutParams generateLayoutParams(AttributeSet attrs) {
            return new LayoutParams(getContext(), attrs);
        }

        @Override
        protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
            // A view without params gets MATCH_PARENT defaults and no margins.
            if (p == null) {
                return generateDefaultLayoutParams();
            }
            return p instanceof MarginLayoutParams
                    ? new LayoutParams((MarginLayoutParams) p) : new LayoutParams(p);
        }

        static final class LayoutParams extends MarginLayoutParams {
            Cell cell;

            LayoutParams(Context context, AttributeSet attrs) {
                super(context, attrs);
            }

            LayoutParams(int width, int height) {
                super(width, height);
            }

            LayoutParams(MarginLayoutParams source) {
                super(source);
            }

            LayoutParams(ViewGroup.LayoutParams source) {
                super(source);
            }
        }
    }
}
