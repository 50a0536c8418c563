/*
 * Fills a grid of listing cells from a list of ListingItem objects and, while the inherited
 * loading flag is set, appends one footer row that shows a progress bar. Binding copies text
 * fields, loads the image with Picasso, sets the favourite heart by matching the item's favourites
 * against the logged-in user id, and registers the cell's local broadcast receiver under the
 * listing id. A successful heart tap broadcasts an intent named by that id, so each registered
 * cell for the listing refetches it and redraws. Clicks map adapter position minus onClickOffset
 * back to a list index.
 */
package ltd.pte.houdini.driven.adapters;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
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

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import ltd.pte.houdini.driven.MApplication;
import ltd.pte.houdini.driven.R;
import ltd.pte.houdini.driven.activities.ListingDetailsActivity;
import ltd.pte.houdini.driven.activities.SearchActivity;
import ltd.pte.houdini.driven.custom.CropTransformation;
import ltd.pte.houdini.driven.custom.ListingContactPopupDialogFragment;
import ltd.pte.houdini.driven.flavor.Constants;
import ltd.pte.houdini.driven.fragments.HomeDiscoverFragment;
import ltd.pte.houdini.driven.handlers.CallbackHandler;
import ltd.pte.houdini.driven.handlers.ListingHandler;
import ltd.pte.houdini.driven.misc.ProgressUtil;
import ltd.pte.houdini.driven.misc.Utility;
import ltd.pte.houdini.driven.models.pojo.ListingFavourite;
import ltd.pte.houdini.driven.models.responses.ErrorResponse;
import ltd.pte.houdini.driven.models.responses.IDResponse;
import ltd.pte.houdini.driven.models.responses.ListingResponse;
import ltd.pte.houdini.driven.models.view.ListingItem;

public class GridListingsRVAdapter extends DrivenRecyclerViewAdapter<RecyclerView.ViewHolder> {

    public static final String TAG = "GridListingsRVAdapter";

    public static final int ITEM_VIEW_TYPE_BASIC = 0;
    /**
     * Footer rows use this type both for the loading slot past the last listing and for null list
     * entries; see getItemViewType.
     */
    public static final int ITEM_VIEW_TYPE_FOOTER = 1;

    private Context context;
    private FragmentManager fragmentManager;
    /**
     * Only set by the first constructor; showContent uses it to find the HomeDiscoverFragment
     * progress container, so with the other constructors only a SearchActivity context is handled.
     */
    private Fragment fragment;
    private LayoutInflater inflater;

    /**
     * Read once at construction; the favourite calls send this token, so a login after the adapter
     * is built is not seen until a new adapter is made.
     */
    private String loginUserToken;
    private String loginUserId;
    private ArrayList<ListingItem> listings = new ArrayList<>();
    /**
     * Count of adapter positions that come before the first listing. Click handlers subtract it,
     * e.g. offset 1 and adapter position 3 give list index 2.
     */
    private int onClickOffset = 0;
    /**
     * Chooses where cell receivers are unregistered: on view detach for normal grids, on recycling
     * for similar-listing grids.
     */
    private boolean isSimilarListing = false;


    public GridListingsRVAdapter(Context context, Fragment fragment, ArrayList<ListingItem> listingItems, FragmentManager fm) {
        this.context = context;
        this.listings = listingItems;
        this.fragment = fragment;
        fragmentManager = fm;
        inflater = LayoutInflater.from(context);

        loginUserId = MApplication.getLoginUserId();
        loginUserToken = MApplication.getLoginUserJWT();
    }



    public GridListingsRVAdapter(Context context, ArrayList<ListingItem> listingItems, FragmentManager fm) {
        this.context = context;
        this.listings = listingItems;
        this.fragmentManager = fm;
        inflater = LayoutInflater.from(context);

        loginUserId = MApplication.getLoginUserId();
        loginUserToken = MApplication.getLoginUserJWT();
    }

