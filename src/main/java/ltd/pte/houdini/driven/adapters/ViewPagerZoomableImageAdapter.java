/*
 * Backs a ViewPager of images loaded by Picasso from URL strings, each fitted inside its view
 * rather than cropped to fill it. A null list is replaced by an empty one, and a page position
 * wraps modulo the list size so a larger count cycles through the images. Pages carry no load
 * callbacks or click handling.
 */
package ltd.pte.houdini.driven.adapters;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import ltd.pte.houdini.driven.R;
import ltd.pte.houdini.driven.custom.CropTransformation;

public class ViewPagerZoomableImageAdapter extends PagerAdapter {

    private Context context;
    private ArrayList<String> images = new ArrayList<>();
    private int count = 0;
    private boolean shouldSgcmCrop;

    /**
     * With two or more images the pager shows _count pages; e.g. 4 images and _count 400 give 400
     * pages, where page 5 shows image 1. The crop flag stays at its default false.
     */
    public ViewPagerZoomableImageAdapter(Context c, ArrayList<String> list, int _count) {
        images = list;
        if (list == null) {
            images = new ArrayList<>();
        }
        if (images.size() > 1) {
            count = _count;
        } else {
            count = images.size();
        }
        context = c;
    }

    /**
     * Non-looping variant: one page per image, with the caller's flag passed to
     * CropTransformation.
     */
    public ViewPagerZoomableImageAdapter(Context c, ArrayList<String> list, boolean shouldCrop) {
        images = list;
        if (list == null) {
            images = new ArrayList<>();
        }
        count = images.size();
        context = c;
        shouldSgcmCrop = shouldCrop;
    }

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
        // Expects the inflated page root to be a RelativeLayout; any other root makes this cast
        // throw ClassCastException.
        return view == ((RelativeLayout) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        final View view = ((LayoutInflater) container.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.custom_zoom_image_item, null);
        container.addView(view);

        ImageView imageView = view.findViewById(R.id.image_item);

        // Needs a non-empty list; with an empty one the count is 0, so the pager requests no pages
        // and this modulo by zero isn't reached.
        int iPosition = position % images.size();

        // A blank URL falls back to the placeholder drawable and skips the transformation.
        if (TextUtils.isEmpty(images.get(iPosition)))
            Picasso.with(context)
                    .load(R.drawable.image_placeholder)
                    .placeholder(R.drawable.image_placeholder)
                    .error(R.drawable.image_placeholder)
                    .fit()
                    .centerInside()
                    .into(imageView);
        else
            Picasso.with(context)
                    .load(images.get(iPosition))
                    .placeholder(R.drawable.image_placeholder)
                    .error(R.drawable.image_placeholder)
                    .fit()
                    .centerInside()
                    .transform(new CropTransformation(shouldSgcmCrop))
                    .into(imageView);

        return view;
    }

    @Override
    public Parcelable saveState() {
        return null;
    }
}
