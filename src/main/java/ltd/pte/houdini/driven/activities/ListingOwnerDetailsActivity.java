/*
 * Shows the signed-in seller's own listing with its photos, a state banner, like/view/visitor
 * counts and a list of buyer offers, and lets the seller renew, mark as sold, edit or delete it.
 * onCreate binds the views, shows a loading dialog and starts the requests: the owner-listing
 * fetch, whose shared callback getListingHandler stores the listing and calls updateView; the
 * offers fetch, which drops cancelled offers and rebuilds the rows through initListView; and three
 * analytics counts. The listing is fetched again on each onResume, after a renewal and after a
 * sale is recorded. Offers are fetched again when the offer screen started with request code 10001
 * returns result 1 or 2. The fields listing, listingOffers and buyerMap are shared by these
 * callbacks, and buyerMap caches buyer users so offer rows and the offer-screen intent can show
 * names without asking again.
 */
package ltd.pte.houdini.driven.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import ltd.pte.houdini.driven.MApplication;
import ltd.pte.houdini.driven.R;
import ltd.pte.houdini.driven.adapters.ViewPagerImageAdapter;
import ltd.pte.houdini.driven.custom.DayValueFormatter;
import ltd.pte.houdini.driven.custom.DrivenActivity;
import ltd.pte.houdini.driven.custom.InfiniteViewPager;
import ltd.pte.houdini.driven.custom.ListingMarkAsSoldPopupDialogFragment;
import ltd.pte.houdini.driven.custom.MChartMarkerView;
import ltd.pte.houdini.driven.flavor.Constants;
import ltd.pte.houdini.driven.handlers.AnalyticsHandler;
import ltd.pte.houdini.driven.handlers.AnalyticsType;
import ltd.pte.houdini.driven.handlers.AnimHandler;
import ltd.pte.houdini.driven.handlers.CallbackHandler;
import ltd.pte.houdini.driven.handlers.ListingHandler;
import ltd.pte.houdini.driven.handlers.UserHandler;
import ltd.pte.houdini.driven.misc.MSharedPreferences;
import ltd.pte.houdini.driven.misc.Utility;
import ltd.pte.houdini.driven.models.pojo.ImageRef;
import ltd.pte.houdini.driven.models.pojo.Listing;
import ltd.pte.houdini.driven.models.pojo.ListingFavourite;
import ltd.pte.houdini.driven.models.pojo.ListingField;
import ltd.pte.houdini.driven.models.pojo.ListingOffer;
import ltd.pte.houdini.driven.models.pojo.Profile;
import ltd.pte.houdini.driven.models.pojo.User;
import ltd.pte.houdini.driven.models.responses.BaseResponse;
import ltd.pte.houdini.driven.models.responses.ErrorResponse;
import ltd.pte.houdini.driven.models.responses.GenericCountResponse;
import ltd.pte.houdini.driven.models.responses.ListingOffersResponse;
import ltd.pte.houdini.driven.models.responses.ListingResponse;
import ltd.pte.houdini.driven.models.responses.UserResponse;
import ltd.pte.houdini.driven.models.view.CustomFontTextView;
import ltd.pte.houdini.driven.models.view.ListingItem;

/**
 * Extends DrivenActivity, from which logEventForAnalytics, used in onCreate, is inherited.
 */
public class ListingOwnerDetailsActivity extends DrivenActivity
{

    /**
     * Used as the log tag and passed with every ListingHandler, UserHandler and AnalyticsHandler
     * request made here.
     */
    public static final String TAG = ListingOwnerDetailsActivity.class.getSimpleName();

    private TextView title_tv;
    private TextView summary_tv;
    private TextView sellingPrice_tv;
    private InfiniteViewPager listing_vp;
    private ViewPagerImageAdapter imagesViewPagerAdapter;
    private LinearLayout imagesViewpagerIndicator_ll;

    /**
     * Read from the intent extra in onCreate and left at 0 when the extra is missing; it is a
     * boxed Long, so listingId.toString() in the analytics call works on that default too.
     */
    private Long listingId;
    /**
     * Both values come from MSharedPreferences; the token goes with the owner-listing, offers and
     * user-detail requests, while archiveListing and renewListing are called without it.
     */
    private String loginUserId;
    private String loginUserToken;
    /**
     * Stays null until getListingHandler gets a response with status 1 and a listing; edit,
     * delete, the view-listing button and proceedToListingOfferActivity all check it first, so
     * they do nothing before the first load.
     */
    private Listing listing;
    private LinearLayout offerLists_ll;
    private ImageView offerToggle_btn;
    private ImageView offerStats_chev_iv;
    private RelativeLayout offerStats_rl;
    /**
     * Shown in onCreate and again before delete and renew requests; getListingHandler and the
     * delete and renew callbacks dismiss it on both success and failure.
     */
    private MaterialDialog loadingDialg;

    CustomFontTextView button_viewListing_tv;
    private CustomFontTextView button_markAsSold_tv;
    private TextView offerListsNoItem_tv;

    private TextView stats_likes_tv;
    private TextView stats_visitors_tv;
    private TextView stats_views_tv;
    private LineChart offerLineChart;
    /**
     * Holds the non-cancelled offers from the last offers response; each response replaces the
     * list rather than changing it, and mark-as-sold and the offer screen intent read it to find
     * an accepted offer.
     */
    private ArrayList<ListingOffer> listingOffers;

    private LinearLayout topCollapsedView_ll;
    private RelativeLayout topExpandedView_rl;
    private LinearLayout topExpandedStatistics_ll;
    private ImageView topCollapseTrigger_iv;
    private TextView collapsed_carPrice_tv;

    private TextView state_message_tv;
    private TextView state_action_button_tv;
    private RelativeLayout state_container_rl;
    /**
     * Only tracks which icon the offer header toggle shows; the rows themselves are flipped by
     * toggleOfferListExpanded.
     */
    private boolean offerIsExpanded = true;

    /**
     * Buyer users keyed by id string; entries are added only from successful getDetailedUser
     * responses and are read by initListView and proceedToListingOfferActivity.
     */
    private HashMap<String, User> buyerMap = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The layout has to be set before the findViewById calls below, or they return null.
        setContentView(R.layout.activity_owner_listing_details);

        // Assumes the theme provides a support action bar; the calls fail otherwise.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_common_back);

        loginUserId = MSharedPreferences.getInstance(getApplicationContext()).getString("spk_login_user");
        loginUserToken = MSharedPreferences.getInstance(getApplicationContext()).getString("spk_user_jwt");

