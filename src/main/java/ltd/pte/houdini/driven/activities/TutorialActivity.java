/*
 * Shows six tutorial images in an InfiniteViewPager with a row of dot indicators, one dot per
 * image. Tapping a dot moves the pager to that image. Each page change maps the pager position
 * back to an image index through the adapter and recolours the dots. A Tutorial "Completed"
 * analytics event is logged at the end of onCreate, when the screen is created rather than after
 * the last page is seen.
 */
package ltd.pte.houdini.driven.activities;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;

import ltd.pte.houdini.driven.R;
import ltd.pte.houdini.driven.adapters.ViewPagerTutorialImageAdapter;
import ltd.pte.houdini.driven.custom.DrivenActivity;
import ltd.pte.houdini.driven.custom.InfiniteViewPager;
import ltd.pte.houdini.driven.handlers.AnalyticsType;

public class TutorialActivity extends DrivenActivity {

    /**
     * Pager, adapter, dot row and close button are set once in onCreate and read later by the
     * listeners.
     */
    InfiniteViewPager tutorial_vp;
    ViewPagerTutorialImageAdapter viewPagerTutorialImageAdapter;
    LinearLayout imagesViewpagerIndicator_ll;
    ImageButton close_button;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial);

        close_button = (ImageButton) findViewById(R.id.activity_tutorial_close_button);
        close_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tutorial_vp = (InfiniteViewPager) findViewById(R.id.activity_tutorial_images_vp);
        imagesViewpagerIndicator_ll = (LinearLayout) findViewById(R.id.activity_tutorial_details_images_indicator_ll);

        // The order of this list sets both the page order and the index of each dot.
        ArrayList<Integer> tutorialImagesList = new ArrayList<Integer>() {{
            add(R.drawable.tutorial_img_1);
            add(R.drawable.tutorial_img_2);
            add(R.drawable.tutorial_img_3);
            add(R.drawable.tutorial_img_4);
            add(R.drawable.tutorial_img_5);
            add(R.drawable.tutorial_img_6);
        }};

        for (int i = 0; i < tutorialImagesList.size(); i++) {

            // Captures i so each dot's listener keeps its own image index.
            final int position = i;
            final ImageView icon = new ImageView(this);
            // Only the first dot starts selected; after that, the page listener controls the
            // selection.
            if (i == 0) {
                icon.setImageResource(R.drawable.custom_circular_indicator_selected);
            } else {
                icon.setImageResource(R.drawable.custom_circular_indicator_unselected);
            }
            icon.setScaleType(ImageView.ScaleType.FIT_CENTER);

            // getDimension returns pixels as a float; the int cast truncates any fractional part.
            final int iconSize = (int) getResources().getDimension(R.dimen.icon_s_dimen);
            final int padding = (int) getResources().getDimension(R.dimen.horizontal_seperator_s);
            LinearLayout.LayoutParams selectedParam = new LinearLayout.LayoutParams(iconSize, iconSize);
            icon.setPadding(padding, padding, padding, padding);
            icon.setLayoutParams(selectedParam);

            icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    // The dot's image index is passed straight to setCurrentItem with smooth
                    // scrolling.
                    TutorialActivity.this.tutorial_vp.setCurrentItem(position, true);
                }
            });

            imagesViewpagerIndicator_ll.addView(icon);
        }

        viewPagerTutorialImageAdapter = new ViewPagerTutorialImageAdapter(getApplicationContext(), tutorialImagesList);
        tutorial_vp.setAdapter(viewPagerTutorialImageAdapter);

        // VP Listeners
        tutorial_vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(final int position) {
                // Holds the adapter's monitor while converting the position and recolouring the
                // dots.
                synchronized(viewPagerTutorialImageAdapter) {
                    // getActualPosition turns the pager position into the image index that is
                    // compared with the dot indices.
                    final int myPosition = viewPagerTutorialImageAdapter.getActualPosition(position);
                    try {
                        if (imagesViewpagerIndicator_ll.getChildCount() > 0) {
                            // The dot whose index equals myPosition is selected and all others are
                            // unselected; if myPosition matches no index, every dot shows as
                            // unselected.
                            for (int i = 0; i < imagesViewpagerIndicator_ll.getChildCount(); i++) {
                                final ImageView currentImageIndicator = (ImageView) imagesViewpagerIndicator_ll.getChildAt(i);
                                if (i == myPosition) {
                                    currentImageIndicator.setImageResource(R.drawable.custom_circular_indicator_selected);
                                } else {
                                    currentImageIndicator.setImageResource(R.drawable.custom_circular_indicator_unselected);
                                }
                            }
                        }
                    } catch (final Exception e) {
                        // Any exception while recolouring, such as a child that is not an
                        // ImageView, is printed and not rethrown, so paging continues.
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(final int state) {
            }
        });

        //send event for analytics
        logEventForAnalytics(AnalyticsType.Tutorial, "Tutorial", "Completed", null, null);
    }
}
