/*
 * Lists listings in a RecyclerView, with an optional progress-bar footer after the last row. Each
 * row shows an image, title, summary, price, the item's getListingDepre() text and a colour-coded
 * status badge. onBindViewHolder fills rows inside a try block, so a failure while binding one row
 * is printed and does not propagate. refreshAdapter swaps in a new list and footer state. Tapping
 * a row opens ListingOwnerDetailsActivity with the listing's ID and title.
 */
package ltd.pte.houdini.driven.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import ltd.pte.houdini.driven.R;
import ltd.pte.houdini.driven.activities.ListingOwnerDetailsActivity;
import ltd.pte.houdini.driven.misc.MSharedPreferences;
import ltd.pte.houdini.driven.models.view.ListingItem;

public class ProfileSellingRVAdapter extends DrivenRecyclerViewAdapter<RecyclerView.ViewHolder> {

    /**
     * Log tag used by the image and click debug lines below.
     */
    public static final String TAG = ProfileSellingRVAdapter.class.getSimpleName();
    /**
     * View type codes. getItemViewType returns them and onCreateViewHolder branches on them;
     * positions past the list end and null entries both get the footer type.
     */
    private static final int ITEM_VIEW_TYPE_BASIC = 0;
    private static final int ITEM_VIEW_TYPE_FOOTER = 1;

    /**
     * Footer state from refreshAdapter: false shows a spinning indeterminate bar, and true sets
     * the bar to GONE.
     */
    private boolean value;
    private LayoutInflater inflater;
    private Context context;
    /**
     * The constructor overwrites this empty default with the caller's list, and refreshAdapter
     * replaces it again later.
     */
    List<ListingItem> listings = new ArrayList<>();


    public ProfileSellingRVAdapter(Context context, List<ListingItem> items) {
        this.listings = items;
        this.context = context;
        inflater = LayoutInflater.from(this.context);
    }

