/*
 * Feeds a ViewPager with pages that each show one image from a list of URL strings, loaded by
 * Picasso through a CropTransformation. A page position is reduced modulo the list size, so a
 * count larger than the list makes the pager cycle through the images. When the context is a
 * ListingDetailsActivity, load results on the callback paths drive its loading dialog and error
 * display, and tapping a non-blank page opens PhotoViewerActivity.
 */
package ltd.pte.houdini.driven.adapters;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.squareup.picasso.Callback;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import ltd.pte.houdini.driven.R;
import ltd.pte.houdini.driven.activities.ListingDetailsActivity;
import ltd.pte.houdini.driven.activities.PhotoViewerActivity;
import ltd.pte.houdini.driven.custom.CropTransformation;

public class ViewPagerImageAdapter extends PagerAdapter {

    private Context context;
    private ArrayList<String> images = new ArrayList<>();
    private int count = 0;
    private boolean loaded;
    private boolean shouldSgcmCrop;
    /**
     * When true, the cached copy of each image is dropped and the download bypasses both memory
     * and network caches.
     */
    private boolean invalidateCache = false;

    public ViewPagerImageAdapter(Context c, ArrayList<String> list) {
        images = list;
        count = images.size();
        context = c;
        loaded = false;
        shouldSgcmCrop = true;
    }

    /**
     * With two or more images the pager reports _count pages, e.g. 3 images and _count 300 give
     * 300 pages showing 0,1,2,0,…; with fewer, the count stays at the list size. The crop flag
     * keeps its default false here.
     */
    public ViewPagerImageAdapter(Context c, ArrayList<String> list, int _count) {
        images = list;
        if (images.size() > 1) {
            count = _count;
        } else {
            count = images.size();
        }
        context = c;
    }

    public ViewPagerImageAdapter(Context c, ArrayList<String> list, boolean shouldCrop) {
        images = list;
        count = images.size();
        context = c;
        loaded = false;
        shouldSgcmCrop = shouldCrop;
    }

    public ViewPagerImageAdapter(Context c, ArrayList<String> list, boolean shouldCrop, boolean invalidate) {
        images = list;
        count = images.size();
        context = c;
        shouldSgcmCrop = shouldCrop;
        invalidateCache = invalidate;
    }

    /**
     * E.g. position 7 over 3 images maps to 1; an empty list makes the modulo throw
     * ArithmeticException.
     */
    public int getActualPosition(int pos) {
        return pos % images.size();
    }

    public int getActualItemsSize() {
        return images.size();
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Expects the inflated page root to be a LinearLayout; any other root makes this cast
        // throw ClassCastException.
        return view == ((LinearLayout) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {

        // Inflated without a parent and added by hand; destroyItem later removes this same view.
        final View view = ((LayoutInflater) container.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.custom_pager_image_item, null);
        ((ViewPager) container).addView(view);

        final ImageView imageView = view.findViewById(R.id.custom_pager_image_item_iv);

        int iPosition = position % images.size();

        // A blank entry loads the placeholder itself, still with the callback so the loading
        // dialog gets dismissed.
        if (TextUtils.isEmpty(images.get(iPosition)))
            Picasso.with(context)
                    .load(R.drawable.image_placeholder)
                    .placeholder(R.drawable.image_placeholder)
                    .error(R.drawable.image_placeholder)
                    .fit()
                    .centerCrop()
                    .into(imageView, getCallback());
        else {
            // This path attaches no callback and centers the image inside the view instead of
            // cropping it to fill the view.
            if (invalidateCache) {
                Picasso
                        .with(context)
                        .invalidate(images.get(iPosition));
                Picasso
                        .with(context)
                        .load(images.get(iPosition))
                        .memoryPolicy(MemoryPolicy.NO_CACHE)
                        .networkPolicy(NetworkPolicy.NO_CACHE)
                        .placeholder(R.drawable.image_placeholder)
                        .error(R.drawable.image_placeholder)
                        .fit()
                        .centerInside()
                        .transform(new CropTransformation(shouldSgcmCrop))
                        .into(imageView);
            } else {
                Picasso.with(context)
                        .load(images.get(iPosition))
                        .placeholder(R.drawable.image_placeholder)
                        .error(R.drawable.image_placeholder)
                        .fit()
                        .centerCrop()
                        .transform(new CropTransformation(shouldSgcmCrop))
                        .into(imageView, getCallback());
            }

            // Tapping an image opens the full-screen photo viewer.
            if (context instanceof ListingDetailsActivity) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The viewer gets the whole list, the pager position and the crop flag;
                        // its result returns to ListingDetailsActivity with request code 9000.
                        Intent ii = new Intent(context, PhotoViewerActivity.class);
                        ii.putStringArrayListExtra("intent_listing_images", images);
                        ii.putExtra("intent_photo_viewer_current_image_index", position);
                        ii.putExtra("itent_listing_should_sgcm_crop", shouldSgcmCrop);

                        ((ListingDetailsActivity) context).startActivityForResult(ii, 9000);
                    }
                });
            }
        }
        return view;
    }

    @Override
    public Parcelable saveState() {
        return null;
    }

    @NonNull
    private Callback getCallback() {
        return new Callback() {
            @Override
            public void onSuccess() {
                if (context instanceof ListingDetailsActivity) {
                    ((ListingDetailsActivity) context).hideLoadingDialog();
                }
            }

            @Override
            public void onError() {
                // The dialog is hidden before the error is shown, so a failed load doesn't leave
                // it on screen.
                if (context instanceof ListingDetailsActivity) {
                    ((ListingDetailsActivity) context).hideLoadingDialog();
                    ((ListingDetailsActivity) context).showError();
                }
            }
        };
    }

    public ArrayList<String> getImages() {
        return images;
    }

    /**
     * Looping is judged from the old list; the count resets to the new size unless the adapter was
     * looping and the new list has two or more images. E.g. count 300 over 3 images stays 300 for
     * 5 images but becomes 1 for one image.
     */
    public void setImages(ArrayList<String> images) {
        boolean looping = count > this.images.size();
        this.images = images;
        if (!looping || images.size() <= 1) {
            count = images.size();
        }
    }

    public boolean shouldSgcmCrop() {
        return shouldSgcmCrop;
    }

    public void setShouldSgcmCrop(boolean shouldCrop) {
        this.shouldSgcmCrop = shouldCrop;
    }
}
