/*
 * Supplies a ViewPager with one page per drawable resource ID, each page showing that drawable in
 * the inflated layout's ImageView. Positions index the list directly without wrapping, and the
 * count is fixed at the list size, so pages map one-to-one to entries.
 */
package ltd.pte.houdini.driven.adapters;

import android.content.Context;
import android.os.Parcelable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;

import ltd.pte.houdini.driven.R;

public class ViewPagerTutorialImageAdapter extends PagerAdapter {

    private Context context;
    private ArrayList<Integer> images = new ArrayList<>();
    private int count = 0;

    public ViewPagerTutorialImageAdapter(Context c, ArrayList<Integer> list) {
        images = list;
        count = images.size();
        context = c;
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
        // Expects the inflated page root to be a ConstraintLayout; any other root makes this cast
        // throw ClassCastException.
        return view == ((ConstraintLayout) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {

        final View view = ((LayoutInflater) container.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.custom_image_item, null);
        ((ViewPager) container).addView(view);

        ImageView imageView = view.findViewById(R.id.tutorial_img);

        // Used directly as the index, so a position at or past the list size would throw
        // IndexOutOfBoundsException; getCount keeps the pager within range.
        int iPosition = position;

        imageView.setImageResource(images.get(iPosition));

        return view;
    }

    @Override
    public Parcelable saveState() {
        return null;
    }
}
