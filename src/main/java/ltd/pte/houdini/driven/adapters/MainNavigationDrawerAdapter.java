/*
 * Lists navigation drawer entries in a RecyclerView and highlights one of them. selectedItem holds
 * the highlighted index: that row gets its selected icon and the accent colour, and every other
 * row gets its normal icon and the light colour. A click notifies the FragmentDrawerListener if
 * one is set, then moves the highlight and rebinds rows. setSelectedItem changes the index without
 * rebinding.
 */
package ltd.pte.houdini.driven.adapters;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Collections;
import java.util.List;

import ltd.pte.houdini.driven.R;
import ltd.pte.houdini.driven.fragments.MainNavigationDrawerFragment;
import ltd.pte.houdini.driven.models.view.NavDrawerItem;

public class MainNavigationDrawerAdapter extends DrivenRecyclerViewAdapter<MainNavigationDrawerAdapter.MyViewHolder> {

    public static String TAG = "MainNavigationDrawerAdapter";
    /**
     * Starts as an immutable empty list, but the constructor always replaces it with the caller's
     * list, which delete modifies in place.
     */
    List<NavDrawerItem> data = Collections.emptyList();
    private int selectedItem = 0;
    private Context context;
    private MainNavigationDrawerFragment.FragmentDrawerListener drawerListener;
    private LayoutInflater inflater;

    public MainNavigationDrawerAdapter(Context context, List<NavDrawerItem> data) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.data = data;
    }

    /**
     * Removes the entry from the caller's list and animates only that row out; the list must
     * support removal.
     */
    public void delete(int position) {
        data.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * Only stores the index; rows already on screen keep their old look until they are rebound,
     * for example by notifyDataSetChanged.
     */
    public void setSelectedItem(int position) {
        selectedItem = position;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.custom_nav_drawer_row, parent, false);
        MyViewHolder holder = new MyViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        final NavDrawerItem current = data.get(position);

        holder.title.setText(current.getTitle());

        // Both branches set the icon and colour, so a recycled row never keeps the highlight from
        // its previous position.
        if (selectedItem == position) {
            holder.icon.setImageResource(current.getSelectedIcon());
            holder.title.setTextColor(ContextCompat.getColor(context, R.color.accent));
        } else {
            holder.icon.setImageResource(current.getIcon());
            holder.title.setTextColor(ContextCompat.getColor(context, R.color.font_light));
        }

        // The position is read from the holder at click time. The drawer listener is told about
        // the click before the highlight moves.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int clicked = holder.getAdapterPosition();
                // NO_POSITION means the row has been removed or the adapter is mid-update, so the
                // click is ignored.
                if (clicked == RecyclerView.NO_POSITION) return;

                if (drawerListener != null) {
                    Log.e(TAG, "drawer listernr not null");
                    drawerListener.onDrawerItemSelected(holder.itemView, clicked);
                } else Log.e(TAG, "drawer listernr is null");
                selectedItem = clicked;
                notifyItemChanged(clicked);
                notifyDataSetChanged();

            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public void setDrawerListener(MainNavigationDrawerFragment.FragmentDrawerListener listener) {
        this.drawerListener = listener;
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        ImageView icon;

        public MyViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.nav_drawer_row_title);
            icon = itemView.findViewById(R.id.nav_drawer_row_icon);
        }
    }
}
