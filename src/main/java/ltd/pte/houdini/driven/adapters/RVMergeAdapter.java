/*
 * Joins single views and whole adapters into one RecyclerView list, in the order they are added.
 * Each part sits at an index in parts. A merged position is found by subtracting the row counts of
 * the parts before it, and a view type is encoded as part index times 1000 plus the part's own
 * type. onCreateViewHolder decodes that type back to the part. Any change in an added adapter
 * refreshes the whole merged list.
 */
package ltd.pte.houdini.driven.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * One list made of plain views (one row each) and other adapters' rows, in the order they are
 * added. A part's view types are offset so that no two parts share one.
 */
public class RVMergeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Part i owns view types i*1000 up to i*1000+999.
     */
    private static final int TYPES_PER_PART = 1000;
    private final List<Object> parts = new ArrayList<>();

    public void addView(View view) {
        parts.add(view);
        notifyDataSetChanged();
    }

    @SuppressWarnings("unchecked")
    public void addAdapter(RecyclerView.Adapter<? extends RecyclerView.ViewHolder> adapter) {
        parts.add(adapter);
        // The merged list changes with every change of the part.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                notifyDataSetChanged();
            }
        });
        notifyDataSetChanged();
    }

    /**
     * A plain view always takes exactly one row.
     */
    private static int count(Object part) {
        return part instanceof View ? 1 : ((RecyclerView.Adapter<?>) part).getItemCount();
    }

    @Override
    public int getItemCount() {
        int total = 0;
        for (Object part : parts) {
            total += count(part);
        }
        return total;
    }

    @Override
    @SuppressWarnings("unchecked")
    public int getItemViewType(int position) {
        // For example, with parts [view, adapter A of 3 rows], position 2 skips the view's one row
        // and becomes row 1 of A. If A gives type 2 there, the result is 1*1000+2 = 1002.
        for (int i = 0; i < parts.size(); i++) {
            Object part = parts.get(i);
            if (position < count(part)) {
                int type = part instanceof View ? 0 : ((RecyclerView.Adapter<?>) part).getItemViewType(position);
                return i * TYPES_PER_PART + type;
            }
            position -= count(part);
        }
        // Reached when position is at or past the merged item count.
        throw new IndexOutOfBoundsException();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 1002 / 1000 = 1 picks adapter A, and 1002 % 1000 = 2 restores A's own type.
        Object part = parts.get(viewType / TYPES_PER_PART);
        if (part instanceof View) {
            // The holder wraps the very view that was added, so the view is shown as it is, with
            // no inflating.
            return new RecyclerView.ViewHolder((View) part) {
            };
        }
        return ((RecyclerView.Adapter<?>) part).onCreateViewHolder(parent, viewType % TYPES_PER_PART);
    }

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        for (Object part : parts) {
            if (position < count(part)) {
                // A plain view has nothing to bind; an adapter is given its own local position.
                if (!(part instanceof View)) {
                    ((RecyclerView.Adapter) part).onBindViewHolder(holder, position);
                }
                return;
            }
            position -= count(part);
        }
    }
}