        Intent intent = getIntent();
        // A missing extra gives 0, which is still sent to the listing, offers and analytics
        // requests.
        listingId = intent.getLongExtra("intent_listing_id", 0L);
        String title = intent.getStringExtra("intent_listing_title");
        // Temporary title; updateView replaces it with the listing title once the listing loads.
        if (title != null) {
            getSupportActionBar().setTitle(title);
        } else {
            getSupportActionBar().setTitle("Listing Stats");
        }

        // -- Show Loading Dialog --//
        loadingDialg = Utility.buildLoadingDialog(ListingOwnerDetailsActivity.this);
        // The dialog stays up until getListingHandler dismisses it on the first success or
        // failure.
        if (loadingDialg != null && !loadingDialg.isShowing()) {
            loadingDialg.show();
        }

        listing_vp = (InfiniteViewPager) findViewById(R.id.activity_listing_owner_details_images_vp);
        title_tv = (TextView) findViewById(R.id.activity_listing_owner_details_title);
        summary_tv = (TextView) findViewById(R.id.activity_listing_owner_details_summary);
        sellingPrice_tv = (TextView) findViewById(R.id.activity_listing_owner_details_price);
        offerStats_chev_iv = (ImageView) findViewById(R.id.activity_listing_owner_details_offer_graph_header_cheveron);
        imagesViewpagerIndicator_ll = (LinearLayout) findViewById(R.id.activity_listing_owner_details_images_indicator_ll);
        RelativeLayout offerStatsHeader_rl = (RelativeLayout) findViewById(R.id.activity_listing_owner_details_offer_graph_header_layout);
        offerStats_rl = (RelativeLayout) findViewById(R.id.activity_listing_owner_details_offer_linechart_rl);
        offerLineChart = (LineChart) findViewById(R.id.activity_listing_owner_details_offer_linechart);
        topCollapseTrigger_iv = (ImageView) findViewById(R.id.activity_listing_owner_details_top_toggle_iv);
        LinearLayout topToggle_ll = (LinearLayout) findViewById(R.id.activity_listing_owner_details_top_toggle_layout);

        topCollapsedView_ll = (LinearLayout) findViewById(R.id.activity_listing_owner_details_listing_top_collapsed_layout);
        topExpandedView_rl = (RelativeLayout) findViewById(R.id.activity_listing_owner_details_top_layout);
        topExpandedStatistics_ll = (LinearLayout) findViewById(R.id.activity_listing_owner_details_statistics_layout);

        offerLists_ll = (LinearLayout) findViewById(R.id.activity_listing_owner_details_offers_list_layout);
        offerListsNoItem_tv = (TextView) findViewById(R.id.activity_listing_owner_details_offers_list_layout_no_item_tv);
        offerToggle_btn = (ImageView) findViewById(R.id.activity_listing_owner_details_offers_header_toggle);

        stats_visitors_tv = (TextView) findViewById(R.id.activity_listing_owner_details_visitors_count);
        stats_views_tv = (TextView) findViewById(R.id.activity_listing_owner_details_views_count);
        stats_likes_tv = (TextView) findViewById(R.id.activity_listing_owner_details_like_tv);
        collapsed_carPrice_tv = (TextView) findViewById(R.id.activity_listing_owner_details_listing_price_collapsed);
        button_viewListing_tv = (CustomFontTextView) findViewById(R.id.activity_uniboard_action_view_listing_tv);
        button_markAsSold_tv = (CustomFontTextView) findViewById(R.id.activity_uniboard_action_mark_as_sold_tv);

        state_container_rl = (RelativeLayout) findViewById(R.id.activity_listing_owner_details_state_container);
        state_message_tv = (TextView) findViewById(R.id.activity_listing_owner_details_state_message);
        state_action_button_tv = (TextView) findViewById(R.id.activity_listing_owner_details_state_button);

        // Placeholder price for the collapsed header until updateView writes the real one.
        collapsed_carPrice_tv.setText("N.A.");

