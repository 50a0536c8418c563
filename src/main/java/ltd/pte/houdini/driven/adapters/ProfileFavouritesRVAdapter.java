/*
 * Shows a list of favourite listings in a RecyclerView, with an optional progress-bar footer after
 * the last row, and removes a row when a broadcast for its listing leads to a successful refetch.
 * Each row's ViewHolder owns one BroadcastReceiver. At every bind it registers that receiver with
 * LocalBroadcastManager under an action equal to the listing ID text, and it unregisters the
 * receiver when the row leaves the window. On a matching broadcast the holder asks ListingHandler
 * for the listing. On status 1 it removes the item from the adapter's list, refreshes the adapter
 * and sends BROADCAST_FAVOURITE_CHANGED.
 */
package ltd.pte.houdini.driven.adapters;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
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

import ltd.pte.houdini.driven.R;
import ltd.pte.houdini.driven.activities.ListingDetailsActivity;
import ltd.pte.houdini.driven.custom.CropTransformation;
import ltd.pte.houdini.driven.handlers.CallbackHandler;
import ltd.pte.houdini.driven.handlers.ListingHandler;
import ltd.pte.houdini.driven.models.responses.ErrorResponse;
import ltd.pte.houdini.driven.models.responses.ListingResponse;
import ltd.pte.houdini.driven.models.view.ListingItem;

public class ProfileFavouritesRVAdapter extends DrivenRecyclerViewAdapter<RecyclerView.ViewHolder> {

    private static final String TAG = ProfileFavouritesRVAdapter.class.getSimpleName();
    /**
     * Action of the broadcast sent after a row is removed here. The intent carries the int extra
     * "favourite" set to 0.
     */
    public static final String BROADCAST_FAVOURITE_CHANGED = "3483208489481841285803492130";

    /**
     * View type codes. getItemViewType returns them and onCreateViewHolder branches on them;
     * positions past the list end and null entries both get the footer type.
     */
    private static final int ITEM_VIEW_TYPE_BASIC = 0;
    private static final int ITEM_VIEW_TYPE_FOOTER = 1;
    /**
     * Footer state set by refreshAdapter. When false the footer shows a spinning indeterminate
     * bar; when true the bar is GONE, although getItemCount may still count the footer slot.
     */
    private boolean value;
    private LayoutInflater inflater;
    /**
     * The same list object the caller passed in, not a copy. Holder receivers remove items from it
     * directly through mAdapter.
     */
    private ArrayList<ListingItem> favouritesDisplayItems;
    private Context context;

