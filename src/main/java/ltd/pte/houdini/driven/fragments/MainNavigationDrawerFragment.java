/*
 * Builds the navigation drawer: a profile header plus a RecyclerView of items made from label,
 * icon and selected-icon resource arrays. setUser chooses the full set for a logged-in user or the
 * guest set when the user is null, rebuilds the adapter with the saved drawer listener, and clicks
 * a default row once the list is laid out. Selections reach the host through
 * FragmentDrawerListener by position. getData reads the static titles array and the two icon
 * arrays, so setUser must fill the icons before the adapter holds any items.
 */
package ltd.pte.houdini.driven.fragments;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ltd.pte.houdini.driven.R;
import ltd.pte.houdini.driven.adapters.MainNavigationDrawerAdapter;
import ltd.pte.houdini.driven.custom.DrivenFragment;
import ltd.pte.houdini.driven.models.pojo.User;
import ltd.pte.houdini.driven.models.view.NavDrawerItem;

public class MainNavigationDrawerFragment extends DrivenFragment {

    public static String TAG = "MainNavigationDrawerFragment";

    private MainNavigationDrawerAdapter adapter;
    private RecyclerView recyclerView;
    private FragmentDrawerListener drawerListener;
    /**
     * Static, so every instance shares the labels loaded last; the icon arrays start empty and
     * only setUser fills them.
     */
    private static String[]  titles    = new String[]{};
    private        int[]     icons_res     = new int[]{};
    private        int[]     icons_sel_res = new int[]{};

    private User user;

    private TextView profile_name;

    /**
     * Must run after onCreateView, since it hands the listener straight to the adapter built
     * there; the field is kept so setUser can pass it to each new adapter.
     */
    public void setDrawerListener(FragmentDrawerListener listener) {
        this.drawerListener = listener;
        adapter.setDrawerListener(listener);
    }