        offerStatsHeader_rl.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // AnimHandler shows or hides the chart container and updates the chevron icon to
                // match.
                AnimHandler.toggleContents(ListingOwnerDetailsActivity.this, offerStats_rl, offerStats_chev_iv);
            }
        });

        topToggle_ll.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Toggles the expanded top area between the expand and hide icons; the callback
                // swaps the collapsed price row with the statistics strip, so one is shown and the
                // other is gone.
                AnimHandler.toggleContents(ListingOwnerDetailsActivity.this, topExpandedView_rl, topCollapseTrigger_iv, R.drawable.ic_common_expand, R.drawable.ic_common_hide, new AnimHandler.OnToggleAnimCallback()
                {
                    @Override
                    public void toggleView(boolean isExpanded)
                    {
                        if (isExpanded) {
                            topCollapsedView_ll.setVisibility(View.GONE);
                            topExpandedStatistics_ll.setVisibility(View.VISIBLE);

                        } else {
                            topCollapsedView_ll.setVisibility(View.VISIBLE);
                            topExpandedStatistics_ll.setVisibility(View.GONE);
                        }
                    }
                });
            }
        });

        // First listing fetch; because onResume runs after onCreate, a second fetch follows right
        // away on launch, and both end in getListingHandler.
        ListingHandler.getInstance().getOwnerListing(listingId, loginUserToken, TAG, getListingHandler);
        refreshOffersFromServer();

        // One empty image path gives the pager a single placeholder page until updateView installs
        // an adapter with the listing's images.
        ArrayList<String> imgStrings = new ArrayList<>();
        imgStrings.add("");
        imagesViewPagerAdapter = new ViewPagerImageAdapter(ListingOwnerDetailsActivity.this, imgStrings);
        listing_vp.setAdapter(imagesViewPagerAdapter);

        listing_vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrolled(int i, float v, int i1)
            {

            }

            @Override
            public void onPageSelected(int i)
            {
                // The infinite pager reports virtual page indices; getActualPosition turns one
                // into an image index, and only the dot at that index gets the selected drawable.
                // The catch covers an indicator child that is not an ImageView.
                synchronized (imagesViewPagerAdapter) {
                    int actualPosition = imagesViewPagerAdapter.getActualPosition(i);
                    try {
                        if (imagesViewpagerIndicator_ll.getChildCount() > 0) {
                            for (int ii = 0; ii < imagesViewpagerIndicator_ll.getChildCount(); ii++) {
                                ImageView indicatorImg = (ImageView) imagesViewpagerIndicator_ll.getChildAt(ii);
                                if (ii == actualPosition) {
                                    indicatorImg.setImageResource(R.drawable.custom_circular_indicator_selected);
                                } else {
                                    indicatorImg.setImageResource(R.drawable.custom_circular_indicator_unselected);
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int i)
            {

            }
        });

        // Set to an empty list so the mark-as-sold click handler can call size() before any offers
        // response has arrived.
        listingOffers = new ArrayList<>();
        // Sets up chart styling and axes only; no chart data is set here.
        initLineChart();

        offerToggle_btn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Flips the flag and the icon together, then flips every offer row, so the list
                // switches between the expanded and collapsed layouts.
                if (offerIsExpanded) {
                    offerIsExpanded = false;
                    offerToggle_btn.setImageResource(R.drawable.ic_uniboard_tile);
                } else {
                    offerIsExpanded = true;
                    offerToggle_btn.setImageResource(R.drawable.ic_common_header_list);
                }
                toggleOfferListExpanded();
            }
        });

        button_viewListing_tv.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Opens ListingDetailsActivity in preview mode with the same id and the loaded
                // title; taps before the listing loads are ignored.
                if (ListingOwnerDetailsActivity.this.listing != null) {
                    Intent intent = new Intent(ListingOwnerDetailsActivity.this, ListingDetailsActivity.class);
                    intent.putExtra("intent_listing_id", listingId);
                    intent.putExtra("intent_is_uniboard_preview", true);
                    intent.putExtra("intent_listing_title", ListingOwnerDetailsActivity.this.listing.getTitle());
                    ListingOwnerDetailsActivity.this.startActivity(intent);
                }
            }
        });

        button_markAsSold_tv.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Chooses the sold dialog's mode. With at least one accepted offer, the first
                // accepted offer in list order is passed with offerAccepted true; with no offers,
                // or offers but none accepted, the dialog gets offerAccepted false and no offer.
                // In each branch the listener fetches the listing again after the sale, so the
                // banner moves on from the live state.
                if (listingOffers.size() > 0) {
                    boolean status = false;
                    ListingOffer acceptedOffer = new ListingOffer();
                    for (ListingOffer listingOffer : listingOffers) {
                        if (listingOffer.isAccepted()) {
                            status = true;
                            acceptedOffer = listingOffer;
                            break;
                        }
                    }
                    if (status) {
                        ListingMarkAsSoldPopupDialogFragment fragmentManager = new ListingMarkAsSoldPopupDialogFragment();
                        fragmentManager.setListingId(listingId);
                        fragmentManager.setOfferAccepted(true);
                        fragmentManager.setListingOffer(acceptedOffer);
                        fragmentManager.setListener(new ListingMarkAsSoldPopupDialogFragment.ListingMarkasSoldPopupDialogListener()
                        {
                            @Override
                            public void onMarkedAsSold()
                            {
                                ListingHandler.getInstance().getOwnerListing(listingId, loginUserToken, TAG, getListingHandler);
                            }
                        });
                        fragmentManager.show(getFragmentManager(), "ListingMarkAsSoldPopupDialogFragment");
                    } else {
                        ListingMarkAsSoldPopupDialogFragment fragmentManager = new ListingMarkAsSoldPopupDialogFragment();
                        fragmentManager.setListingId(listingId);
                        fragmentManager.setOfferAccepted(false);
                        fragmentManager.setListener(new ListingMarkAsSoldPopupDialogFragment.ListingMarkasSoldPopupDialogListener()
                        {
                            @Override
                            public void onMarkedAsSold()
                            {
                                ListingHandler.getInstance().getOwnerListing(listingId, loginUserToken, TAG, getListingHandler);
                            }
                        });
                        fragmentManager.show(getFragmentManager(), "ListingMarkAsSoldPopupDialogFragment");
                    }
                } else {
                    ListingMarkAsSoldPopupDialogFragment fragmentManager = new ListingMarkAsSoldPopupDialogFragment();
                    fragmentManager.setListingId(listingId);
                    fragmentManager.setOfferAccepted(false);
                    fragmentManager.setListener(new ListingMarkAsSoldPopupDialogFragment.ListingMarkasSoldPopupDialogListener()
                    {
                        @Override
                        public void onMarkedAsSold()
                        {
                            ListingHandler.getInstance().getOwnerListing(listingId, loginUserToken, TAG, getListingHandler);
                        }
                    });
                    fragmentManager.show(getFragmentManager(), "ListingMarkAsSoldPopupDialogFragment");
                }

            }
        });

        // --> Fire Events
        logEventForAnalytics(AnalyticsType.UniboardView, "Listing", "UniboardView", listingId.toString(), null);

        // --> Get Analytics
        AnalyticsHandler.getInstance().getListingLikes(TAG, listingId, new CallbackHandler<GenericCountResponse>()
        {
            @Override
            public void onSuccess(GenericCountResponse response, ErrorResponse errorResponse)
            {
                stats_likes_tv.setText(response.getCount() + "");
            }

            @Override
            public void onFailure(ErrorResponse errorResponse)
            {
                Toast.makeText(MApplication.getAppContext(), Constants.TOAST_ERROR_MESSAGE.get(errorResponse.getHTTPStatusCode()), Toast.LENGTH_SHORT).show();
            }
        });

        AnalyticsHandler.getInstance().getListingViews(TAG, listingId, new CallbackHandler<GenericCountResponse>()
        {
            @Override
            public void onSuccess(GenericCountResponse response, ErrorResponse errorResponse)
            {
                stats_views_tv.setText(String.valueOf(response.getCount()));
            }

            @Override
            public void onFailure(ErrorResponse errorResponse)
            {
                Toast.makeText(MApplication.getAppContext(), Constants.TOAST_ERROR_MESSAGE.get(errorResponse.getHTTPStatusCode()), Toast.LENGTH_SHORT).show();
            }
        });

        AnalyticsHandler.getInstance().getListingUniqueVisitors(TAG, listingId, new CallbackHandler<GenericCountResponse>()
        {
            @Override
            public void onSuccess(GenericCountResponse response, ErrorResponse errorResponse)
            {
                stats_visitors_tv.setText(String.valueOf(response.getCount()));
            }

            @Override
            public void onFailure(ErrorResponse errorResponse)
            {
                Toast.makeText(MApplication.getAppContext(), Constants.TOAST_ERROR_MESSAGE.get(errorResponse.getHTTPStatusCode()), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Fetching again here lets changes made on the edit screen or elsewhere show when the user
        // returns.
        ListingHandler.getInstance().getOwnerListing(listingId, loginUserToken, TAG, getListingHandler);
    }

    private void refreshOffersFromServer()
    {
        ListingHandler.getInstance().getListingOffers(listingId, loginUserToken, TAG, new CallbackHandler<ListingOffersResponse>()
        {
            @Override
            public void onSuccess(ListingOffersResponse response, ErrorResponse errorResponse)
            {
                // Builds a new list from each response and leaves out offers whose status equals
                // "cancelled" ignoring case; for example statuses pending, Cancelled and accepted
                // keep two offers. Every offer's status has to be non-null for this check.
                listingOffers = new ArrayList<ListingOffer>();
                for (ListingOffer listingOffer : response.getListingOffers()) {
                    // cancelled offers are left out
                    if (!listingOffer.getStatus().equalsIgnoreCase("cancelled")) {
                        listingOffers.add(listingOffer);
                    }
                }
                // Rows are rebuilt from the filtered list; the chart is not touched by this path.
                updateOfferView(listingOffers);
            }

            @Override
            public void onFailure(ErrorResponse errorResponse)
            {
                Toast.makeText(MApplication.getAppContext(), Constants.TOAST_ERROR_MESSAGE.get(errorResponse.getHTTPStatusCode()), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void gotoEditListing()
    {
        if (listing != null) {
            Intent gotoEditPageIntent = new Intent(ListingOwnerDetailsActivity.this, EditListingActivity.class);
            // The whole Listing object is passed as a parcelable extra rather than just its id.
            gotoEditPageIntent.putExtra("intent_listing_parcelable", listing);
            ListingOwnerDetailsActivity.this.startActivity(gotoEditPageIntent);
        }
    }

    private void deleteListing()
    {
        if (listing != null) {
            // Asks for confirmation first; only the positive button archives the listing, and the
            // negative button just closes the dialog.
            MaterialDialog deleteListingDialog = new MaterialDialog.Builder(ListingOwnerDetailsActivity.this)
                    .title("Delete Listing")
                    .content("Are you sure?")
                    .positiveText(R.string.confirm)
                    .onPositive(new MaterialDialog.SingleButtonCallback()
                    {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which)
                        {
                            if (loadingDialg != null && !loadingDialg.isShowing()) {
                                loadingDialg.show();
                            }
                            ListingHandler.getInstance().archiveListing(listing.getId(), TAG, new CallbackHandler<BaseResponse>()
                            {
                                @Override
                                public void onSuccess(BaseResponse response, ErrorResponse errorResponse)
                                {
                                    if (loadingDialg != null && loadingDialg.isShowing()) {
                                        loadingDialg.dismiss();
                                    }
                                    // Only status 1 counts as deleted; any other status closes the
                                    // loading dialog and leaves the screen as it was, with no
                                    // message.
                                    if (response.getStatus() == 1) {
                                        Toast.makeText(MApplication.getAppContext(), "Listing successfully deleted", Toast.LENGTH_SHORT).show();
                                        // Ends the screen directly, so the result that
                                        // onBackPressed sets is not set on this path.
                                        ListingOwnerDetailsActivity.this.finish();
                                    }
                                }

                                @Override
                                public void onFailure(ErrorResponse errorResponse)
                                {
                                    if (loadingDialg != null && loadingDialg.isShowing()) {
                                        loadingDialg.dismiss();
                                    }
                                    Toast.makeText(MApplication.getAppContext(), "Unable to delete listing, please try again", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    })
                    .onNegative(new MaterialDialog.SingleButtonCallback()
                    {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which)
                        {
                            dialog.dismiss();
                        }
                    })
                    .negativeText(R.string.cancel)
                    .build();
            deleteListingDialog.show();
        }
    }

    private void updateOfferView(ArrayList<ListingOffer> listingOffers)
    {

        // A null or empty list both lead to initListView with an empty list, which shows the
        // no-offers text. toggleOn is always true here, so rebuilt rows start in the expanded
        // layout.
        if (listingOffers != null && !listingOffers.isEmpty()) {
            initListView(listingOffers, true);
        } else {
            initListView(new ArrayList<ListingOffer>(), true);
        }

    }

    private void initLineChart()
    {
        // setDrawGridBackground is called twice below; the later call, with false, is the setting
        // that holds.
        offerLineChart.setDescription("");
        offerLineChart.setTouchEnabled(true);

        offerLineChart.getLegend().setEnabled(true);
        offerLineChart.setDrawGridBackground(true);
        offerLineChart.setHardwareAccelerationEnabled(true);
        offerLineChart.setPinchZoom(true);
        offerLineChart.setDragDecelerationFrictionCoef(0.9f);
        offerLineChart.setDragEnabled(true);
        offerLineChart.setScaleEnabled(true);
        offerLineChart.setDrawGridBackground(false);
        offerLineChart.setHighlightPerTapEnabled(true);

        // X axis labels sit below the chart with no vertical grid lines and small text; clipping
        // avoidance keeps the first and last labels inside the chart bounds.
        XAxis xAxis = offerLineChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setTextSize(8f);
        xAxis.setAvoidFirstLastClipping(true);
        xAxis.setEnabled(true);
        xAxis.setDrawAxisLine(true);

        YAxis rightAxis = offerLineChart.getAxisRight();
        // Only the left Y axis is drawn, outside the chart area and without horizontal grid lines.
        rightAxis.setEnabled(false);

        YAxis leftAxis = offerLineChart.getAxisLeft();
        leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        leftAxis.setTextSize(12f);
        leftAxis.setEnabled(true);
        leftAxis.setDrawGridLines(false);
        leftAxis.setDrawAxisLine(true);
    }

    private void setDummyData()
    {
        ArrayList<Entry> yVals1 = new ArrayList<Entry>();

        listingOffers = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            float val = (float) (Math.random() * 150000) + 50;
            String name = "sampleUser" + i;
            ListingOffer offer = new ListingOffer();
            Date d = new Date();
            if (i == 0) {
                Long date = d.getTime();
            }
            offer.setCreatedAt(Utility.parseDate(d, "dd/MM/yyyy"));
            offer.setUpdatedAt(Utility.parseDate(d, "yyyy-MM-dd HH:mm:ss"));
            offer.setUserId((long) (Math.random() * 10000));
            offer.setAmount(val);
            listingOffers.add(offer);
            yVals1.add(new Entry(i, val));
        }

        LineDataSet set1 = new LineDataSet(yVals1, "");
        set1.setAxisDependency(YAxis.AxisDependency.LEFT);
        set1.setColor(ContextCompat.getColor(this, R.color.primary));
        set1.setCircleColor(ContextCompat.getColor(this, R.color.primary));
        set1.setLineWidth(1f);
        set1.setCircleRadius(5f);
        set1.setFillAlpha(65);
        set1.setFillColor(ContextCompat.getColor(this, R.color.primary));
        set1.setHighLightColor(ContextCompat.getColor(this, R.color.accent));
        set1.setDrawCircleHole(false);
        set1.setDrawVerticalHighlightIndicator(false);

        // create a data object with the datasets
        ArrayList<ILineDataSet> dataSets = new ArrayList<>();
        dataSets.add(set1); // add the datasets

        LineData data = new LineData(dataSets);
        data.setValueTextColor(Color.BLACK);
        data.setValueTextSize(9f);
        data.setDrawValues(false);

        // set data
        offerLineChart.setData(data);
        offerLineChart.setVisibleXRangeMaximum(4.5f);
        offerLineChart.setExtraOffsets(0f, 0f, 5f, 0f);
        offerLineChart.invalidate();
        offerLineChart.animateX(300);
        offerLineChart.setDrawMarkerViews(true);
        MChartMarkerView offerChartMarkerView = new MChartMarkerView(this, R.layout.custom_chart_marker_view, listingOffers);
        offerLineChart.setMarkerView(offerChartMarkerView);
        DayValueFormatter dayValueFormatter = new DayValueFormatter(listingOffers);

        XAxis xAxis = offerLineChart.getXAxis();
        xAxis.setValueFormatter(dayValueFormatter);
        xAxis.setAvoidFirstLastClipping(true);
        xAxis.setGranularity(1.0f);

        YAxis yAxis = offerLineChart.getAxisLeft();
        offerChartMarkerView.setMaxMinValue(offerLineChart.getYChartMax(), offerLineChart.getYChartMin());
        yAxis.setDrawTopYLabelEntry(true);
        initListView(listingOffers, true);

    }

    private void updateView(ListingItem mUListingItem, Listing listing)
    {

        // The title is set here behind a null check and set again below without one.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(mUListingItem.getListingTitle());
        }

        // Collects each non-null image URL; with no image refs a single empty path keeps one
        // placeholder page. For example, three refs with one null URL give two pages and two dots,
        // while refs that all have null URLs give an empty list.
        ArrayList<String> imgStringList = new ArrayList<>();
        if (mUListingItem.getImagesREFs() != null && mUListingItem.getImagesREFs().size() > 0) {
            for (ImageRef imgRef : mUListingItem.getImagesREFs()) {
                // Logs each image descriptor at error level while the URLs are collected.
                Log.e(TAG, "image ref " + imgRef.getImageDescriptor());
                if (imgRef.getImageURL() != null) {
                    imgStringList.add(imgRef.getImageURL());
                }
            }
        } else {
            imgStringList.add("");
        }

        // A new adapter is created on each update, passing the item's shouldSgcmCrop flag along
        // with the URLs.
        imagesViewPagerAdapter = new ViewPagerImageAdapter(ListingOwnerDetailsActivity.this, imgStringList, mUListingItem.shouldSgcmCrop());
        listing_vp.setAdapter(imagesViewPagerAdapter);
        imagesViewPagerAdapter.notifyDataSetChanged();

        // Dots are rebuilt only when there is more than one image, with the first one selected to
        // match the pager's starting page.
        if (imgStringList.size() > 1) {
            imagesViewpagerIndicator_ll.removeAllViews();
            for (int i = 0; i < imgStringList.size(); i++) {

                final int position = i;
                ImageView indicatorImg = new ImageView(this);
                if (i == 0) {
                    indicatorImg.setImageResource(R.drawable.custom_circular_indicator_selected);
                } else {
                    indicatorImg.setImageResource(R.drawable.custom_circular_indicator_unselected);
                }
                indicatorImg.setScaleType(ImageView.ScaleType.FIT_CENTER);

                // Each dot is a square of the icon_s_dimen size with horizontal_seperator_s
                // padding on every side.
                int indicatorWidth = (int) getResources().getDimension(R.dimen.icon_s_dimen);
                int indicatorPadding = (int) getResources().getDimension(R.dimen.horizontal_seperator_s);

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(indicatorWidth, indicatorWidth);
                indicatorImg.setPadding(indicatorPadding, indicatorPadding, indicatorPadding, indicatorPadding);
                indicatorImg.setLayoutParams(params);

                // position is captured per dot, so tapping a dot smooth-scrolls the pager to that
                // image.
                indicatorImg.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        listing_vp.setCurrentItem(position, true);
                    }
                });

                imagesViewpagerIndicator_ll.addView(indicatorImg);
            }
        }

        // The full title, summary and price come from ListingItem; the same price also goes to the
        // collapsed header row.
        title_tv.setText(mUListingItem.getListingTitle());
        getSupportActionBar().setTitle(mUListingItem.getListingTitle());
        summary_tv.setText(mUListingItem.getListingSummary(true));
        sellingPrice_tv.setText(mUListingItem.getListingPrice());
        collapsed_carPrice_tv.setText(mUListingItem.getListingPrice());

        // Both actions start hidden and are turned on only by the states below: renew for a live
        // listing close to expiry or an expired one, mark-as-sold for a live listing.
        boolean shouldRenewVisible = false;
        boolean shouldMarkasSoldVisible = false;

        state_action_button_tv.setVisibility(View.GONE);
        button_markAsSold_tv.setVisibility(View.GONE);

        // Turns the numeric listing state into a banner message and background colour; several
        // codes share the pending-approval message and white background.
        switch (listing.getListingState()) {

            case 1:
                state_message_tv.setText("Payment is required to list.");
                state_container_rl.setBackgroundColor(getResources().getColor(R.color.grey));
                break;

            case 2:
                state_message_tv.setText("Listing Submitted. Pending Admin Approval.");
                state_container_rl.setBackgroundColor(getResources().getColor(R.color.mdtp_white));
                break;

            case 3:
                state_message_tv.setText(" Payment Failed. Please resubmit payment.");
                state_container_rl.setBackgroundColor(getResources().getColor(R.color.red));
                break;

            case 4:
                state_message_tv.setText("Listing Submitted. Pending Admin Approval.");
                state_container_rl.setBackgroundColor(getResources().getColor(R.color.mdtp_white));
                break;

            case 5:
                // Scans the fields for one named adminMessage. When it is found, its value is
                // added to the message and the loop stops, so later fields cannot replace it; when
                // no field has that name, the generic update message remains. With no fields at
                // all, the banner text and colour are left unchanged.
                for (int i = 0; i < listing.getFields().length; i++) {
                    ListingField listingField = listing.getFields()[i];
                    if (listingField.getFName().equals("adminMessage")) {
                        String adminMessage = listingField.getFValue();
                        state_message_tv.setText("Listing Requires Update. \nAdmin: " + adminMessage);
                    } else {
                        state_message_tv.setText("Listing Requires Update.");
                    }

                    state_container_rl.setBackgroundColor(getResources().getColor(R.color.red));
                    // keep the admin message from being overwritten by later fields
                    if (listingField.getFName().equals("adminMessage")) {
                        break;
                    }
                }
                break;

            case 6:
                state_message_tv.setText("Listing Submitted. Pending Admin Approval.");
                state_container_rl.setBackgroundColor(getResources().getColor(R.color.mdtp_white));
                break;

            case 7:
                shouldMarkasSoldVisible = true;
                state_container_rl.setBackgroundColor(getResources().getColor(R.color.accent));

                try {
                    // Expiry is parsed as UTC, and days is the whole-day part of the remaining
                    // time. For example, 3.5 days left is 302,400,000 ms, which divides down to 3,
                    // so the text reads "expires in 3days" and renew shows because 3 is below 4.
                    // Half a day left or an expiry already past gives 0 or less, which shows
                    // "expiring soon" and also shows renew.
                    Date expiringAt = Utility.parseDateString(mUListingItem.getListingExpiringAt(), "yyyy-MM-dd HH:mm:ss", TimeZone.getTimeZone("Etc/UTC"));
                    Date now = new Date();
                    long diff = expiringAt.getTime() - now.getTime();
                    long days = diff / 1000 / 60 / 60 / 24;

                    if (days > 0) {
                        state_message_tv.setText("Listing is LIVE\nListing expires in " + String.valueOf(days) + "days");
                    } else {
                        state_message_tv.setText("Listing is LIVE\n" + "Listing expiring soon");
                    }

                    if (days < 4) {
                        shouldRenewVisible = true;
                    }
                } catch (Exception e) {
                    // If the expiry string is missing or cannot be parsed, the banner says
                    // expiring soon but renew stays hidden.
                    state_message_tv.setText("Listing is LIVE\n" + "Listing expiring soon");
                }
                break;

            case 8:
                state_message_tv.setText("Congratulations. Listing is SOLD.");
                state_container_rl.setBackgroundColor(getResources().getColor(R.color.accent));
                break;

            case 9:
                // An expired listing gets the renew button; mark-as-sold stays hidden.
                state_message_tv.setText("Listing has expired.");
                state_container_rl.setBackgroundColor(getResources().getColor(R.color.grey));
                shouldRenewVisible = true;
                break;

            default:
                // Unknown states only log; the banner keeps whatever text and colour it had
                // before.
                Log.e(TAG, "Unexpected listing state: " + listing.getListingState());
                break;
        }


        if (shouldRenewVisible) {
            state_action_button_tv.setText("Renew");
            state_action_button_tv.setVisibility(View.VISIBLE);
            // setOnClickListener replaces any listener from an earlier update, so one tap sends
            // one renew request. After a successful renewal the listing is fetched again, so the
            // banner and buttons reflect the new state.
            state_action_button_tv.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {

                    if (loadingDialg != null && !loadingDialg.isShowing()) {
                        loadingDialg.show();
                    }
                    ListingHandler.getInstance().renewListing(listingId, TAG, new CallbackHandler<BaseResponse>()
                    {
                        @Override
                        public void onSuccess(BaseResponse response, ErrorResponse errorResponse)
                        {
                            if (loadingDialg != null && loadingDialg.isShowing()) {
                                loadingDialg.dismiss();
                            }
                            Toast.makeText(MApplication.getAppContext(), "Successfully renewed listing", Toast.LENGTH_LONG).show();
                            ListingHandler.getInstance().getOwnerListing(listingId, loginUserToken, TAG, getListingHandler);
                        }

                        @Override
                        public void onFailure(ErrorResponse errorResponse)
                        {
                            if (loadingDialg != null && loadingDialg.isShowing()) {
                                loadingDialg.dismiss();
                            }
                            Toast.makeText(MApplication.getAppContext(), "Unable to renew listing", Toast.LENGTH_LONG).show();
                        }
                    });
                }
            });
        } else {
            state_action_button_tv.setVisibility(View.GONE);
        }

        // Shown only when the state switch chose the live case.
        button_markAsSold_tv.setVisibility(shouldMarkasSoldVisible ? View.VISIBLE : View.GONE);
    }

    private void toggleOfferListExpanded()
    {
        // initListView adds each offer as an expanded row followed by a collapsed row with the
        // opposite visibility, so flipping every child swaps the layouts. For example, two offers
        // give four children, and each pair shows exactly one row.
        int expandCount = offerLists_ll.getChildCount();
        for (int i = 0; i < expandCount; i++) {
            View childView = offerLists_ll.getChildAt(i);

            if (childView.getVisibility() == View.VISIBLE) {
                childView.setVisibility(View.GONE);
            } else {
                childView.setVisibility(View.VISIBLE);
            }
        }
    }

    private void initListView(List<ListingOffer> listingOffer, boolean toggleOn /* true == list */)
    {
        // Clears the old rows first; an empty list shows the no-offers text and adds nothing.
        offerLists_ll.removeAllViews();

        if (listingOffer.size() == 0) {
            offerListsNoItem_tv.setVisibility(View.VISIBLE);
            return;
        } else {
            offerListsNoItem_tv.setVisibility(View.GONE);
        }
        double highestOfferPrice = 0;

        LayoutInflater inflater = this.getLayoutInflater();
        for (final ListingOffer offer : listingOffer) {
            View expandedView = inflater.inflate(R.layout.custom_offer_expanded_listing_item, null);

            final CircleImageView e_circular_profile_iv = (CircleImageView) expandedView.findViewById(R.id.custom_offer_expanded_listing_item_profile_iv);
            final TextView e_name_tv = (TextView) expandedView.findViewById(R.id.custom_offer_expanded_listing_item_name_tv);
            final TextView e_timeAgo_tv = (TextView) expandedView.findViewById(R.id.custom_offer_expanded_listing_item_time_ago_tv);
            final TextView e_amount_tv = (TextView) expandedView.findViewById(R.id.custom_offer_expanded_listing_item_amount_tv);
            final TextView e_date_tv = (TextView) expandedView.findViewById(R.id.custom_offer_expanded_listing_item_date_tv);

            View collapsedView = inflater.inflate(R.layout.custom_offer_collapsed_listing_item, null);
            final TextView c_name_tv = (TextView) collapsedView.findViewById(R.id.custom_offer_collapsed_listing_item_name_tv);
            final TextView c_timeAgo_tv = (TextView) collapsedView.findViewById(R.id.custom_offer_collapsed_listing_item_time_ago_tv);
            final TextView c_amount_tv = (TextView) collapsedView.findViewById(R.id.custom_offer_collapsed_listing_item_amount_tv);
            final TextView c_date_tv = (TextView) collapsedView.findViewById(R.id.custom_offer_collapsed_listing_item_date_tv);
            final TextView c_time_tv = (TextView) collapsedView.findViewById(R.id.custom_offer_collapsed_listing_item_time_tv);
            c_time_tv.setVisibility(View.GONE);

            // The amount is rounded to two decimals with %.2f, parsed back and formatted with US
            // grouping, which drops trailing zeros. For example, 12345.5 becomes "12345.50", then
            // 12345.5, then "$12,345.5".
            e_amount_tv.setText("$" + NumberFormat.getNumberInstance(Locale.US).format(Double.parseDouble(String.format(Locale.US, "%.2f", offer.getAmount()))));
            c_amount_tv.setText("$" + NumberFormat.getNumberInstance(Locale.US).format(Double.parseDouble(String.format(Locale.US, "%.2f", offer.getAmount()))));

            // The created date is shown as the stored string, with two leading spaces.
            e_date_tv.setText("  " + offer.getCreatedAt());
            c_date_tv.setText("  " + offer.getCreatedAt());

            // Default values
            e_circular_profile_iv.setImageResource(R.drawable.ic_profile_placeholder);
            e_name_tv.setText("");
            c_name_tv.setText("");

            try {
                // Relative time comes from updatedAt parsed as UTC; a parse failure leaves both
                // time-ago views showing their layout text.
                e_timeAgo_tv.setText(Utility.getTimeAgo(Utility.parseDateString(offer.getUpdatedAt(), "yyyy-MM-dd HH:mm:ss", TimeZone.getTimeZone("Etc/UTC")), ListingOwnerDetailsActivity.this));
                c_timeAgo_tv.setText(Utility.getTimeAgo(Utility.parseDateString(offer.getUpdatedAt(), "yyyy-MM-dd HH:mm:ss", TimeZone.getTimeZone("Etc/UTC")), ListingOwnerDetailsActivity.this));
            } catch (Exception e) {
                e.printStackTrace();
            }
            // On a cache hit both rows are filled at once, and the collapsed row passes a null
            // image view so only its name changes. On a miss the user is requested and cached when
            // the response arrives, so several offers from one buyer made before that response
            // each send their own request.
            if (buyerMap.containsKey("" + offer.getUserId())) {
                User u = buyerMap.get("" + offer.getUserId());
                updateSingleOfferProfileView(u, e_circular_profile_iv, e_name_tv, offer.isAccepted());
                updateSingleOfferProfileView(u, null, c_name_tv, offer.isAccepted());
            } else {
                UserHandler.getInstance().getDetailedUser(offer.getUserId(), loginUserToken, TAG, new CallbackHandler<UserResponse>()
                {
                    @Override
                    public void onSuccess(UserResponse response, ErrorResponse errorResponse)
                    {
                        User u = response.getUser();
                        if (u != null) {
                            buyerMap.put(u.getId(), u);
                            updateSingleOfferProfileView(u, e_circular_profile_iv, e_name_tv, offer.isAccepted());
                            updateSingleOfferProfileView(u, null, c_name_tv, offer.isAccepted());
                        }
                    }

                    // A failed lookup leaves the placeholder image and blank names in place.
                    @Override
                    public void onFailure(ErrorResponse errorResponse)
                    {

                    }
                });
            }

            if (offer.getAmount() > highestOfferPrice) {
                highestOfferPrice = offer.getAmount();
            }

            // Tapping either layout of a row opens the same offer screen for that offer.
            expandedView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    proceedToListingOfferActivity(offer);
                }
            });
            collapsedView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    proceedToListingOfferActivity(offer);
                }
            });
            // toggleOn picks which of the pair starts visible; the other starts gone, which is the
            // invariant toggleOfferListExpanded relies on.
            if (toggleOn) {
                expandedView.setVisibility(View.VISIBLE);
                collapsedView.setVisibility(View.GONE);
            } else {
                expandedView.setVisibility(View.GONE);
                collapsedView.setVisibility(View.VISIBLE);
            }

            // Expanded row first, then collapsed, for each offer.
            offerLists_ll.addView(expandedView);
            offerLists_ll.addView(collapsedView);
        }
    }

    /**
     * Uses the first profile's first name, with " (accepted)" added for an accepted offer, and
     * loads its profile image through Picasso with the placeholder used while loading, on error
     * and when the URL is empty. A user with no profiles is named by the text before the first "@"
     * of the email, with no accepted suffix and no change to the image. Either view may be null to
     * skip it, and a null user does nothing.
     */
    private void updateSingleOfferProfileView(User targetUser, CircleImageView offerProfile_cirlcularImage, TextView offerProfile_name, boolean isAccepted)
    {

        if (targetUser == null)
            return;

        Profile[] profiles = targetUser.getProfile();
        if (profiles.length > 0) {
            Profile targetUserProfile = profiles[0];
            String userName = targetUserProfile.getFirstName();
            if (offerProfile_name != null) {
                offerProfile_name.setText(userName);

                if (isAccepted) {
                    offerProfile_name.setText(userName + " (accepted)");
                }
            }

            if (offerProfile_cirlcularImage != null) {
                String imgUrlStr = targetUserProfile.getProfileImageUrl();
                if (!TextUtils.isEmpty(imgUrlStr)) {
                    Picasso.with(ListingOwnerDetailsActivity.this)
                            .load(imgUrlStr)
                            .placeholder(R.drawable.ic_profile_placeholder)
                            .error(R.drawable.ic_profile_placeholder)
                            .fit()
                            .centerCrop()
                            .into(offerProfile_cirlcularImage);
                } else {
                    offerProfile_cirlcularImage.setImageResource(R.drawable.ic_profile_placeholder);
                }
            }
        } else {
            String userEmail = targetUser.getEmail();
            String[] split = userEmail.split("@");
            String usernameCandidate = split[0];
            if (offerProfile_name != null) {
                offerProfile_name.setText(usernameCandidate);
            }
        }
    }

    private void proceedToListingOfferActivity(ListingOffer offer)
    {
        // The offer's own status is sent first; if any other offer in listingOffers is accepted,
        // the status extra is replaced with "accepted_others". Buyer name and image URL are added
        // only when the buyer is already in buyerMap, and a user without a profile sends only the
        // email's local part as the name.
        Intent intent = new Intent(ListingOwnerDetailsActivity.this, ListingOwnerOfferActivity.class);
        intent.putExtra("intent_buyer_user_id", offer.getUserId());
        intent.putExtra("intent_offer_amount", offer.getAmount());
        intent.putExtra("intent_offer_id", offer.getId());
        intent.putExtra("intent_offer_status", offer.getStatus());
        for (ListingOffer o : listingOffers) {
            if (o.getId() == offer.getId()) {

            } else if (o.isAccepted()) {
                intent.putExtra("intent_offer_status", "accepted_others");
            }
        }

        if (buyerMap.containsKey("" + offer.getUserId())) {
            User u = buyerMap.get("" + offer.getUserId());
            if (u.getProfile().length > 0) {
                Profile profile = u.getProfile()[0];
                intent.putExtra("intent_offer_buyer_name", profile.getFirstName());
                intent.putExtra("intent_offer_buyer_image_url", profile.getProfileImageUrl());
            } else {
                intent.putExtra("intent_offer_buyer_name", u.getEmail().split("@")[0]);
            }
        }

        // Requires the listing to be loaded; until then the tap does nothing.
        if (listing == null) {
            return;
        }
        // Listing id, title, thumbnail and selling price are added only after the null check
        // above.
        intent.putExtra("intent_listing_id", listing.getId());
        intent.putExtra("intent_listing_title", listing.getTitle());
        for (int i = 0; i < listing.getImageRefs().length; i++) {
            ImageRef imageRef = listing.getImageRefs()[i];
            // Sends the URL of the image ref whose descriptor is "front1", ignoring case; if
            // several match, the last one wins, and if none match no thumbnail extra is sent.
            if (imageRef.getImageDescriptor().equalsIgnoreCase("front1")) {  // get front1 image to show as thumbnail
                intent.putExtra("intent_listing_thumbnail_url", imageRef.getImageURL());
            }
        }

        for (int i = 0; i < listing.getFields().length; i++) {
            ListingField listingField = listing.getFields()[i];
            if (listingField.getFName().equals("sellingPrice")) {
                // A numeric selling price gets US grouping, so "45000" becomes "45,000"; a value
                // that cannot be parsed is sent unchanged.
                String sellingPrice = listingField.getFValue();
                try {
                    sellingPrice = NumberFormat.getNumberInstance(Locale.US).format(Double.parseDouble(listingField.getFValue()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                intent.putExtra("intent_listing_selling_price", sellingPrice);
            }
            if (listingField.getFName().equals("registrationDate")) {
                String regDate = listingField.getFValue();
            }
            if (listingField.getFName().equals("carType")) {
                String carType = listingField.getFValue();
            }
            if (listingField.getFName().equals("mileage")) {
                String mileage = listingField.getFValue();
            }
        }

        // Request code 10001 is matched in onActivityResult to decide whether offers should be
        // fetched again.
        startActivityForResult(intent, 10001);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Result codes 1 and 2 both fetch offers again; any other result, including the user
        // backing out, leaves the list as it is.
        if (requestCode == 10001) {
            if (resultCode == 1) {
                refreshOffersFromServer();
            } else if (resultCode == 2) {
                refreshOffersFromServer();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Clears the menu before inflating so rebuilding it after invalidateOptionsMenu does not
        // repeat items. The delete item's text turns red only if a TextView with that id is found;
        // otherwise the colour is left unchanged.
        menu.clear();
        getMenuInflater().inflate(R.menu.menu_listing_owner_details, menu);
        View deleteView = findViewById(R.id.action_delete_listing);
        if (deleteView != null && deleteView instanceof TextView) {
            TextView deleteTV = (TextView) deleteView;
            deleteTV.setTextColor(Color.RED);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();

        // The up button goes through onBackPressed so the caller still gets the result set there.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        if (id == R.id.action_edit_listing) {
            gotoEditListing();
            return true;
        }

        if (id == R.id.action_delete_listing) {
            deleteListing();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed()
    {

        // Returns RESULT_OK with a "Notif Status" extra of "Done" to the activity that started
        // this one, then closes.
        Intent returnIntent = new Intent();
        returnIntent.putExtra("Notif Status", "Done");
        setResult(RESULT_OK, returnIntent);
        finish();
    }

    /**
     * Shared by every owner-listing fetch: the first load, onResume, renewal and mark-as-sold. It
     * closes the loading dialog on both outcomes and updates the screen only when the status is 1
     * and a listing is present; otherwise it shows a generic error toast.
     */
    private final CallbackHandler<ListingResponse> getListingHandler = new CallbackHandler<ListingResponse>()
    {
        @Override
        public void onSuccess(ListingResponse response, ErrorResponse errorResponse)
        {
            if (loadingDialg != null && loadingDialg.isShowing()) {
                loadingDialg.dismiss();
            }

            if (response.getStatus() == 1 && response.getListing() != null) { // success
                listing = response.getListing();

                final ListingItem mUListingItem = new ListingItem(listing);

                Long loginUserId = null;
                try {
                    if (ListingOwnerDetailsActivity.this.loginUserId != null) {
                        loginUserId = Long.parseLong(ListingOwnerDetailsActivity.this.loginUserId);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                for (ListingFavourite listingFavourite : listing.getFavourites()) {
                    if (loginUserId != null && listingFavourite.getUserId().equals(loginUserId)) {
                        break;
                    }
                }

                // Rebuilds the options menu once a listing is loaded.
                ListingOwnerDetailsActivity.this.invalidateOptionsMenu();

                updateView(mUListingItem, listing);

            } else {
                Toast.makeText(MApplication.getAppContext(), "An error has occurred. Please try again!", Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onFailure(ErrorResponse errorResponse)
        {
            // Logs the error, closes the loading dialog and shows the toast picked by HTTP status
            // code; the screen keeps its current contents.
            Log.e(TAG, errorResponse.toString());

            if (loadingDialg != null && loadingDialg.isShowing()) {
                loadingDialg.dismiss();
            }

            Toast.makeText(MApplication.getAppContext(), Constants.TOAST_ERROR_MESSAGE.get(errorResponse.getHTTPStatusCode()), Toast.LENGTH_SHORT).show();
        }
    };

}
