/*
 * Hosts two child fragments, Discover and Recommended, in a ViewPager with a tab row, and keeps
 * the tabs and pages in sync in both directions. Selecting a tab moves the pager, and swiping a
 * page moves the tab selection through the library's page-change listener. Both child fragments
 * are created anew each time the view is built, and the getters return the current ones.
 */
package ltd.pte.houdini.driven.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import ltd.pte.houdini.driven.R;
import ltd.pte.houdini.driven.adapters.ViewPagerFragmentAdapter;
import ltd.pte.houdini.driven.custom.DrivenFragment;

public class MainHomeFragment extends DrivenFragment {

    public static final String TAG = MainHomeFragment.class.getSimpleName();
    private ViewPager mainVP;
    private HomeDiscoverFragment homeDiscoverFragment;
    private HomeRecommendedFragment homeRecommendedFragment;

    private TabLayout tabLayout;
    private TabLayout.OnTabSelectedListener tabLayoutListener;

    /**
     * Works only after onCreateView has set mainVP.
     */
    public void setViewPagerItem(int index) {
        mainVP.setCurrentItem(index);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main_home, container, false);

        homeDiscoverFragment = new HomeDiscoverFragment();
        homeRecommendedFragment = new HomeRecommendedFragment();

        mainVP = view.findViewById(R.id.fragment_main_home_vp);
        // The child fragment manager is used because the pages are nested inside this fragment.
        // The order of addFrag sets the page indices 0 and 1, which must match the tab title order
        // below.
        ViewPagerFragmentAdapter adapter = new ViewPagerFragmentAdapter(getChildFragmentManager());
        adapter.addFrag(homeDiscoverFragment, "Discover");
        adapter.addFrag(homeRecommendedFragment, "Recommended");
        mainVP.setAdapter(adapter);

        tabLayout = view.findViewById(R.id.activity_main_tablayout);
        List<String> tabTitles = new ArrayList<>();
        tabTitles.add("Discover");
        tabTitles.add("Recommended");
        setupTablayout(tabTitles, new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                mainVP.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // Keeps the tab selection following swipes, while the tab listener above handles the
        // opposite direction.
        mainVP.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

        return view;
    }

    /**
     * Replaces every tab with the given titles and swaps in the given listener, removing the
     * previous one so that only one stays registered. Does nothing before the view exists, while
     * tabLayout is null.
     */
    public void setupTablayout(List<String> tabTitles, TabLayout.OnTabSelectedListener tabSelectedListener) {
        if (tabLayout != null) {
            tabLayout.setVisibility(View.VISIBLE);

            //remove the old tabs
            tabLayout.removeAllTabs();

            for (String title : tabTitles) {
                tabLayout.addTab(tabLayout.newTab().setText(title));
            }

            if (tabLayoutListener != null) {
                tabLayout.removeOnTabSelectedListener(tabLayoutListener);
            }

            tabLayoutListener = tabSelectedListener;
            if (tabLayoutListener != null) {
                tabLayout.addOnTabSelectedListener(tabLayoutListener);
            }
        }
    }

    public TabLayout getTabLayout() {
        return this.tabLayout;
    }

    /**
     * Selecting the tab fires the tab listener, which moves the pager. getTabAt gives null for an
     * index outside the tabs.
     */
    public void goToTab(int tabIndex) {
        tabLayout.getTabAt(tabIndex).select();
    }

    public HomeDiscoverFragment getHomeDiscoverFragment() {
        return homeDiscoverFragment;
    }

    public HomeRecommendedFragment getHomeRecommendedFragment() { return homeRecommendedFragment; }
}