    /**
     * Pairs each title with the icons at the same index; an index missing from either icon array
     * throws inside the try, and that item is skipped. Example: before setUser both icon arrays
     * are empty, so every title is skipped and the list comes back empty.
     */
    public List<NavDrawerItem> getData() {
        List<NavDrawerItem> data = new ArrayList<>();

        for (int i = 0; i < titles.length; i++) {
            try {
                NavDrawerItem navItem = new NavDrawerItem();
                navItem.setTitle(titles[i]);
                navItem.setIcon(icons_res[i]);
                navItem.setSelectedIcon(icons_sel_res[i]);
                data.add(navItem);
            } catch (Exception e) {e.printStackTrace();}
        }

        return data;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Labels are loaded here, but with no icons yet getData still returns nothing until
        // setUser runs.
        titles = getActivity().getResources().getStringArray(R.array.nav_drawer_labels);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        recyclerView = layout.findViewById(R.id.fragment_navigation_drawer_body_rv);
        profile_name = layout.findViewById(R.id.fragment_navigation_drawer_profile_name_tv);
        ImageView profileImage = layout.findViewById(R.id.fragment_navigation_drawer_profile_iv);
        adapter = new MainNavigationDrawerAdapter(getActivity(), getData());

        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));


        // With no user set, a two-item list selects its second row and a six-item list its first,
        // by simulating a click on that row.
        if (user == null && adapter.getItemCount() == 2) {
            recyclerView.findViewHolderForAdapterPosition(1).itemView.performClick();
        } else if (user == null && adapter.getItemCount() == 6) {
            recyclerView.findViewHolderForAdapterPosition(0).itemView.performClick();
        }

        profileImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports position 1 for the profile image and sets the adapter's selected item to
                // -1, so no list row stays marked as selected.
                if (drawerListener != null) {
                    drawerListener.onDrawerItemSelected(v, 1);
                    adapter.setSelectedItem(-1);
                    adapter.notifyDataSetChanged();
                }
            }
        });

        return layout;
    }

    /**
     * Any exception thrown here, for example from getActivity() returning null while detached, is
     * printed and swallowed.
     */
    public void setUser(final User user) {
        try {
            this.user = user;

            // login success
            if(user != null) {
                titles = getActivity().getResources().getStringArray(R.array.nav_drawer_labels);
                TypedArray icons = getActivity().getResources().obtainTypedArray(R.array.nav_drawer_icons);


                int n = icons.length();
                icons_res = new int[n];

                for (int i = 0; i < n; i++) {
                    icons_res[i] = icons.getResourceId(i, 0);
                }

                // Each TypedArray is recycled once its resource ids are copied out, before the
                // next one is obtained.
                icons.recycle();

                icons = getActivity().getResources().obtainTypedArray(R.array.nav_drawer_icons_sel);

                n = icons.length();
                icons_sel_res = new int[n];

                for (int i = 0; i < n; i++) {
                    icons_sel_res[i] = icons.getResourceId(i, 0);
                }

                icons.recycle();

                // The new adapter replaces the old one, so the saved listener has to be set on it
                // again.
                adapter = new MainNavigationDrawerAdapter(getActivity(), getData());
                adapter.setDrawerListener(drawerListener);

                if (recyclerView != null) recyclerView.setAdapter(adapter);

                profile_name.setText(user.getUsername());
                // The click is posted so it runs after the new adapter's rows are laid out; for a
                // logged-in user it selects position 0.
                if (recyclerView != null)
                    recyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            recyclerView.findViewHolderForAdapterPosition(0).itemView.performClick();
                        }
                    });
                // Returns so that the guest set below does not overwrite the user's.
                return;
            }

            // adhoc login
            titles = getActivity().getResources().getStringArray(R.array.nav_drawer_labels_adhoc);
            TypedArray icons = getActivity().getResources().obtainTypedArray(R.array.nav_drawer_icons_adhoc);

            int n = icons.length();
            icons_res = new int[n];

            for (int i = 0; i < n; i++) {
                icons_res[i] = icons.getResourceId(i, 0);
            }

            icons.recycle();

            icons = getActivity().getResources().obtainTypedArray(R.array.nav_drawer_icons_adhoc_sel);

            n = icons.length();
            icons_sel_res = new int[n];

            for (int i = 0; i < n; i++) {
                icons_sel_res[i] = icons.getResourceId(i, 0);
            }

            icons.recycle();

            adapter = new MainNavigationDrawerAdapter(getActivity(), getData());
            adapter.setDrawerListener(drawerListener);

            if (recyclerView != null) recyclerView.setAdapter(adapter);

            // Guest mode shows a fixed name and, once the rows are laid out, selects position 1
            // instead of 0.
            profile_name.setText("Guest");

            if (recyclerView != null)
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        recyclerView.findViewHolderForAdapterPosition(1).itemView.performClick();
                    }
                });

        } catch (Exception e) {e.printStackTrace();}
    }

    public void setUp(int fragmentId, DrawerLayout drawerLayout) {
    }

    /**
     * Gets taps and long presses along with the child's position in the RecyclerView.
     */
    public static interface ClickListener {
        public void onClick(View view, int position);

        public void onLongClick(View view, int position);
    }

    public interface FragmentDrawerListener {
        public void onDrawerItemSelected(View view, int position);
    }


    /**
     * Turns raw touches on a RecyclerView into ClickListener calls: a single tap gives onClick and
     * a long press gives onLongClick, each for the child under the touch point.
     */
    static class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {

        private GestureDetector gestureDetector;
        private ClickListener clickListener;

        public RecyclerTouchListener(Context context, final RecyclerView recyclerView, final ClickListener clickListener) {
            this.clickListener = clickListener;
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    // Returning true makes the detector's onTouchEvent report the tap-up, which is
                    // what triggers onClick in onInterceptTouchEvent.
                    return true;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                    if (child != null && clickListener != null) {
                        clickListener.onLongClick(child, recyclerView.getChildPosition(child));
                    }
                }
            });
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {

            View child = rv.findChildViewUnder(e.getX(), e.getY());
            if (child != null && clickListener != null && gestureDetector.onTouchEvent(e)) {
                clickListener.onClick(child, rv.getChildPosition(child));
            }
            // Always false, so the RecyclerView and its rows still get every event and scrolling
            // keeps working.
            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

        }
    }
}
