/*
 * Shows one user's public profile: the user id arrives as an intent extra, a ListingsViewFragment
 * is embedded to show that user's listings, and three requests fill the header with profile images
 * and name, member-since month, likes received and cars sold. Each request reports through a
 * CallbackHandler whose onSuccess or onFailure writes to the views found in onCreate, so those
 * views must be bound before the requests are made. A separate listings callback turns one page of
 * a ListingsResponse into ListingItem rows, dropping repeated ids and formatting price and
 * depreciation. Leaving the screen always returns RESULT_OK with a status extra.
 */
package ltd.pte.houdini.driven.activities;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;

import ltd.pte.houdini.driven.MApplication;
import ltd.pte.houdini.driven.R;
import ltd.pte.houdini.driven.adapters.ListingsRVAdapter;
import ltd.pte.houdini.driven.custom.DrivenActivity;
import ltd.pte.houdini.driven.flavor.Constants;
import ltd.pte.houdini.driven.fragments.ListingsViewFragment;
import ltd.pte.houdini.driven.handlers.AnalyticsHandler;
import ltd.pte.houdini.driven.handlers.CallbackHandler;
import ltd.pte.houdini.driven.handlers.UserHandler;
import ltd.pte.houdini.driven.misc.MSharedPreferences;
import ltd.pte.houdini.driven.misc.Utility;
import ltd.pte.houdini.driven.models.pojo.ImageRef;
import ltd.pte.houdini.driven.models.pojo.Listing;
import ltd.pte.houdini.driven.models.pojo.ListingField;
import ltd.pte.houdini.driven.models.pojo.Profile;
import ltd.pte.houdini.driven.models.pojo.User;
import ltd.pte.houdini.driven.models.responses.ErrorResponse;
import ltd.pte.houdini.driven.models.responses.GenericCountResponse;
import ltd.pte.houdini.driven.models.responses.ListingsResponse;
import ltd.pte.houdini.driven.models.responses.UserResponse;
import ltd.pte.houdini.driven.models.view.ListingItem;

public class UserProfileActivity extends DrivenActivity {

    private static final int PAGE_SIZE = 10;

    /**
     * Used as the log tag and also passed as the tag argument of every handler request made here.
     */
    public static final String TAG = "UserProfileActivity";

    private TextView memberSinceTextView;
    private TextView carsSoldTextView;
    private TextView likesReceivedTextView;
    private ListingsViewFragment listingsViewFragment;

    private RecyclerView listingsRV;
    private ArrayList<ListingItem> listingsDisplayItems;
    /**
     * Holds the ids already turned into rows; it is rebuilt empty at the start of every successful
     * response, so a repeated id is skipped only within one page, not across pages.
     */
    private HashSet<Long> listingIDset;

    /**
     * Cleared on both success and failure, so a failed request never leaves it set.
     */
    private boolean isLoading;
    private int firstVisibleItem;

    private ImageView backgroundImageView;
    private ImageView profileImageView;
    private LinearLayoutManager recycleViewLayoutManager;
    private ListingsRVAdapter rvAdapter;
    private Dialog loadingDialg;

    private Long userId;
    private User user;

    //Pagination stuff
    private int currentPage = 1;
    /**
     * Stays -1 until a successful listings response computes the real page count.
     */
    private int totalPage = -1;