    /**
     * Caches the six row views once per inflated row, so binding only sets their content.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView listingTitle, listingSummary, listingPrice, listingDepre, listingState;
        ImageView listingImage;

        ViewHolder(View itemView) {
            super(itemView);

            listingImage = (ImageView) itemView.findViewById(R.id.profile_selling_row_item_iv);
            listingTitle = (TextView) itemView.findViewById(R.id.profile_selling_row_item_title);
            listingSummary = (TextView) itemView.findViewById(R.id.profile_selling_row_item_summary);
            listingPrice = (TextView) itemView.findViewById(R.id.profile_selling_row_item_price);
            listingDepre = (TextView) itemView.findViewById(R.id.profile_selling_row_item_depre);
            listingState = (TextView) itemView.findViewById(R.id.profile_selling_row_item_listing_state_tv);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        View view;
        // Only the basic type inflates the listing row; every other type gets the progress-bar
        // layout.
        if (viewType == ITEM_VIEW_TYPE_BASIC) {
            view = inflater.inflate(R.layout.profile_selling_row, parent, false);
            viewHolder = new ViewHolder(view);
        } else {
            view = inflater.inflate(R.layout.prograss_bar, parent, false);
            viewHolder = new ProgressViewHolder(view);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // Any exception while binding a row is caught at the end of this block and printed. Views
        // already set before the failure keep their values.
        if (holder instanceof ViewHolder && getItemViewType(position) == ITEM_VIEW_TYPE_BASIC) {
            try {
                // An empty or null URL falls through to the placeholder branch. Otherwise the
                // trimmed URL is loaded, with the item's placeholder as the error image too.
                if (!TextUtils.isEmpty(listings.get(position).getImageURL())) {
                    Log.d(TAG, "getImageURL is " + listings.get(position).getImageURL());
                    Picasso.with(context).load(listings.get(position).getImageURL().trim())
                            .placeholder(listings.get(position).getImagePlaceHolderRes())
                            .error(listings.get(position).getImagePlaceHolderRes())
                            .fit().centerCrop().into(((ViewHolder) holder).listingImage);
                } else {
                    // Cancels any load still pending for this recycled ImageView before setting
                    // the placeholder, so an earlier item's image cannot arrive later.
                    Picasso.with(context).cancelRequest(((ViewHolder) holder).listingImage);
                    ((ViewHolder) holder).listingImage.setImageResource(R.drawable.image_placeholder);
                }
                ((ViewHolder) holder).listingTitle.setText(listings.get(position).getListingTitle());
                ((ViewHolder) holder).listingSummary.setText(listings.get(position).getListingSummary(false));
                ((ViewHolder) holder).listingPrice.setText(listings.get(position).getListingPrice());
                ((ViewHolder) holder).listingDepre.setText(listings.get(position).getListingDepre());

                // Maps the numeric state to badge text and colour. Unknown values show "Listing
                // Status" on a transparent background.
                int listing_state = listings.get(position).getListingState();

                switch (listing_state) {
                    // Deleted (100) and Expired (9) both use the grey background.
                    case 100:
                        ((ViewHolder) holder).listingState.setText("Deleted");
                        ((ViewHolder) holder).listingState.setBackgroundColor(context.getResources().getColor(R.color.grey));
                        break;
                    case 1:
                        ((ViewHolder) holder).listingState.setText("Incomplete");
                        ((ViewHolder) holder).listingState.setBackgroundColor(context.getResources().getColor(R.color.grey));
                        ((ViewHolder) holder).listingState.setText("Pending Admin Approval");
                        ((ViewHolder) holder).listingState.setBackgroundColor(context.getResources().getColor(R.color.mdtp_white));
                        break;
                    // States 2, 4 and 6 all show "Pending Admin Approval" on a white background.
                    case 2:
                        ((ViewHolder) holder).listingState.setText("Pending Admin Approval");
                        ((ViewHolder) holder).listingState.setBackgroundColor(context.getResources().getColor(R.color.mdtp_white));
                        break;
                    // Failure-type states, 3 here and 5 below, use the red background.
                    case 3:
                        ((ViewHolder) holder).listingState.setText("Payment Failure");
                        ((ViewHolder) holder).listingState.setBackgroundColor(context.getResources().getColor(R.color.red));
                        break;
                    case 4:
                        ((ViewHolder) holder).listingState.setText("Pending Admin Approval");
                        ((ViewHolder) holder).listingState.setBackgroundColor(context.getResources().getColor(R.color.mdtp_white));

                        break;
                    case 5:
                        ((ViewHolder) holder).listingState.setText("Update Needed");
                        ((ViewHolder) holder).listingState.setBackgroundColor(context.getResources().getColor(R.color.red));
                        break;
                    case 6:
                        ((ViewHolder) holder).listingState.setText("Pending Admin Approval");
                        ((ViewHolder) holder).listingState.setBackgroundColor(context.getResources().getColor(R.color.mdtp_white));
                        break;
                    // States 7 (Live) and 8 (Sold) share the accent colour.
                    case 7:
                        ((ViewHolder) holder).listingState.setText("Live");
                        ((ViewHolder) holder).listingState.setBackgroundColor(context.getResources().getColor(R.color.accent));
                        break;
                    case 8:
                        ((ViewHolder) holder).listingState.setText("Sold");
                        ((ViewHolder) holder).listingState.setBackgroundColor(context.getResources().getColor(R.color.accent));
                        break;
                    case 9:
                        ((ViewHolder) holder).listingState.setText("Expired");
                        ((ViewHolder) holder).listingState.setBackgroundColor(context.getResources().getColor(R.color.grey));
                        break;
                    default:
                        ((ViewHolder) holder).listingState.setText("Listing Status");
                        ((ViewHolder) holder).listingState.setBackgroundColor(Color.TRANSPARENT);
                        break;
                }

                ((ViewHolder) holder).itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Skips the click while the row has no adapter position, such as during
                        // removal. Each lookup below reads the position again at click time.
                        if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) return;
                        Intent singleListingIntent = new Intent(context, ListingOwnerDetailsActivity.class);
                        singleListingIntent.putExtra("intent_listing_id", listings.get(holder.getAdapterPosition()).getListingId());
                        singleListingIntent.putExtra("intent_listing_title", listings.get(holder.getAdapterPosition()).getListingTitle());
                        context.startActivity(singleListingIntent);

                        // Only logs the stored login user next to the listing's owner; the result
                        // does not change which screen was opened.
                        if (MSharedPreferences.getInstance(context).getString("spk_login_user") != null) {
                            Log.d(TAG, " currer User ID " + MSharedPreferences.getInstance(context).getString("spk_login_user") + " vs " + listings.get(((ViewHolder) holder).getAdapterPosition()).getListingOwner());
                        } else {
                            Log.d(TAG, " currer User ID is null vs " + listings.get(holder.getAdapterPosition()).getListingOwner());
                        }
                    }
                });
            } catch (Exception e) {
                // Printing the stack trace is the only handling, and the row stays as far as it
                // was bound.
                e.printStackTrace();
            }
        } else {
            // Footer slot. Its visibility comes only from value.
            if (!value) {
                ProgressViewHolder footerHolder = (ProgressViewHolder) holder;
                footerHolder.progressBar.setVisibility(View.VISIBLE);
                footerHolder.progressBar.setIndeterminate(true);
            } else {
                ProgressViewHolder footerHolder = (ProgressViewHolder) holder;
                footerHolder.progressBar.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Positions at or beyond the list size can only be the loading slot counted by
        // getItemCount.
        if (position >= listings.size()) {
            return ITEM_VIEW_TYPE_FOOTER;
        } else {
            return (listings.get(position) != null) ? ITEM_VIEW_TYPE_BASIC : ITEM_VIEW_TYPE_FOOTER;
        }
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows. Otherwise, for example, 3 items with getIsLoading() true
        // gives 4 rows, and position 3 is the footer.
        if (listings == null) return 0;
        return listings.size() + (getIsLoading() ? 1 : 0);

    }

    /**
     * Replaces the list reference and the footer flag, then rebinds all visible rows.
     */
    public void refreshAdapter(boolean value, List<ListingItem> items) {
        this.value = value;
        this.listings = items;
        notifyDataSetChanged();
    }

    public static class ProgressViewHolder extends RecyclerView.ViewHolder {
        ProgressBar progressBar;

        ProgressViewHolder(View v) {
            super(v);
            progressBar = (ProgressBar) v.findViewById(R.id.progress_bar);
            // Unlike the favourites footer, this footer's bar gets the activity_log_border
            // drawable as its background when the holder is created.
            progressBar.setBackground(ContextCompat.getDrawable(v.getContext(), R.drawable.activity_log_border));
        }
    }
}
