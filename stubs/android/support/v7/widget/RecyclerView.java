// Stand-in for the support library's RecyclerView, with its Adapter (plain name Adapter, obfuscated a_2),
// ViewHolder (plain name ViewHolder, obfuscated v) and LayoutManager: a platform ListView that shows the
// adapter's item views in a vertical list, binds them and rebinds them when the adapter notifies.
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.Map;
import java.util.WeakHashMap;

public class RecyclerView extends ListView {
    public static final int NO_POSITION = -1;
    private Rows rows;
    private View.OnTouchListener itemTouchListener;

    public RecyclerView(Context context) {
        super(context);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHasFixedSize(boolean hasFixedSize) {
    }

    /** Only vertical lists are shown, whatever the layout manager. */
    public void setLayoutManager(LayoutManager layout) {
    }

    public void setAdapter(a_2 adapter) {
        rows = adapter == null ? null : new Rows(adapter);
        setAdapter(rows);
    }

    /** The holder whose item view is the given child, or null. */
    public v getChildViewHolder(View child) {
        return rows == null ? null : rows.holders.get(child);
    }

    /** Lets an ItemTouchHelper see the touches before the list and its items. */
    public void addOnItemTouchListener(View.OnTouchListener listener) {
        itemTouchListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (itemTouchListener != null && itemTouchListener.onTouch(this, ev)) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    /** The list's rows: one holder per item view, made and bound by the adapter. */
    private static final class Rows extends BaseAdapter {
        private final a_2 adapter;
        private final Map<View, ViewHolder> holders = new WeakHashMap<>();

        Rows(a_2 adapter) {
            this.adapter = adapter;
            adapter.rows = this;
        }

        @Override
        public int getCount() {
            return adapter.getItemCount();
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
        @SuppressWarnings("unchecked")
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = convertView == null ? null : holders.get(convertView);
            if (holder == null) {
                holder = adapter.onCreateViewHolder(parent, 0);
                holders.put(holder.a, holder);
            }
            ((v) holder).position = position;
            adapter.onBindViewHolder(holder, position);
            return holder.a;
        }
    }

    /** Adapter (obfuscated name). */
    public abstract static class a_2<VH extends ViewHolder> {
        private Rows rows;

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public final void notifyDataSetChanged() {
            if (rows != null) {
                rows.notifyDataSetChanged();
            }
        }

        /** getItemCount */
        public final int a() {
            return getItemCount();
        }

        /** notifyDataSetChanged */
        public final void c() {
            notifyDataSetChanged();
        }

        /** notifyItemChanged */
        public final void c(int position) {
            notifyDataSetChanged();
        }

        /** notifyItemRemoved */
        public final void d(int position) {
            notifyDataSetChanged();
        }

        /** notifyItemRangeChanged */
        public final void a(int positionStart, int itemCount) {
            notifyDataSetChanged();
        }
    }

    /** Adapter (plain name). */
    public abstract static class Adapter<VH extends ViewHolder> extends a_2<VH> {
    }

    /** ViewHolder (obfuscated name). */
    public abstract static class v {
        /** itemView */
        public final View a;
        private int position = -1;

        public v(View itemView) {
            a = itemView;
        }

        /** getAdapterPosition */
        public final int d() {
            return position;
        }
    }

    /** ViewHolder (plain name). */
    public abstract static class ViewHolder extends v {
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    public abstract static class LayoutManager {
    }
}
