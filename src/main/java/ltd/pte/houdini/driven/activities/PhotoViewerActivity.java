/*
 * Shows the image URLs passed in the launching intent as a swipeable full-screen pager that opens
 * at a given index and has an "n/total" counter. A page listener keeps the tracked index in step
 * with the selected page. Back or cancel returns that index to the caller as the activity result.
 */
package ltd.pte.houdini.driven.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import ltd.pte.houdini.driven.R;
import ltd.pte.houdini.driven.adapters.ViewPagerZoomableImageAdapter;
import ltd.pte.houdini.driven.custom.DrivenActivity;
import ltd.pte.houdini.driven.custom.InfiniteViewPager;

public class PhotoViewerActivity extends DrivenActivity {

    private InfiniteViewPager imageViewer;
    private ImageButton save_button, cancel_button;
    private TextView progressText;
    /**
     * Zero-based index of the page on screen; onBackPressed sends it back to the caller.
     */
    private int currentpage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_viewer);

        imageViewer = (InfiniteViewPager) findViewById(R.id.activity_listing_details_images_full_screen);
        cancel_button = (ImageButton) findViewById(R.id.cancel_button);
        progressText = (TextView) findViewById(R.id.progress_tv);
        save_button = (ImageButton) findViewById(R.id.save_button);

        Bundle bundle = getIntent().getExtras();
        ArrayList<String> images = bundle.getStringArrayList("intent_listing_images");
        // Uses the same key that onBackPressed writes, so the caller can reopen at the returned
        // index; falls back to 0 if absent.
        currentpage = bundle.getInt("intent_photo_viewer_current_image_index"
                , 0);
        // Defaults to true when the extra is missing; the adapter receives it as given.
        boolean should = bundle.getBoolean("itent_listing_should_sgcm_crop", true);
        final ViewPagerZoomableImageAdapter vp = new ViewPagerZoomableImageAdapter(this, images, should);
        imageViewer.setAdapter(vp);
        imageViewer.setCurrentItem(currentpage);

        cancel_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel goes through onBackPressed so the current index is still returned as the
                // result.
                onBackPressed();
            }
        });

        // The total is read once; the listener below reuses it.
        final int count = vp.getCount();
        // Java adds left to right, so with currentpage 0 and count 5 this is 0+1=1, then "1/5".
        progressText.setText(currentpage+1+"/"+count);

        imageViewer.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                progressText.setText(position+1+"/"+count);
                currentpage = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    // Hands the index of the image last shown back to the caller.
    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("intent_photo_viewer_current_image_index", currentpage);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Cancels any Picasso requests tagged with this activity once it is destroyed.
        Picasso.with(getApplicationContext()).cancelTag(this);
    }
}