    /**
     * The similar flag is unboxed on assignment, so passing null throws NullPointerException.
     */
    public GridListingsRVAdapter(Context context, ArrayList<ListingItem> listingItems, FragmentManager fm, Boolean similar) {
        this.context = context;
        this.listings = listingItems;
        this.fragmentManager = fm;
        this.isSimilarListing = similar;
        inflater = LayoutInflater.from(context);

        loginUserId = MApplication.getLoginUserId();
        loginUserToken = MApplication.getLoginUserJWT();
    }




    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        RecyclerView.ViewHolder holder;

        // Any view type other than BASIC gets the progress footer layout.
        if (viewType == ITEM_VIEW_TYPE_BASIC) {
            v = inflater.inflate(R.layout.listing_double_cell, parent, false);
            holder = new ViewHolder(v, this);
        } else {
            v = inflater.inflate(R.layout.prograss_bar, parent, false);
            holder = new ProgressViewHolder(v);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // A basic holder is filled only when the position also maps to a listing; everything else
        // is treated as the footer and cast to ProgressViewHolder.
        if ((holder instanceof ViewHolder) && (getItemViewType(position) == ITEM_VIEW_TYPE_BASIC)) {
            ListingItem item = listings.get(position);
            ViewHolder viewHolder = (ViewHolder) holder;
            // The id is stored first so the attach listener and the receiver test the listing this
            // holder now shows.
            viewHolder.listingID=item.getListingId();


            viewHolder.title_tv.setText(item.getListingTitle());
            viewHolder.details_tv.setText(item.getListingSummary(false));
            viewHolder.price_tv.setText(item.getListingPrice());


            if(item.getStatusLabel() != null) {
                viewHolder.status_tv.setVisibility(View.VISIBLE);
                viewHolder.status_tv.setText(item.getStatusLabel());
            } else {
                // INVISIBLE rather than GONE keeps the cell's layout the same size whether or not
                // a status label exists.
                viewHolder.status_tv.setVisibility(View.INVISIBLE);
            }

            if (item.isDealer()) {
                viewHolder.seller_tv.setText("Dealer");
            } else {
                viewHolder.seller_tv.setText("Private");
            }

            // The stored user id is a string parsed on every bind; a null or non-numeric value
            // leaves userID null, so no favourite can match and the heart stays empty.
            Long userID = null;
            try {
                if (loginUserId != null) {
                    userID = Long.parseLong(loginUserId);
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }

            // Holders are reused for other listings, so the heart and flag are reset to empty
            // before scanning; without this a recycled cell would keep the previous listing's
            // filled heart.
            viewHolder.isListingFavourited = false;
            Drawable drawable = context.getResources().getDrawable(R.drawable.ic_like);
            viewHolder.fav_btn.setImageDrawable(drawable);

            ListingFavourite[] favourites = item.getListingFavourites();
            if (favourites != null) {
                // The scan stops at the first favourite whose user id equals the logged-in user; a
                // null favourites array leaves the empty heart.
                for (ListingFavourite fav : favourites) {
                    if (userID != null) {
                        if (fav.getUserId().equals(userID)) {
                            drawable = context.getResources().getDrawable(R.drawable.ic_liked);
                            viewHolder.fav_btn.setImageDrawable(drawable);
                            viewHolder.isListingFavourited=true;
                            break;
                        }
                    }
                }
            }

            String imageURL = item.getImageURL();
            // Blank or missing URLs skip loading; otherwise the trimmed URL is fetched, with the
            // item's placeholder shown both while loading and on error.
            if (imageURL != null && !imageURL.trim().isEmpty()) {
                Picasso.with(context)
                       .load(imageURL.trim())
                       .placeholder(item.getImagePlaceHolderRes())
                       .error(item.getImagePlaceHolderRes())
                       .fit()
                       .centerCrop()
                       .transform(new CropTransformation(item.shouldSgcmCrop()))
                       .into(viewHolder.image_iv, new Callback() {
                            // Both outcomes call showContent, so the screen's content is revealed
                            // once an image has finished, whether it loaded or failed.
                            @Override
                            public void onSuccess() {
                                showContent();
                            }

                            @Override
                            public void onError() {
                                showContent();
                            }
                        });
            }

            try {
                // The posted-at string is read as UTC in the form yyyy-MM-dd HH:mm:ss and shown as
                // a relative time; a parse failure blanks the field so a reused cell does not keep
                // an older listing's time.
                Date date = Utility.parseDateString(item.getListingPostedAt(), "yyyy-MM-dd HH:mm:ss", TimeZone.getTimeZone("Etc/UTC"));
                ((ViewHolder) holder).time_tv.setText(Utility.getTimeAgo(date, context));
            } catch (ParseException exception) {
                exception.printStackTrace();
                viewHolder.time_tv.setText("");
            }
            // Registration comes last, after listingID is set, and moves the receiver to this
            // listing's id; see ViewHolder.registerReceiver.
            viewHolder.registerReceiver(item.getListingId());

        } else {

            // The footer's bar is shown and set indeterminate only while loading; otherwise it is
            // hidden with GONE.
            if (isLoading) {
                ProgressViewHolder progressViewHolder = (ProgressViewHolder) holder;
                progressViewHolder.progressBar.setVisibility(View.VISIBLE);
                progressViewHolder.progressBar.setIndeterminate(true);
            } else {
                ((ProgressViewHolder) holder).progressBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Only two hosts are handled: a SearchActivity context, or a HomeDiscoverFragment passed to
     * the first constructor; any other host leaves its progress state unchanged.
     */
    private void showContent() {
        if (context instanceof SearchActivity) {
            ProgressUtil.showContent(((SearchActivity) context).progressActivity);
        } else if (fragment instanceof HomeDiscoverFragment) {
            ProgressUtil.showContent(((HomeDiscoverFragment) fragment).progressActivity);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Example: with 10 listings and loading on, getItemCount is 11 and position 10 is the
        // footer; a null entry inside the list also renders as a footer.
        if (position >= listings.size()) {
            return ITEM_VIEW_TYPE_FOOTER;
        } else if (listings.get(position) != null) {
            return ITEM_VIEW_TYPE_BASIC;
        } else{
            return ITEM_VIEW_TYPE_FOOTER;
        }
    }

    @Override
    public int getItemCount() {
        if (listings == null) {
            return 0;
        }
        // One extra slot is added while loading to hold the progress footer.
        return listings.size() + (getIsLoading() ? 1 : 0);
    }

    /**
     * Replaces the list reference and redraws everything; the adapter keeps the caller's list
     * object itself, so later edits to it show up on the next bind.
     */
    public void refreshAdapter(boolean loading, ArrayList<ListingItem> listingItems) {
        this.isLoading = loading;
        this.listings = listingItems;
        notifyDataSetChanged();
    }

    public void refreshAdapter(boolean loading, ArrayList<ListingItem> listingItems, int index, int size) {
        this.isLoading = loading;
        this.listings = listingItems;
        // Only an insertion is reported, for positions index + 1 through index + size. With index
        // 9 and size 10, positions 10 to 19 are announced as new, so index must be the last
        // position that existed before the append.
        notifyItemRangeInserted(index + 1, size);
    }

    public void setOnClickOffset(int onClickOffset) {
        this.onClickOffset = onClickOffset;
    }

    /**
     * Cell holder for one listing. It keeps its adapter to reach the shared list, offset, token
     * and fragment manager, and owns one BroadcastReceiver that listens for favourite changes to
     * the listing it currently shows.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        TextView status_tv;
        TextView title_tv;
        TextView details_tv;
        ImageView image_iv;
        TextView price_tv;
        TextView time_tv;
        TextView seller_tv;
        ImageView fav_btn;
        ImageView contact_btn;
        ImageView share_btn;
        GridListingsRVAdapter mAdapter;
        /**
         * Mirrors the heart shown. The heart click picks favourite or unfavourite from it, and it
         * is set during bind and by the receiver, not by the click callbacks.
         */
        boolean isListingFavourited;
        Long listingID;
        BroadcastReceiver mMessageReceiver;
        ViewHolder(View view, GridListingsRVAdapter adapter) {
            super(view);
            status_tv=view.findViewById(R.id.listing_double_cell_status_tv);
            title_tv = view.findViewById(R.id.listing_double_cell_title_tv);
            details_tv = view.findViewById(R.id.listing_double_cell_details_tv);
            image_iv = view.findViewById(R.id.listing_double_cell_iv);
            price_tv = view.findViewById(R.id.listing_double_cell_price_tv);
            time_tv = view.findViewById(R.id.listing_double_cell_time_tv);
            seller_tv = view.findViewById(R.id.listing_double_cell_seller_tv);
            fav_btn = view.findViewById(R.id.listing_double_cell_favourite_iv);
            contact_btn = view.findViewById(R.id.listing_double_cell_contact_iv);
            share_btn = view.findViewById(R.id.listing_double_cell_share_iv);
            mAdapter = adapter;
            // The receiver compares the broadcast's action, a listing id string, with listingID.
            // On a match it refetches that listing, sets the heart from the favourite extra (a
            // missing extra counts as 0, the empty heart), then replaces the matching adapter
            // entry with a ListingItem built from the fresh response so later binds see current
            // favourites.
            mMessageReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    Log.i("received",intent.getAction()+" "+listingID);

                    if(Long.parseLong(intent.getAction()) == listingID) {
                        ListingHandler.getInstance().getListing(Long.valueOf(intent.getAction()), TAG, new CallbackHandler<ListingResponse>() {
                            @Override
                            public void onSuccess(ListingResponse response, ErrorResponse errorResponse) {
                                Drawable drawable;
                                if(intent.getIntExtra("favourite",0) == 1)
                                {
                                    drawable=context.getResources().getDrawable(R.drawable.ic_liked);
                                    fav_btn.setImageDrawable(drawable);
                                    isListingFavourited=true;

                                }else
                                {
                                    drawable=context.getResources().getDrawable(R.drawable.ic_like);
                                    fav_btn.setImageDrawable(drawable);
                                    isListingFavourited=false;
                                }
                                // The list is scanned for the response's id and only the first
                                // match is replaced; no change is notified, so other visible cells
                                // are not redrawn by this step.
                                for(int i=0;i<mAdapter.listings.size();i++)
                                {
                                    if(mAdapter.listings.get(i).getListingId().longValue()==response.getListing().getId())
                                    {
                                        mAdapter.listings.set(i,new ListingItem(response.getListing()));

                                        break;
                                    }
                                }
                            }

                            @Override
                            public void onFailure(ErrorResponse errorResponse) {
                                // A failed refetch only logs; the heart keeps its earlier state.
                                Log.e(TAG, errorResponse.getMessage());
                            }
                        });

                    }
                }
            };

            // The receiver follows the cell's window state, so a cell brought back from the view
            // cache listens again and a closed screen releases it.
            view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    if (listingID != null) {
                        registerReceiver(listingID);
                    }
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    LocalBroadcastManager.getInstance(v.getContext()).unregisterReceiver(mMessageReceiver);
                }
            });

            // The cell click opens the details screen for the listing at the offset-adjusted
            // index; the range check ignores clicks when the holder has no position
            // (getAdapterPosition returns -1) or points past the list. NEW_TASK lets the start
            // work from a non-Activity context.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(v.getContext(), ListingDetailsActivity.class);
                    int index = getAdapterPosition() - mAdapter.onClickOffset;
                    if (index >= 0 && index < mAdapter.listings.size()) {
                        ListingItem item = mAdapter.listings.get(index);
                        intent.putExtra("intent_listing_id", item.getListingId());
                        intent.putExtra("intent_listing_title", item.getListingTitle());
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        v.getContext().startActivity(intent);
                    }
                }
            });
            // Contact opens a popup dialog for the item through the adapter's fragment manager,
            // after the same index check.
            contact_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int index = getAdapterPosition() - mAdapter.onClickOffset;
                    if (index < 0 || index >= mAdapter.listings.size()) return;
                    ListingItem item = mAdapter.listings.get(index);
                    ListingContactPopupDialogFragment df = new ListingContactPopupDialogFragment();
                    df.setListingItem(item);
                    df.show(mAdapter.fragmentManager, "ListingContactPopupDialogFragment");
                }
            });
            // Share hands the item to MApplication.shareListing after the same index check.
            share_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int index = getAdapterPosition() - mAdapter.onClickOffset;
                    if (index < 0 || index >= mAdapter.listings.size()) return;
                    ListingItem item = mAdapter.listings.get(index);
                    MApplication.shareListing(item);
                }
            });
            fav_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    int index = getAdapterPosition() - mAdapter.onClickOffset;
                    if (index < 0 || index >= mAdapter.listings.size()) return;
                    final Long listingId = mAdapter.listings.get(index).getListingId();
                    // The action depends on isListingFavourited. On status 1 the callback
                    // broadcasts an intent named by the listing id with favourite set to 1 or 0,
                    // reaching each receiver registered for that id, this cell's included while
                    // registered; that receiver updates isListingFavourited. The callback itself
                    // only swaps the drawable.
                    if(!isListingFavourited) {
                        ListingHandler.getInstance()
                                      .favouriteListing(mAdapter.loginUserToken,
                                                        listingId,
                                                        TAG,
                                                        new CallbackHandler<IDResponse>() {
                                                            @Override
                                                            public void onSuccess(IDResponse response, ErrorResponse errorResponse) {
                                                                if (response.getStatus() == 1) {
                                                                    Intent intent = new Intent(String.valueOf(listingId));
                                                                    intent.putExtra("favourite", 1);
                                                                    LocalBroadcastManager.getInstance(v.getContext()).sendBroadcast(intent);

                                                                    Drawable heartFilled = MApplication.getAppContext().getResources()
                                                                                                       .getDrawable(R.drawable.ic_liked);
                                                                    fav_btn.setImageDrawable(heartFilled);
                                                                }
                                                            }

                                                            @Override
                                                            public void onFailure(ErrorResponse errorResponse) {
                                                                // Failures show a toast whose text is looked up by
                                                                // the HTTP status code.
                                                                Toast.makeText(MApplication.getAppContext(),
                                                                               Constants.TOAST_ERROR_MESSAGE.get(errorResponse.getHTTPStatusCode()),
                                                                               Toast.LENGTH_SHORT)
                                                                     .show();
                                                            }
                                                        });
                    } else{
                        ListingHandler.getInstance().unfavouriteListing(mAdapter.loginUserToken, listingId, TAG, new CallbackHandler<IDResponse>() {
                            @Override
                            public void onSuccess(IDResponse response, ErrorResponse errorResponse) {
                                if (response.getStatus() == 1) {

                                    Intent intent=new Intent(String.valueOf(listingId));
                                    intent.putExtra("favourite",0);
                                    LocalBroadcastManager.getInstance(v.getContext()).sendBroadcast(intent);

                                    Drawable heartEmpty = MApplication.getAppContext().getResources().getDrawable(R.drawable.ic_like);
                                    fav_btn.setImageDrawable(heartEmpty);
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
         * Unregistering first removes any filter for an earlier id, so a receiver listens for at
         * most one listing at a time, and calling it again for the same id does not add a second
         * registration.
         */
        public void registerReceiver(Long id){
            Log.i("register",id+" "+title_tv.getText());
            LocalBroadcastManager.getInstance(itemView.getContext()).unregisterReceiver(mMessageReceiver);
            LocalBroadcastManager.getInstance(itemView.getContext()).registerReceiver((mMessageReceiver),
                    new IntentFilter(String.valueOf(id))
            );
        }
    }

    /**
     * Footer holder that only exposes the progress bar toggled in onBindViewHolder.
     */
    public static class ProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;
        public ProgressViewHolder(View v) {
            super(v);
            progressBar = (ProgressBar) v.findViewById(R.id.progress_bar);
        }
    }
    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        // Normal grids unregister on detach. Similar-listing grids skip this here; each cell's own
        // window listener unregisters it.
        if(!isSimilarListing) {
            if(holder instanceof ViewHolder)
                LocalBroadcastManager.getInstance(context).unregisterReceiver(((ViewHolder)holder).mMessageReceiver);
        }
    }
    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        // Similar-listing grids release the receiver when the holder is recycled, in addition to
        // the cell's own detach listener.
        if(isSimilarListing && holder instanceof ViewHolder)
            LocalBroadcastManager.getInstance(context).unregisterReceiver(((ViewHolder)holder).mMessageReceiver);
    }
}