    private int currentTotal = 0;
    private int lastVisibleItem = 0;
    private int visibleItemCount = 0;
    /**
     * Receives one page of listings, dismisses the loading dialog and appends a row for each new
     * listing, notifying the adapter per inserted row.
     */
    private CallbackHandler<ListingsResponse> listingCallbackHandler = new CallbackHandler<ListingsResponse>() {

        @Override
        public void onSuccess(ListingsResponse response, ErrorResponse errorResponse) {
            Log.e(TAG, response.toString());


            if (loadingDialg != null && loadingDialg.isShowing())
                loadingDialg.dismiss();

            listingIDset = new HashSet<>();
            isLoading = false;

            // A status of 1 means success; any other status only shows the server's message and
            // adds no rows.
            if (response.getStatus() == 1) {
                currentPage = response.getPage();
                // Rounds up so a partial last page counts, e.g. totalCount 23 with pageSize 10
                // gives 2.3, so 3 pages. With pageSize 0 the double division yields Infinity or
                // NaN, which the int cast turns into Integer.MAX_VALUE or 0.
                totalPage =  (int)Math.ceil( (double) response.getTotalCount()/ (double)response.getPageSize());

                for (int i = 0; i < response.getListings().length; i++) {
                    // Only the first listing with a given id in this response becomes a row; later
                    // duplicates are ignored.
                    if (!listingIDset.contains(response.getListings()[i].getId())){

                        listingIDset.add(response.getListings()[i].getId());
                        ListingItem item = new ListingItem();
                        Listing listing = response.getListings()[i];
                        item.setListingTitle(listing.getTitle());
                        item.setListingId(listing.getId());
                        item.setListingOwner(listing.getOwnerId());

                        // Takes the first image whose descriptor equals "front1" ignoring case and
                        // stops; if none matches, the row keeps no image URL and no placeholder.
                        for (int j = 0; j < listing.getImageRefs().length; j++) {
                            ImageRef ref = listing.getImageRefs()[j];
                            if (ref.getImageDescriptor().equalsIgnoreCase("front1")) {
                                Log.e(TAG, "found image " + ref.getImageURL());
                                item.setImageURL(ref.getImageURL());
                                item.setImagePlaceHolderRes(R.drawable.image_placeholder);
                                break;
                            }
                        }

                        for (int j = 0; j < listing.getFields().length; j++) {
                            ListingField field = listing.getFields()[j];
                            // Field names are compared case-sensitively, so a field only matches
                            // when the name is an exact match.
                            if (field.getFName().equals("sellingPrice")) {
                                String number = field.getFValue();
                                try {
                                    // Formats with US grouping, e.g. "25000" becomes "25,000" and
                                    // "12345.678" stays "12,345.678" since three fraction digits
                                    // are kept; a value that fails to parse is caught and the raw
                                    // string is kept.
                                    number = NumberFormat.getNumberInstance(Locale.US).format(Double.parseDouble(
                                            field.getFValue()));

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                item.setListingPrice(number);
                            }

                            if (field.getFName().equals("depreciation")) {
                                String depre = field.getFValue();
                                try {
                                    // Same formatting and fallback as the selling price.
                                    depre = NumberFormat.getNumberInstance(Locale.US).format(Double.parseDouble(
                                            field.getFValue()));

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                item.setListingDepre(depre);
                            }

                            if (field.getFName().equals("registrationDate")) {
                                String value = field.getFValue();
                            }

                            if (field.getFName().equals("carType")) {
                                String value = field.getFValue();
                            }

                            if (field.getFName().equals("mileage")) {
                                String value = field.getFValue();
                            }
                        }

                        Log.e(TAG, "listing item " + item.toString());
                        listingsDisplayItems.add(item);

                        // Announces only the row just appended at the end of the list.
                        rvAdapter.notifyItemInserted(listingsDisplayItems.size() - 1);
                    }
                }
            } else {
                Toast.makeText(MApplication.getAppContext(), response.getMessage(), Toast.LENGTH_SHORT).show();
            }

            // After the loop the whole adapter is refreshed as well, but only when the list view
            // reference is set.
            if (listingsRV != null) {
                int count = listingsDisplayItems.size();
                rvAdapter.notifyDataSetChanged();
                Log.e(TAG, "count " + rvAdapter.getItemCount());
            }

        }

        @Override
        public void onFailure(ErrorResponse errorResponse) {
            // Unlike the profile and count requests, this failure shows the error's own message
            // rather than a message looked up by HTTP status.
            Log.e(TAG, errorResponse.toString());


            if (loadingDialg != null && loadingDialg.isShowing())
                loadingDialg.dismiss();

            isLoading = false;
            Toast.makeText(MApplication.getAppContext(), errorResponse.getMessage(), Toast.LENGTH_SHORT).show();
            if (listingsRV != null) {
                rvAdapter.notifyDataSetChanged();

            }

        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_profile);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_common_back);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // A missing extra gives user id 0, which is then sent to every request as is.
        userId = getIntent().getLongExtra("intent_listing_user_profile_id", 0);
        loadingDialg = Utility.buildLoadingDialog(this);

        listingsViewFragment = new ListingsViewFragment();
        // The fragment is created here and told to load listings for the id written as a decimal
        // string, e.g. 42 becomes "42".
        getSupportFragmentManager().beginTransaction().replace(R.id.activity_user_profile_listings_view_fragment_ll,
                listingsViewFragment).commit();
        listingsViewFragment.getUserListings("" + userId);

        backgroundImageView = (ImageView) findViewById(R.id.activity_user_profile_background_image);
        profileImageView = (ImageView) findViewById(R.id.activity_user_profile_profile_image);

        likesReceivedTextView = (TextView) findViewById(R.id.activity_user_profile_likes_received_count_tv);
        memberSinceTextView = (TextView) findViewById(R.id.activity_user_profile_member_since_tv);
        carsSoldTextView = (TextView) findViewById(R.id.activity_user_profile_cars_sold_count_tv);


        // The adapter shares the listingsDisplayItems list, so rows added by the listings callback
        // appear through it.
        rvAdapter = new ListingsRVAdapter(this, listingsDisplayItems, getSupportFragmentManager());

        // The three requests are started together and each updates its own views, so none waits
        // for another.
        getUserProfile();
        getUserFavouritesCount();
        getUserNumberOfListingsSold();

    }

    private void getUserProfile() {
        UserHandler.getInstance()
                .getDetailedUser(userId, MSharedPreferences.getInstance(getApplicationContext())
                        .getString("spk_user_jwt"), TAG, new CallbackHandler<UserResponse>() {
            @Override
            public void onSuccess(UserResponse response, ErrorResponse errorResponse) {
                if (loadingDialg != null && loadingDialg.isShowing())
                    loadingDialg.dismiss();

                if (response.getStatus() == 1) {
                    user = response.getUser();
                    String backImage, profileImage;
                    // Only the first profile in the array is used; an empty array blanks the title
                    // and shows the profile placeholder in both image views.
                    if (user.getProfile().length > 0) {
                        Profile profile = user.getProfile()[0];

                        backImage = profile.getBackgroundImageUrl();

                        // An empty or null URL shows the placeholder at once; otherwise Picasso
                        // shows it while loading and again if loading fails, cropping the image to
                        // fill the view.
                        if (!TextUtils.isEmpty(backImage))
                            Picasso.with(getApplicationContext()).load(backImage)
                                    .placeholder(R.drawable.image_placeholder)
                                    .error(R.drawable.image_placeholder)
                                    .fit().centerCrop().into(backgroundImageView);
                        else backgroundImageView.setImageResource(R.drawable.image_placeholder);

                        profileImage = profile.getProfileImageUrl();
                        // The profile image is scaled to fit inside the view rather than cropped,
                        // with the profile placeholder for loading and failure.
                        if (!TextUtils.isEmpty(profileImage))
                            Picasso.with(getApplicationContext()).load(profileImage)
                                    .placeholder(R.drawable.ic_profile_placeholder)
                                    .error(R.drawable.ic_profile_placeholder)
                                    .fit().centerInside().into(profileImageView);
                        else profileImageView.setImageResource(R.drawable.ic_profile_placeholder);

                        // The action bar title is the first name only.
                        getSupportActionBar().setTitle(profile.getFirstName());
                    } else {
                        getSupportActionBar().setTitle("");
                        backgroundImageView.setImageResource(R.drawable.ic_profile_placeholder);
                        profileImageView.setImageResource(R.drawable.ic_profile_placeholder);
                    }

                    //setup member_since
                    SimpleDateFormat initial = new SimpleDateFormat("yyyy-MM-dd' 'HH:mm:ss");
                    // The creation time must match "yyyy-MM-dd HH:mm:ss"; it is shown as the full
                    // month name, a hyphen and the four-digit year in the default locale, and on a
                    // parse failure the text is left unchanged.
                    try {
                        Date date = initial.parse(user.getCreatedAt());
                        SimpleDateFormat month_date = new SimpleDateFormat("MMMM-yyyy");
                        memberSinceTextView.setText(month_date.format(date));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                } else {
                    // A status other than 1 shows the server's message and leaves every header
                    // view as it was.
                    Toast.makeText(MApplication.getAppContext(), response.getMessage(), Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onFailure(ErrorResponse errorResponse) {
                if (loadingDialg != null && loadingDialg.isShowing())
                    loadingDialg.dismiss();
                // The failure text is looked up in a map by HTTP status code instead of using the
                // error's message.
                Toast.makeText(MApplication.getAppContext(),
                        Constants.TOAST_ERROR_MESSAGE.get(errorResponse.getHTTPStatusCode()),
                        Toast.LENGTH_SHORT).show();

            }
        });
    }

    public void getUserFavouritesCount() {
        // This count request sends no JWT, unlike the profile and listings-sold requests.
        AnalyticsHandler.getInstance().getListingsLikesReceived(TAG, userId, new CallbackHandler<GenericCountResponse>() {
            @Override
            public void onSuccess(GenericCountResponse response, ErrorResponse errorResponse) {
                // The count is shown as plain decimal text with no grouping.
                likesReceivedTextView.setText("" + response.getCount());
            }

            @Override
            public void onFailure(ErrorResponse errorResponse) {
                Toast.makeText(MApplication.getAppContext(),
                        Constants.TOAST_ERROR_MESSAGE.get(errorResponse.getHTTPStatusCode()),
                        Toast.LENGTH_SHORT).show();

            }
        });
    }


    public void getUserNumberOfListingsSold() {
        // Sends the stored JWT from "spk_user_jwt" with the user id.
        AnalyticsHandler.getInstance().getListingsSold(TAG, userId, MSharedPreferences.getInstance(getApplicationContext()).getString("spk_user_jwt"), new CallbackHandler<GenericCountResponse>() {
            @Override
            public void onSuccess(GenericCountResponse response, ErrorResponse errorResponse) {
                carsSoldTextView.setText("" + response.getCount());
            }

            @Override
            public void onFailure(ErrorResponse errorResponse) {
                Toast.makeText(MApplication.getAppContext(),
                        Constants.TOAST_ERROR_MESSAGE.get(errorResponse.getHTTPStatusCode()),
                        Toast.LENGTH_SHORT).show();

            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the up arrow triggers the back handling below.
        if (item.getItemId() == android.R.id.home)
            onBackPressed();
        // Returns true for every item, so this activity consumes all menu selections, not just the
        // up arrow.
        return true;
    }

    @Override
    public void onBackPressed() {
        // The caller receives the extra "Notif Status" set to "Done" along with RESULT_OK.
        Intent i = new Intent();
        i.putExtra("Notif Status", "Done");
        setResult(RESULT_OK, i);
        // super.onBackPressed is not called; finish closes the activity directly after the result
        // is set.
        finish();
    }

    private void getUserListings() {

    }
}
