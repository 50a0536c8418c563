/*
 * Shows a scrolling list of listings with an optional trailing loading row, and fills each listing
 * row with its image, title, summary, price, seller type, posting age and favourite state. The
 * adapter's list, fragment manager, login token and display flag are read directly by each row
 * holder's click handlers, which index the list by the holder's adapter position. Favouriting or
 * unfavouriting from a row sends a local broadcast whose action is the listing id. Each bound row
 * has a receiver registered under its own listing id; on a matching broadcast it refetches the
 * listing, updates its heart icon and replaces the matching entry in the shared list.
 * refreshAdapter swaps the list and the loading flag together and then redraws everything.
 */
package ltd.pte.houdini.driven.adapters;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import ltd.pte.houdini.driven.MApplication;
import ltd.pte.houdini.driven.R;
import ltd.pte.houdini.driven.activities.ListingDetailsActivity;
import ltd.pte.houdini.driven.activities.ListingOwnerDetailsActivity;
import ltd.pte.houdini.driven.custom.CropTransformation;
import ltd.pte.houdini.driven.custom.ListingContactPopupDialogFragment;
import ltd.pte.houdini.driven.flavor.Constants;
import ltd.pte.houdini.driven.handlers.CallbackHandler;
import ltd.pte.houdini.driven.handlers.ListingHandler;
import ltd.pte.houdini.driven.misc.Utility;
import ltd.pte.houdini.driven.models.pojo.ListingFavourite;
import ltd.pte.houdini.driven.models.responses.ErrorResponse;
import ltd.pte.houdini.driven.models.responses.IDResponse;
import ltd.pte.houdini.driven.models.responses.ListingResponse;
import ltd.pte.houdini.driven.models.view.ListingItem;

public class ListingsRVAdapter extends DrivenRecyclerViewAdapter<RecyclerView.ViewHolder> {

    /**
     * View type for a normal listing row, inflated from listing_single_cell.
     */
    public static final int ITEM_VIEW_TYPE_BASIC = 0x00;
    /**
     * View type for the loading row; onCreateViewHolder also gives the progress layout to any view
     * type other than the basic one.
     */
    public static final int ITEM_VIEW_TYPE_FOOTER = 0x01;
    public static final String TAG = ListingsRVAdapter.class.getSimpleName();
    /**
     * Shared with every ViewHolder through mAdapter and indexed by adapter position, so it must
     * stay in step with what the RecyclerView shows. Null entries are drawn as footer rows.
     */
    private List<ListingItem> listings = new ArrayList<>();
    private FragmentManager fragmentManager;
    private LayoutInflater inflater;
    private Context context;
    /**
     * When true, tapping a row opens ListingOwnerDetailsActivity instead of
     * ListingDetailsActivity.
     */
    private boolean shouldShowUniboard = false;
    /**
     * Read once in the constructor. The id is matched against each listing's favourites, and the
     * token is sent with favourite and unfavourite requests, so a later login change is not seen
     * by this adapter.
     */
    private String loginUserId, loginUserToken;

