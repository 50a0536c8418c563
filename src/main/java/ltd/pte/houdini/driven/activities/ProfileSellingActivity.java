/*
 * Shows the user's owned items on two swipeable pages, titled "Selling" and "Inactive", under a
 * custom toolbar whose back arrow leaves the screen. The tab strip and the pager stay in step both
 * ways. Selecting a tab moves the pager, and paging reports back to the tabs through a page change
 * listener. Both fragments are created once in onCreate and reused whenever onResume rebuilds the
 * pager adapter.
 */
package ltd.pte.houdini.driven.activities;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ltd.pte.houdini.driven.R;
import ltd.pte.houdini.driven.adapters.ViewPagerFragmentAdapter;
import ltd.pte.houdini.driven.custom.DrivenActivity;
import ltd.pte.houdini.driven.fragments.ProfileInactiveFragment;
import ltd.pte.houdini.driven.fragments.ProfileSellingFragment;

public class ProfileSellingActivity extends DrivenActivity {

    public static final String TAG = ProfileSellingActivity.class.getSimpleName();

    private TabLayout tabLayout;

    /**
     * Holds the listener that setupTablayout attached last, so a later call can detach it before
     * attaching a new one and the pager is never driven by two listeners.
     */
    private TabLayout.OnTabSelectedListener tabLayoutListener;

    private ViewPagerFragmentAdapter vpAdapter;
    private ViewPager viewPager;

    private ProfileSellingFragment profileSellingFragment;
    private ProfileInactiveFragment profileInactiveFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_profile_selling);

        tabLayout = (TabLayout) findViewById(R.id.activity_profile_selling_tablayout);
        viewPager = (ViewPager) findViewById(R.id.activity_profile_selling_vp);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView titleTv = (TextView) toolbar.findViewById(R.id.activity_sell_custom_toolbar_title_tv);
        TextView backButtonTv = (TextView) toolbar.findViewById(R.id.activity_sell_custom_toolbar_back_tv);
        ImageView backButtonIv = (ImageView) toolbar.findViewById(R.id.activity_sell_custom_toolbar_back_button);

        backButtonIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        titleTv.setText(R.string.owned_label);
        backButtonTv.setVisibility(View.GONE);

        profileSellingFragment = new ProfileSellingFragment();
        profileInactiveFragment = new ProfileInactiveFragment();

        List<String> tabs = new ArrayList<>();
        tabs.add("Selling");
        tabs.add("Inactive");
       // The tab order must match the order the fragments are added to the adapter below, because
       // a tab's position is used directly as the pager's page index.
       setupTablayout(tabs, new TabLayout.OnTabSelectedListener() {
           @Override
           public void onTabSelected(TabLayout.Tab tab) {
               viewPager.setCurrentItem(tab.getPosition());
           }

           @Override
           public void onTabUnselected(TabLayout.Tab tab) {

           }

           @Override
           public void onTabReselected(TabLayout.Tab tab) {

           }
       });

        // Makes swiping the pager select the matching tab, which together with the tab listener
        // above keeps tabs and pages in step both ways.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

        vpAdapter = new ViewPagerFragmentAdapter(getSupportFragmentManager());
        vpAdapter.addFrag(profileSellingFragment, "Selling");
        vpAdapter.addFrag(profileInactiveFragment, "Inactive");

        viewPager.setAdapter(vpAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // onResume also runs right after onCreate, so on first start the adapter is built a second
        // time. The current page is read before the adapter is replaced and set back afterward
        // without animation, so a user who left on "Inactive" (index 1) comes back to index 1.
        int currentItem = viewPager.getCurrentItem();
        vpAdapter = new ViewPagerFragmentAdapter(getSupportFragmentManager());
        vpAdapter.addFrag(profileSellingFragment, "Selling");
        vpAdapter.addFrag(profileInactiveFragment, "Inactive");

        viewPager.setAdapter(vpAdapter);
        viewPager.setCurrentItem(currentItem, false);
    }

    /*
    sets UP TABLAYOUT WITH HELP off LIST<STRING> AND LISTENER
     */
    public void setupTablayout(List<String> tabs, final TabLayout.OnTabSelectedListener listener) {
        // Does nothing when no tab layout was found. Otherwise it replaces every tab with one per
        // string, in list order, and swaps the selection listener. Passing a null listener only
        // detaches the old one.
        if (tabLayout != null) {
            tabLayout.setVisibility(View.VISIBLE);
            tabLayout.removeAllTabs();
            for (String tab: tabs
                    ) {
                tabLayout.addTab(tabLayout.newTab().setText(tab));
            }

            if (tabLayoutListener != null)
                tabLayout.removeOnTabSelectedListener(tabLayoutListener);

            tabLayoutListener = listener;

            if (tabLayoutListener != null)
                tabLayout.addOnTabSelectedListener(tabLayoutListener);

        }
    }

    /**
     * Rebuilds the tabs from the titles but leaves the selection listener as it is.
     */
    public void setTabLayoutTitle(List<String> titles) {
        tabLayout.removeAllTabs();
        for (String title: titles
                ) {
            tabLayout.addTab(tabLayout.newTab().setText(title));
        }
    }

    public void setTabLayoutTitle(String title, int position) {
        // Accepts only positions 0 and 1, the two pages built in onCreate. For example, position 2
        // returns without changing anything. An accepted index with no tab, such as after fewer
        // titles were set, is skipped by the null check below.
        if (position < 0 || position > 1)
            return;
        TabLayout.Tab tab = tabLayout.getTabAt(position);
        if (tab != null) {
            tab.setText(title);
        }
    }
}
