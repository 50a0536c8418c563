/*
 * Builds the cells of a category grid from a fixed array of CategoryGridItem, one cell per array
 * entry, and reports taps to a callback as the tapped category's id. getView reuses a recycled
 * view when the grid passes one in, then rebinds its label, image and tag on every call, so a
 * recycled cell never keeps the previous category's content.
 */
package ltd.pte.houdini.driven.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import ltd.pte.houdini.driven.R;
import ltd.pte.houdini.driven.models.view.CategoryGridItem;

public class CategoryGridItemAdapter extends BaseAdapter {
    private Context context;
    private CategoryGridItemClickCallback callback;
    /**
     * Set once by the constructor and never replaced; its length is the cell count, and positions
     * index it directly, so entries must be non-null.
     */
    private final CategoryGridItem[] categories;

    public CategoryGridItemAdapter(Context context, CategoryGridItemClickCallback callback, CategoryGridItem[] categories) {
        this.context = context;
        this.categories = categories;
        this.callback = callback;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (convertView == null) {
            // A layout is inflated only when the grid offers no recycled view; inflating with a
            // null root means the item's own layout params are not applied against the parent.
            convertView = inflater.inflate(R.layout.custom_category_grid_item, null);
        }

        TextView tv = (TextView) convertView.findViewById(R.id.custom_category_grid_item_tv);
        tv.setText(categories[position].getCategoryName());

        ImageView iv = (ImageView) convertView.findViewById(R.id.custom_category_grid_item_iv);
        String imageURL = categories[position].getImageURL();

        if (!TextUtils.isEmpty(imageURL)) {
            // Each category supplies its own placeholder drawable, which is shown while loading
            // and also when the load fails.
            Picasso
                    .with(context)
                    .load(imageURL)
                    .placeholder(categories[position].getImagePlaceHolderRes())
                    .error(categories[position].getImagePlaceHolderRes())
                    .fit()
                    .centerCrop()
                    .into(iv);
        } else {
            // Cancelling first stops a Picasso load started for an earlier category on this reused
            // ImageView from finishing later and replacing the placeholder.
            Picasso.with(context).cancelRequest(iv);
            iv.setImageResource(R.drawable.image_placeholder);
        }

        // The id stored as the tag is read back in onClick and cast to String, so getCategoryId
        // must return a String. Reading the tag at click time means a recycled cell reports the
        // category it currently shows.
        convertView.setTag(categories[position].getCategoryId());
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onCategoryItemClicked((String) v.getTag());
                }
            }
        });
        return convertView;
    }

    @Override
    public int getCount() {
        return categories.length;
    }

    public interface CategoryGridItemClickCallback {
        void onCategoryItemClicked(String categoryId);
    }
}