    /**
     * The given list is kept by reference, not copied, so later changes to it by the caller show
     * up here.
     */
    public ListingsRVAdapter(Context context, List<ListingItem> itemsList, final FragmentManager fragmentManager) {
        this.context = context;
        this.listings = itemsList;
        this.fragmentManager = fragmentManager;
        this.inflater = LayoutInflater.from(this.context);
        loginUserId = MApplication.getLoginUserId();
        loginUserToken = MApplication.getLoginUserJWT();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only ITEM_VIEW_TYPE_BASIC gets a listing cell; every other type falls through to the
        // progress bar layout.
        switch (viewType) {
            case ITEM_VIEW_TYPE_BASIC:
                View v = inflater.inflate(R.layout.listing_single_cell, parent, false);
                return new ListingsRVAdapter.ViewHolder(v, this);
            default:
                View view = inflater.inflate(R.layout.prograss_bar, parent, false);
                return new ProgressViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int pos) {

        // Both checks are needed. The type check routes null entries and the extra loading
        // position to the footer branch, and the instanceof check guards the ViewHolder casts
        // below.
        if (holder instanceof ViewHolder && getItemViewType(pos) == ITEM_VIEW_TYPE_BASIC) {
            try {
                final ListingItem listing = listings.get(pos);
                final String imageURL = listing.getImageURL();
                ((ViewHolder) holder).listingID = listing.getListingId();

                // The URL is trimmed before both the blank check and the load, so a URL made only
                // of spaces counts as missing.
                if (imageURL != null && !imageURL.trim().isEmpty()) {
                    Picasso.with(context)
                            .load(imageURL.trim())
                            .placeholder(listing.getImagePlaceHolderRes())
                            .error(listing.getImagePlaceHolderRes())
                            .fit()
                            .centerCrop()
                            .transform(new CropTransformation(listing.shouldSgcmCrop()))
                            .into(((ViewHolder) holder).image_iv);
                } else {
                    // Holders are recycled, so an earlier Picasso load for another listing could
                    // still finish into this ImageView. Cancelling it and clearing the drawable
                    // leaves the row blank instead of showing a wrong picture.
                    Picasso.with(context).cancelRequest(((ViewHolder) holder).image_iv);
                    ((ViewHolder) holder).image_iv.setImageDrawable(null);
                }

                ((ViewHolder) holder).title_tv.setText(listing.getListingTitle());
                ((ViewHolder) holder).details_tv.setText(listing.getListingSummary(false));
                ((ViewHolder) holder).price_tv.setText(listing.getListingPrice());

                // Any listing that is not a dealer listing is labelled "Private".
                boolean isDealer = listing.isDealer();

                if (isDealer) {
                    ((ViewHolder) holder).seller_tv.setText("Dealer");
                } else {
                    ((ViewHolder) holder).seller_tv.setText("Private");
                }
                // The posted time is parsed as UTC with the given pattern, then turned into
                // relative text for the time label.
                Date date = Utility.parseDateString(listing.getListingPostedAt(), "yyyy-MM-dd HH:mm:ss", TimeZone.getTimeZone("Etc/UTC"));
                ((ViewHolder) holder).time_tv.setText(Utility.getTimeAgo(date, context));


                // Stays null when no one is logged in or the stored id is not numeric. In that
                // case no row is ever shown as favourited.
                Long curerntLoginUserId = null;

                try {
                    if (loginUserId != null) curerntLoginUserId = Long.parseLong(loginUserId);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                ((ViewHolder) holder).isListingFavourited = false;
                // The icon and flag are reset first because a recycled holder may still show the
                // liked state of its previous listing.
                Drawable drawable = context.getResources().getDrawable(R.drawable.ic_like);
                ((ViewHolder) holder).fav_btn.setImageDrawable(drawable);
                // The loop below looks for the logged-in user's id among this listing's
                // favourites. The first match sets the liked icon and stops the search. If the
                // array is null or has no match, the row stays unliked.
                ListingFavourite[] listingFavourites = listing.getListingFavourites();

                if (listingFavourites != null) {
                    for (ListingFavourite listingFavourite : listingFavourites) {
                        if (curerntLoginUserId != null && listingFavourite.getUserId().equals(curerntLoginUserId)) {
                            drawable = context.getResources().getDrawable(R.drawable.ic_liked);
                            ((ViewHolder) holder).fav_btn.setImageDrawable(drawable);
                            ((ViewHolder) holder).isListingFavourited = true;
                            break;
                        }
                    }
                }

                ((ViewHolder) holder).registerReceiver(listing.getListingId());


            } catch (Exception e) {
                // Any exception while binding is only printed, so the row can be left partly
                // filled. The remaining rows still bind.
                e.printStackTrace();
            }

        } else {
            // Footer branch. isLoading is inherited from DrivenRecyclerViewAdapter and decides
            // whether the spinner shows or the row collapses to nothing.
            if (isLoading) {

                ((ProgressViewHolder) holder).progressBar.setVisibility(View.VISIBLE);
                ((ProgressViewHolder) holder).progressBar.setIndeterminate(true);

            } else {
                //hide the progress bar
                ((ProgressViewHolder) holder).progressBar.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemCount() {
        // One extra position is added for the loading row. For example, 10 listings while loading
        // gives 11 items, and position 10 becomes the footer. A null list gives 0.
        return listings == null ? 0 : listings.size() + (getIsLoading() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // Positions at or past the list end, such as the loading slot, and positions holding a
        // null entry both become footers. Everything else is a basic row.
        return position >= listings.size() ? ITEM_VIEW_TYPE_FOOTER
                : listings.get(position) != null ? ITEM_VIEW_TYPE_BASIC : ITEM_VIEW_TYPE_FOOTER;
    }

    /**
     * Sets the flag and the list before notifyDataSetChanged, so getItemCount and getItemViewType
     * see both new values during the redraw.
     */
    public void refreshAdapter(boolean isLoading, ArrayList<ListingItem> listings) {
        this.isLoading = isLoading;
        this.listings = listings;
        notifyDataSetChanged();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    /**
     * Holds only the spinner used by the footer row.
     */
    public static class ProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public ProgressViewHolder(View v) {
            super(v);
            // The progress_bar view is looked up once per holder rather than on every bind.
            progressBar = (ProgressBar) v.findViewById(R.id.progress_bar);
        }
    }

    /**
     * Row holder for one listing. Its click handlers and broadcast receiver are created once in
     * the constructor and reused across every listing the holder is bound to.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        /**
         * Set on each bind. The receiver compares incoming broadcast actions against it.
         */
        Long listingID;
        TextView title_tv;
        TextView details_tv;
        TextView price_tv;
        TextView seller_tv;
        TextView time_tv;
        ImageView image_iv;
        ImageView fav_btn;
        ImageView contact_btn;
        ImageView share_btn;
        ListingsRVAdapter mAdapter;
        /**
         * Decides whether a tap on the heart sends a favourite or an unfavourite request. It is
         * set on bind and updated by the receiver.
         */
        boolean isListingFavourited;
        /**
         * One receiver per holder. registerReceiver re-registers it each time the holder is bound
         * to a listing.
         */
        BroadcastReceiver mMessageReceiver;

        ViewHolder(View itemView, ListingsRVAdapter adapter) {
            super(itemView);

            title_tv = (TextView) itemView.findViewById(R.id.listing_single_cell_title_tv);
            details_tv = (TextView) itemView.findViewById(R.id.listing_single_cell_details_tv);
            image_iv = (ImageView) itemView.findViewById(R.id.listing_single_cell_iv);
            price_tv = (TextView) itemView.findViewById(R.id.listing_single_cell_price_tv);
            time_tv = (TextView) itemView.findViewById(R.id.listing_single_cell_time_tv);
            seller_tv = (TextView) itemView.findViewById(R.id.listing_single_cell_seller_tv);
            fav_btn = (ImageView) itemView.findViewById(R.id.listing_single_cell_like_iv);
            contact_btn = (ImageView) itemView.findViewById(R.id.listing_single_cell_contact_iv);
            share_btn = (ImageView) itemView.findViewById(R.id.listing_single_cell_share_iv);

            mAdapter = adapter;

            contact_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // NO_POSITION means the holder is no longer bound to an adapter item, for
                    // example during a removal animation. The click is ignored in that case, and
                    // it is also ignored for null entries.
                    final int pos = getAdapterPosition();
                    if (pos == RecyclerView.NO_POSITION) return;
                    ListingItem listingItem = mAdapter.listings.get(pos);
                    if (listingItem == null) return;
                    ListingContactPopupDialogFragment dialogFragment = new ListingContactPopupDialogFragment();
                    dialogFragment.setListingItem(listingItem);
                    // The dialog is shown with the adapter's FragmentManager, using a fixed tag.
                    dialogFragment.show(mAdapter.fragmentManager, "ListingContactPopupDialogFragment");
                }
            });

            share_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Shares the listing at this holder's current position through MApplication.
                    final int pos = getAdapterPosition();
                    ListingItem listingItem = mAdapter.listings.get(pos);
                    MApplication.shareListing(listingItem);


                }
            });

            // The broadcast action is the listing id; refresh the favourite state when it matches this row
            mMessageReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // The action string is the listing id, for example "42" for listing 42. Only a
                    // holder whose listingID is 42 reacts, even if several holders get the
                    // broadcast.
                    if (Long.parseLong(intent.getAction()) == listingID) {
                        // The listing is refetched so the shared list entry reflects server-side
                        // favourite data. The icon itself only follows the broadcast's "favourite"
                        // extra.
                        ListingHandler.getInstance().getListing(Long.valueOf(intent.getAction()), TAG, new CallbackHandler<ListingResponse>() {
                            @Override
                            public void onSuccess(ListingResponse response, ErrorResponse errorResponse) {
                                if (response.getStatus() == 1) {
                                    Drawable drawable;
                                    // A missing extra defaults to 0 and is treated as
                                    // unfavourited.
                                    if (intent.getIntExtra("favourite", 0) == 1) {
                                        drawable = context.getResources().getDrawable(R.drawable.ic_liked);
                                        fav_btn.setImageDrawable(drawable);
                                        isListingFavourited = true;
                                    } else {
                                        drawable = context.getResources().getDrawable(R.drawable.ic_like);
                                        fav_btn.setImageDrawable(drawable);
                                        isListingFavourited = false;
                                    }

                                    // Replaces the first entry with the same id with a fresh
                                    // ListingItem. When the row is rebound later, the favourite
                                    // scan in onBindViewHolder then works on up-to-date
                                    // favourites.
                                    for (int index = 0; index < mAdapter.listings.size(); index++) {
                                        if (mAdapter.listings.get(index).getListingId().longValue() == response.getListing().getId()) {
                                            ListingItem listing = new ListingItem(response.getListing());
                                            mAdapter.listings.set(index, listing);
                                            break;
                                        }
                                    }

                                } else {
                                    Log.e(TAG, response.getMessage());
                                }
                            }

                            @Override
                            public void onFailure(ErrorResponse errorResponse) {
                                Log.e(TAG, errorResponse.getMessage());
                            }
                        });
                    }
                }
            };

            // Opens the details screen for the tapped listing and passes its id and title as
            // extras. NEW_TASK is set because the view's context may not be an Activity.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final int pos = getAdapterPosition();
                    ListingItem listing = mAdapter.listings.get(pos);


                    // Chooses the owner details screen when the adapter flag is set.
                    if (mAdapter.shouldShowUniboard) {

                        Intent intent = new Intent(v.getContext(),
                                ListingOwnerDetailsActivity.class);
                        intent.putExtra("intent_listing_id", listing.getListingId());
                        intent.putExtra("intent_listing_title", listing.getListingTitle());
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);


                        v.getContext().startActivity(intent);
                    } else {
                        Intent intent = new Intent(v.getContext(), ListingDetailsActivity.class);
                        intent.putExtra("intent_listing_id", listing.getListingId());
                        intent.putExtra("intent_listing_title", listing.getListingTitle());
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        v.getContext().startActivity(intent);

                        // Debug log only; it compares the current login id with the listing owner
                        // and does not affect navigation.
                        String currentUser = MApplication.getLoginUserId();
                        Log.d(TAG, " currer User ID " + currentUser + " vs " + listing.getListingOwner());
                    }
                }
            });

            // The icon is not changed here. On success a broadcast is sent, and the receivers of
            // every bound holder showing this listing id update their icon and flag.
            fav_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final int pos = getAdapterPosition();
                    final Long listingId = mAdapter.listings.get(pos).getListingId();
                    if (!isListingFavourited) {
                        //favourite
                        ListingHandler.getInstance().favouriteListing(mAdapter.loginUserToken, listingId, TAG, new CallbackHandler<IDResponse>() {
                            @Override
                            public void onSuccess(IDResponse response, ErrorResponse errorResponse) {
                                if (response.getStatus() == 1) {
                                    Intent intent = new Intent(String.valueOf(listingId));
                                    intent.putExtra("favourite", 1);
                                    LocalBroadcastManager.getInstance(itemView.getContext()).sendBroadcast(intent);
                                }
                            }

                            @Override
                            public void onFailure(ErrorResponse errorResponse) {
                                // The toast text is looked up by HTTP status code in
                                // Constants.TOAST_ERROR_MESSAGE.
                                Toast.makeText(MApplication.getAppContext(), Constants.TOAST_ERROR_MESSAGE.get(errorResponse.getHTTPStatusCode()), Toast.LENGTH_SHORT).show();
                            }
                        });
                    } else {
                        //unfavourite
                        ListingHandler.getInstance().unfavouriteListing(mAdapter.loginUserToken, listingId, TAG, new CallbackHandler<IDResponse>() {
                            @Override
                            public void onSuccess(IDResponse response, ErrorResponse errorResponse) {
                                // A response with any status other than 1 is only logged. The
                                // heart keeps its current state.
                                if (response.getStatus() == 1) {
                                    Intent intent = new Intent(String.valueOf(listingId));
                                    intent.putExtra("favourite", 0);
                                    LocalBroadcastManager.getInstance(itemView.getContext()).sendBroadcast(intent);
                                } else {
                                    //Error while unfavourite
                                    Log.e(TAG, response.getMessage());
                                }
                            }

                            @Override
                            public void onFailure(ErrorResponse errorResponse) {
                                Toast.makeText(MApplication.getAppContext(), Constants.TOAST_ERROR_MESSAGE.get(errorResponse.getHTTPStatusCode()), Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
            });
        }

        /**
         * Unregistering first keeps each holder listening for a single listing id. Without this, a
         * recycled holder would also react to broadcasts for the listings it showed before.
         */
        public void registerReceiver(Long listingId) {
            LocalBroadcastManager.getInstance(itemView.getContext()).unregisterReceiver(mMessageReceiver);
            LocalBroadcastManager.getInstance(itemView.getContext()).registerReceiver(mMessageReceiver, new IntentFilter(String.valueOf(listingId)));
        }

    }
}
