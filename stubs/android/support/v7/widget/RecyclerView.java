/*
 * Stand-in for the support library's RecyclerView, which no registry serves: a vertically
 * scrolling view group with one row per adapter item. Rows are created and bound at once when
 * the adapter is set or notifies a change (no recycling, no deferred layout).
 */
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps one ViewHolder per adapter item in a list that matches, index for index, the children of
 * an inner vertical LinearLayout; each notify call edits both at the given positions and then
 * renumbers every holder. Unlike the library class, which extends ViewGroup and positions rows
 * through a LayoutManager, this one extends ScrollView, needs no LayoutManager, and on setAdapter
 * or notifyDataSetChanged discards every row and creates and binds a new holder for each item.
 */
public class RecyclerView extends ScrollView {

    public static final long NO_ID = -1;

    private final LinearLayout rows;
    private final List<ViewHolder> holders = new ArrayList<ViewHolder>();
    private Adapter adapter;

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        rows = new LinearLayout(context);
        rows.setOrientation(LinearLayout.VERTICAL);
        addView(rows, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setAdapter(Adapter adapter) {
        if (this.adapter != null) {
            this.adapter.recyclerView = null;
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.recyclerView = this;
        }
        reset();
    }

    public Adapter getAdapter() {
        return adapter;
    }

    private void reset() {
        remove(0, holders.size());
        if (adapter != null) {
            insert(0, adapter.getItemCount());
        }
    }

    @SuppressWarnings("unchecked")
    private void insert(int start, int count) {
        for (int i = start; i < start + count; i++) {
            ViewHolder holder = adapter.onCreateViewHolder(rows, adapter.getItemViewType(i));
            holders.add(i, holder);
            rows.addView(holder.itemView, i);
        }
        renumber();
        change(start, count);
    }

    private void remove(int start, int count) {
        for (int i = 0; i < count; i++) {
            holders.remove(start).position = -1;
            rows.removeViewAt(start);
        }
        renumber();
    }

    @SuppressWarnings("unchecked")
    private void change(int start, int count) {
        for (int i = start; i < start + count; i++) {
            adapter.onBindViewHolder(holders.get(i), i);
        }
    }

    private void renumber() {
        for (int i = 0; i < holders.size(); i++) {
            holders.get(i).position = i;
        }
    }

    public abstract static class ViewHolder {
        public final View itemView;
        int position = -1;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }

        /** The holder's position in the adapter, or -1 once its row is removed. */
        public final int getAdapterPosition() {
            return position;
        }
    }

    public abstract static class Adapter<VH extends ViewHolder> {
        RecyclerView recyclerView;

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public int getItemViewType(int position) {
            return 0;
        }

        public long getItemId(int position) {
            return NO_ID;
        }

        public final void notifyDataSetChanged() {
            if (recyclerView != null) {
                recyclerView.reset();
            }
        }

        public final void notifyItemRangeInserted(int positionStart, int itemCount) {
            if (recyclerView != null) {
                recyclerView.insert(positionStart, itemCount);
            }
        }

        public final void notifyItemRangeRemoved(int positionStart, int itemCount) {
            if (recyclerView != null) {
                recyclerView.remove(positionStart, itemCount);
            }
        }

        public final void notifyItemRangeChanged(int positionStart, int itemCount) {
            if (recyclerView != null) {
                recyclerView.change(positionStart, itemCount);
            }
        }
    }
}
