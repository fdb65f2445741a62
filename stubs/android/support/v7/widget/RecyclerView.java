package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;

import java.util.HashMap;

/**
 * Stand-in for recyclerview-v7's RecyclerView, which no registry here serves: a framework GridView
 * that shows one view holder per item, created by the adapter when the grid has no row view to
 * reuse and bound each time the row is shown; the layout manager sets the number of columns.
 */
public class RecyclerView extends GridView {
    public static final int NO_POSITION = -1;

    public RecyclerView(Context context) {
        super(context);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The grid measures its rows itself, so a fixed size changes nothing here.
     */
    public void setHasFixedSize(boolean hasFixedSize) {
    }

    public void setLayoutManager(LayoutManager layout) {
        // A null layout manager throws here, unlike RecyclerView, which accepts null.
        setNumColumns(layout.columns);
    }

    public void setAdapter(Adapter<?> adapter) {
        adapter.onAttachedToRecyclerView(this);
        super.setAdapter(adapter.rows);
    }

    public abstract static class Adapter<VH extends ViewHolder> {
        /**
         * Row views the grid hands back for reuse, each with the holder made for it.
         */
        private final HashMap<View, VH> holders = new HashMap<View, VH>();

        private final BaseAdapter rows = new BaseAdapter() {
            @Override
            public int getCount() {
                return getItemCount();
            }

            @Override
            public Object getItem(int position) {
                return null;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                VH holder = holders.get(convertView);
                if (holder == null) {
                    // viewType is always 0 here; RecyclerView passes the value of getItemViewType.
                    holder = onCreateViewHolder(parent, 0);
                    holders.put(holder.itemView, holder);
                }
                holder.position = position;
                onBindViewHolder(holder, position);
                return holder.itemView;
            }
        };

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        }

        public final void notifyDataSetChanged() {
            rows.notifyDataSetChanged();
        }
    }

    public abstract static class ViewHolder {
        public final View itemView;
        int position = NO_POSITION;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }

        /**
         * The item this holder was last bound to, or NO_POSITION before its first bind.
         */
        public final int getAdapterPosition() {
            return position;
        }
    }

    public abstract static class LayoutManager {
        int columns = 1;
    }
}