    public ProfileFavouritesRVAdapter(Context context, ArrayList<ListingItem> items) {
        this.favouritesDisplayItems = items;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        View view;
        // Row holders get a reference to this adapter so their receivers can later reach its list
        // and context.
        if (viewType == ITEM_VIEW_TYPE_BASIC) {
            view = inflater.inflate(R.layout.profile_favourites_row, parent, false);
            viewHolder = new ViewHolder(view, ProfileFavouritesRVAdapter.this);
        } else {
            view = inflater.inflate(R.layout.prograss_bar, parent, false);
            viewHolder = new ProgressViewHolder(view);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // Checks both the holder class and the item type at this position. The else branch treats
        // the holder as a ProgressViewHolder.
        if (holder instanceof ViewHolder && getItemViewType(position) == ITEM_VIEW_TYPE_BASIC) {
            ViewHolder itemHolder = (ViewHolder) holder;

            itemHolder.title_tv.setText(favouritesDisplayItems.get(position).getListingTitle());
            itemHolder.details_tv.setText(favouritesDisplayItems.get(position).getListingSummary(true));
            itemHolder.price_tv.setText(favouritesDisplayItems.get(position).getListingPrice());
            // Holders are recycled, so listingID is reassigned on every bind. The receiver
            // compares incoming actions against this current value.
            itemHolder.listingID = favouritesDisplayItems.get(position).getListingId();
            String imageURL = favouritesDisplayItems.get(position).getImageURL();

            // For a non-empty URL, Picasso loads the trimmed URL with the item's placeholder as
            // the error image too. It fits and centre-crops the image, then applies
            // CropTransformation with the item's shouldSgcmCrop() flag.
            if (!TextUtils.isEmpty(imageURL)) {
                Picasso.with(context).load(imageURL.trim())
                        .placeholder(favouritesDisplayItems.get(position).getImagePlaceHolderRes())
                        .error(favouritesDisplayItems.get(position).getImagePlaceHolderRes())
                        .fit().centerCrop().transform(new CropTransformation(favouritesDisplayItems.get(position).shouldSgcmCrop()))
                        .into(itemHolder.image_iv);
            } else {
                // Cancelling matters on a recycled holder: a load still pending from an earlier
                // item could otherwise replace the placeholder set here.
                Picasso.with(context).cancelRequest(itemHolder.image_iv);
                itemHolder.image_iv.setImageResource(R.drawable.image_placeholder);
            }

            itemHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent singleListingIntent = new Intent(context, ListingDetailsActivity.class);
                    // Reads the position at click time, not the bound position, because a receiver
                    // can remove items after binding. For example, a row bound at 3 is at 2 once
                    // item 0 is removed.
                    int clickedPosition = holder.getAdapterPosition();
                    // NO_POSITION means the row is no longer tied to an adapter slot, such as
                    // during removal, so the click is ignored.
                    if (clickedPosition == RecyclerView.NO_POSITION) return;
                    ListingItem clickedItem = favouritesDisplayItems.get(clickedPosition);
                    singleListingIntent.putExtra("intent_listing_id", clickedItem.getListingId());
                    singleListingIntent.putExtra("intent_listing_title", clickedItem.getListingTitle());
                    // FLAG_ACTIVITY_NEW_TASK lets startActivity succeed when context is not an
                    // Activity, such as an application context.
                    singleListingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(singleListingIntent);
                }
            });
            // Registers after the fields are set, so the filter matches the ID just bound to this
            // row.
            itemHolder.registerReceiver(favouritesDisplayItems.get(position).getListingId());
        } else {
            // Footer slot. Its look depends only on value; the item at this position is not read.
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
    public int getItemCount() {
        // A null list yields no rows at all, not even a footer.
        if (favouritesDisplayItems == null) return 0;
        // For example, 4 items with getIsLoading() true gives 5 rows, and position 4 becomes the
        // footer.
        return favouritesDisplayItems.size() + (getIsLoading() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // Positions at or beyond the list size can only be the loading slot counted by
        // getItemCount.
        if (position >= favouritesDisplayItems.size()) {
            return ITEM_VIEW_TYPE_FOOTER;
        } else {
            return (favouritesDisplayItems.get(position) != null) ? ITEM_VIEW_TYPE_BASIC : ITEM_VIEW_TYPE_FOOTER;
        }
    }

    /**
     * Replaces the list reference and footer flag together, then rebinds every visible row. Bound
     * rows therefore re-register their receivers for their new IDs.
     */
    public void refreshAdapter(boolean value, ArrayList<ListingItem> items) {
        this.value = value;
        this.favouritesDisplayItems = items;
        notifyDataSetChanged();
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        // Unregistering here stops scrolled-off rows from reacting to broadcasts. onBindViewHolder
        // registers the receiver again when the holder is reused.
        super.onViewDetachedFromWindow(holder);
        if (holder instanceof ViewHolder) {
            ViewHolder userViewHolder = (ViewHolder) holder;
            LocalBroadcastManager.getInstance(context).unregisterReceiver(userViewHolder.mMessageReceiver);
        }
    }

    /**
     * Holds one receiver for its whole life; only the action it is registered under changes from
     * bind to bind.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView image_iv;
        TextView title_tv, details_tv, price_tv;
        BroadcastReceiver mMessageReceiver;
        Long listingID;
        ProfileFavouritesRVAdapter mAdapter;

        ViewHolder(View itemView, final ProfileFavouritesRVAdapter adapter) {
            super(itemView);
            this.title_tv = (TextView) itemView.findViewById(R.id.profile_favourites_row_title_tv);
            this.details_tv = (TextView) itemView.findViewById(R.id.profile_favourites_row_details_tv);
            this.price_tv = (TextView) itemView.findViewById(R.id.profile_favourites_row_price_tv);
            this.image_iv = (ImageView) itemView.findViewById(R.id.profile_favourites_row_iv);
            this.mAdapter = adapter;
            mMessageReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // The action string is the listing ID in decimal. It is parsed back and
                    // compared with the current listingID, so a broadcast for an ID this holder no
                    // longer shows does nothing.
                    if (Long.parseLong(intent.getAction()) == listingID) {
                        // Refetches the listing named by the action, using TAG as the request tag.
                        // The outcome decides whether the row is removed.
                        ListingHandler.getInstance().getListing(Long.valueOf(intent.getAction()), TAG, new CallbackHandler<ListingResponse>() {
                            @Override
                            public void onSuccess(ListingResponse result, ErrorResponse error) {
                                // Only status 1 removes an item. The list is searched by listing
                                // ID rather than by holder position, since positions may have
                                // shifted.
                                if (result.getStatus() == 1) {
                                    for (int i = 0; i < mAdapter.favouritesDisplayItems.size(); i++) {
                                        if (mAdapter.favouritesDisplayItems.get(i).getListingId() == result.getListing().getId()) {
                                            // Removes the first match only. The break stops the
                                            // loop, so a duplicate entry for the same ID stays.
                                            mAdapter.favouritesDisplayItems.remove(i);
                                            mAdapter.notifyDataSetChanged();
                                            Intent intent = new Intent(BROADCAST_FAVOURITE_CHANGED);
                                            intent.putExtra("favourite", 0);
                                            LocalBroadcastManager.getInstance(mAdapter.context).sendBroadcast(intent);
                                            break;
                                        }
                                    }
                                } else {
                                    // Any other status is logged and the list is left as it is.
                                    Log.e(TAG, result.getMessage());
                                }
                            }

                            @Override
                            public void onFailure(ErrorResponse error) {
                                // A failed request is only logged; no row changes.
                                Log.e(TAG, error.getMessage());
                            }
                        });
                    }
                }
            };

            // A closed screen takes its rows off the window without onViewDetachedFromWindow, so
            // the row stops listening then too.
            itemView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    // LocalBroadcastManager.getInstance returns one instance per application, so
                    // the view's context reaches the same manager used for registration.
                    LocalBroadcastManager.getInstance(v.getContext()).unregisterReceiver(mMessageReceiver);
                }
            });
        }

        /**
         * The filter action is the ID in decimal text; ID 42 registers under "42". This matches
         * the parse in onReceive.
         */
        void registerReceiver(Long listingID) {
            LocalBroadcastManager.getInstance(itemView.getContext())
                    .registerReceiver((mMessageReceiver), new IntentFilter(String.valueOf(listingID)));
        }
    }

    /**
     * Footer holder. Its bar's visibility is set at bind time from value.
     */
    public static class ProgressViewHolder extends RecyclerView.ViewHolder {
        ProgressBar progressBar;

        ProgressViewHolder(View v) {
            super(v);
            progressBar = (ProgressBar) v.findViewById(R.id.progress_bar);
        }
    }
}
