package com.mivorio.dev805384.app930949;

import android.content.Context;
import android.database.Cursor;
import android.support.v7.util.DiffUtil;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

/**
 * Shows one row per row of a cursor: buildItem turns the cursor row into a {@link ListItem} and
 * the binder shows it. A new cursor updates only the rows that computeDiff finds changed.
 */
public abstract class CursorRecyclerAdapter extends RecyclerView.Adapter<ItemViewHolder> {

    /**
     * Style values of the list: a colour and a style number.
     */
    public static final class Style {
        public int color;
        public int style;

        public void setColor(int color) {
            this.color = color;
        }
    }

    /** Whether getItemId gives each row's _id, so rows keep their identity across cursors. */
    protected boolean stableIds;
    protected final Style itemStyle = new Style();
    protected final Style displayOptions = new Style();
    protected int itemLayout = R.layout.entry_list_item;
    protected String imageStyle;

    private final EntryItemViewBinder binder;
    private Cursor cursor;

    public CursorRecyclerAdapter(EntryItemViewBinder binder, String imageStyle) {
        this.binder = binder;
        this.imageStyle = imageStyle;
    }

    public abstract ListItem buildItem(Context context, Cursor cursor, int position);

    /**
     * Compares the rows from oldPosition and newPosition onwards; changeCursor passes 0, 0, so
     * whole cursors are compared.
     */
    protected abstract DiffUtil.DiffResult computeDiff(Cursor oldCursor, Cursor newCursor, int oldPosition, int newPosition);

    /**
     * Returns the cursor moved to the position, or null when there is no cursor.
     */
    public Cursor getCursorAt(int position) {
        if (cursor != null) {
            // The adapter's single cursor is moved, so callers must read the row before another
            // position moves it.
            cursor.moveToPosition(position);
        }
        return cursor;
    }

    /**
     * Shows the new cursor's rows. The old cursor is not closed: its loader closes it.
     */
    public void changeCursor(Cursor newCursor) {
        Cursor oldCursor = cursor;
        cursor = newCursor;
        // Diffing reads both cursors, so a missing or closed one falls back to a full refresh.
        if (oldCursor != null && newCursor != null && !oldCursor.isClosed()) {
            // The new cursor is stored first, so rows rebound while the updates are dispatched
            // read the new rows.
            computeDiff(oldCursor, newCursor, 0, 0).dispatchUpdatesTo(this);
        } else {
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        return cursor == null ? 0 : cursor.getCount();
    }

    @Override
    public long getItemId(int position) {
        // Without stableIds, or without a cursor, rows have no ids.
        if (!stableIds || getCursorAt(position) == null) {
            return RecyclerView.NO_ID;
        }
        // Throws when the cursor has no _id column.
        return cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(itemLayout, parent, false));
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        Context context = holder.itemView.getContext();
        binder.bind(holder, buildItem(context, getCursorAt(position), position));
    }
}
