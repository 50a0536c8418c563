package ltd.pte.houdini.driven.activities;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;
import java.util.Calendar;

import ltd.pte.houdini.driven.MApplication;
import ltd.pte.houdini.driven.R;
import ltd.pte.houdini.driven.adapters.GridListingsRVAdapter;
import ltd.pte.houdini.driven.adapters.ViewPagerImageAdapter;
import ltd.pte.houdini.driven.custom.DrivenActivity;
import ltd.pte.houdini.driven.custom.InfiniteViewPager;
import ltd.pte.houdini.driven.custom.ListingContactPopupDialogFragment;
import ltd.pte.houdini.driven.custom.ListingOfferPopupDialogFragment;
import ltd.pte.houdini.driven.custom.LoanCalculator;
import ltd.pte.houdini.driven.handlers.AnalyticsHandler;
import ltd.pte.houdini.driven.handlers.AnalyticsType;
import ltd.pte.houdini.driven.handlers.CallbackHandler;
import ltd.pte.houdini.driven.handlers.ListingHandler;
import ltd.pte.houdini.driven.handlers.UserHandler;
import ltd.pte.houdini.driven.misc.Utility;
import ltd.pte.houdini.driven.models.pojo.CarFields;
import ltd.pte.houdini.driven.models.pojo.ImageRef;
import ltd.pte.houdini.driven.models.pojo.Listing;
import ltd.pte.houdini.driven.models.pojo.ListingFavourite;
import ltd.pte.houdini.driven.models.pojo.ViewBody;
import ltd.pte.houdini.driven.models.responses.BaseResponse;
import ltd.pte.houdini.driven.models.responses.ErrorResponse;
import ltd.pte.houdini.driven.models.responses.IDResponse;
import ltd.pte.houdini.driven.models.responses.ListingOfferResponse;
import ltd.pte.houdini.driven.models.responses.ListingResponse;
import ltd.pte.houdini.driven.models.responses.ListingsResponse;
import ltd.pte.houdini.driven.models.responses.UserResponse;
import ltd.pte.houdini.driven.models.view.ListingItem;

/**
 * A listing as a buyer sees it: photos, title, price, specs, seller, the buyer's actions
 * (favourite, share, contact, offer, chat), a loan calculator and similar listings. The view is
 * recorded once the listing has loaded. An offer is made or changed in the offer popup, or in
 * ListingOfferActivity ("My offer"). intent_is_sell_preview shows the seller's new listing with
 * the way to payment instead of the buyer's actions; intent_is_uniboard_preview shows the owner's
 * listing without them.
 */
public class ListingDetailsActivity extends DrivenActivity {
    private static final double DEFAULT_IR = 2.98;
    private static final int DEFAULT_LOAN_PERIOD = 60;
    private static final double DEFAULT_DOWNPAYMENT_PERCENT = 0.3;

    private long listingId;
    private boolean isSellPreview;
    private boolean isUniboardPreview;
    private Listing listing;
    private ListingItem listingItem;
    private boolean isFavourited = false;

    private MaterialDialog loadingDialg;
    private InfiniteViewPager images_vp;
    private ViewPagerImageAdapter imagesAdapter;
    private LinearLayout imagesIndicator_ll;
    private View content_ll;
    private TextView error_tv;
    private TextView title_tv;
    private TextView price_tv;
    private TextView summary_tv;
    private TextView seller_tv;
    private ImageView favourite_iv;
    private LinearLayout specs_ll;
    private LoanCalculator loanCalculator;
    private ArrayList<ListingItem> similarItems = new ArrayList<>();
    private GridListingsRVAdapter similarAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listing_details);

        Intent intent = getIntent();
        listingId = intent.getLongExtra("intent_listing_id", 0L);
        isSellPreview = intent.getBooleanExtra("intent_is_sell_preview", false);
        isUniboardPreview = intent.getBooleanExtra("intent_is_uniboard_preview", false);
        String title = intent.getStringExtra("intent_listing_title");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_common_back);
        getSupportActionBar().setTitle(title != null ? title : "Listing");

        content_ll = findViewById(R.id.activity_listing_details_content_ll);
        error_tv = (TextView) findViewById(R.id.activity_listing_details_error_tv);
        images_vp = (InfiniteViewPager) findViewById(R.id.activity_listing_details_images_vp);
        imagesIndicator_ll = (LinearLayout) findViewById(R.id.activity_listing_details_images_indicator_ll);
        title_tv = (TextView) findViewById(R.id.activity_listing_details_title_tv);
        price_tv = (TextView) findViewById(R.id.activity_listing_details_price_tv);
        summary_tv = (TextView) findViewById(R.id.activity_listing_details_summary_tv);
        seller_tv = (TextView) findViewById(R.id.activity_listing_details_seller_tv);
        favourite_iv = (ImageView) findViewById(R.id.activity_listing_details_favourite_iv);
        specs_ll = (LinearLayout) findViewById(R.id.activity_listing_details_specs_ll);

        boolean isBuyer = !isSellPreview && !isUniboardPreview;
        findViewById(R.id.activity_listing_details_actions_ll).setVisibility(isBuyer ? View.VISIBLE : View.GONE);
        findViewById(R.id.activity_listing_details_pay_tv).setVisibility(isSellPreview ? View.VISIBLE : View.GONE);

        RecyclerView similar_rv = (RecyclerView) findViewById(R.id.activity_listing_details_similar_rv);
        similar_rv.setLayoutManager(new GridLayoutManager(this, 2));
        similarAdapter = new GridListingsRVAdapter(this, similarItems, getSupportFragmentManager(), true);
        similar_rv.setAdapter(similarAdapter);

        images_vp.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateIndicator(imagesAdapter.getActualPosition(position));
            }
        });

        setOnClickListeners();

        loadingDialg = Utility.buildLoadingDialog(this);
        loadingDialg.show();
        ListingHandler.getInstance().getListing(listingId, TAG, new CallbackHandler<ListingResponse>() {
            @Override
            public void onSuccess(ListingResponse response, ErrorResponse errorResponse) {
                if (response.getStatus() == 1 && response.getListing() != null) {
                    updateView(response.getListing());
                } else {
                    hideLoadingDialog();
                    showError();
                }
            }

            @Override
            public void onFailure(ErrorResponse errorResponse) {
                hideLoadingDialog();
                showError();
            }
        });
    }

    private void setOnClickListeners() {
        seller_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listing != null) {
                    Intent intent = new Intent(ListingDetailsActivity.this, UserProfileActivity.class);
                    intent.putExtra("intent_listing_user_profile_id", listing.getOwnerId());
                    startActivity(intent);
                }
            }
        });
        favourite_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listing != null && requireLogin()) {
                    toggleFavourite();
                }
            }
        });
        findViewById(R.id.activity_listing_details_share_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listingItem != null) {
                    MApplication.shareListing(listingItem);
                }
            }
        });
        findViewById(R.id.activity_listing_details_contact_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listing != null) {
                    ListingContactPopupDialogFragment df = new ListingContactPopupDialogFragment();
                    df.setListing(listing);
                    df.show(getSupportFragmentManager(), ListingContactPopupDialogFragment.TAG);
                }
            }
        });
        findViewById(R.id.activity_listing_details_offer_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listing != null && requireLogin()) {
                    showOfferPopup();
                }
            }
        });
        findViewById(R.id.activity_listing_details_offer_details_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listing != null && requireLogin()) {
                    Intent intent = new Intent(ListingDetailsActivity.this, ListingOfferActivity.class);
                    intent.putExtra("intent_listing_id", listingId);
                    intent.putExtra("intent_listing_title", listingItem.getListingTitle());
                    intent.putExtra("intent_listing_thumbnail_url", listingItem.getImageURL());
                    intent.putExtra("intent_listing_selling_price", listingItem.getListingPrice());
                    startActivity(intent);
                }
            }
        });
        findViewById(R.id.activity_listing_details_chat_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listing != null && requireLogin()) {
                    Intent intent = new Intent(ListingDetailsActivity.this, ChatActivity.class);
                    intent.putExtra("intent_listing_id", listingId);
                    startActivity(intent);
                }
            }
        });
        findViewById(R.id.activity_listing_details_pay_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ListingDetailsActivity.this, PaymentActivity.class));
            }
        });
        findViewById(R.id.activity_listing_details_loan_apply_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listing != null && loanCalculator != null && requireLogin()) {
                    startActivity(loanApplicationIntent());
                }
            }
        });
    }

    /**
     * A guest is sent to log in; true when someone is logged in.
     */
    private boolean requireLogin() {
        if (MApplication.isLoggedIn()) {
            return true;
        }
        Toast.makeText(MApplication.getAppContext(), "Please log in first.", Toast.LENGTH_SHORT).show();
        startActivity(new Intent(this, LoginActivity.class));
        return false;
    }

    private void updateView(Listing listing) {
        this.listing = listing;
        listingItem = new ListingItem(listing);

        title_tv.setText(listingItem.getListingTitle());
        price_tv.setText(listingItem.getListingPrice());
        summary_tv.setText(listingItem.getListingSummary(true));

        ArrayList<String> images = new ArrayList<>();
        for (ImageRef imageRef : listingItem.getImagesREFs()) {
            images.add(imageRef.getImageURL());
        }
        if (images.isEmpty()) {
            images.add("");
            hideLoadingDialog();
        }
        imagesAdapter = new ViewPagerImageAdapter(this, images);
        images_vp.setAdapter(imagesAdapter);
        imagesIndicator_ll.removeAllViews();
        for (int i = 0; i < images.size(); i++) {
            imagesIndicator_ll.addView(new ImageView(this));
        }
        updateIndicator(0);

        specs_ll.removeAllViews();
        String[][] specs = {
                {"Make", listingItem.getListingCarMake()}, {"Model", listingItem.getListingCarModel()},
                {"Depreciation", listingItem.getListingDepre()}, {"Mileage", listingItem.getListingMileage()},
                {"Registered", listingItem.getListingRegDate()}, {"COE left", listingItem.getListingYearsLeft()},
                {"Engine", listingItem.getListingEngineCap()}, {"Power", listingItem.getListingPower()},
                {"Transmission", listingItem.getListingTransmission()}, {"Owners", listingItem.getListingOwnersCount()},
                {"Road tax", listingItem.getListingRoadTax()}, {"OMV", listingItem.getListingOMV()},
                {"ARF", listingItem.getListingARF()}, {"COE", listingItem.getListingCOE()},
                {"Description", listingItem.getListingDesc()}};
        for (String[] spec : specs) {
            TextView row = new TextView(this);
            row.setText(spec[0] + ": " + spec[1]);
            specs_ll.addView(row);
        }

        isFavourited = false;
        String loginUserId = MApplication.getLoginUserId();
        if (listing.getFavourites() != null && loginUserId != null) {
            for (ListingFavourite favourite : listing.getFavourites()) {
                if (loginUserId.equals(String.valueOf(favourite.getUserId()))) {
                    isFavourited = true;
                }
            }
        }
        favourite_iv.setImageResource(isFavourited ? R.drawable.ic_liked : R.drawable.ic_like);

        loadSeller();
        initLoanCalculator();
        loadSimilarListings();
        if (!isSellPreview && !isUniboardPreview) {
            recordView();
        }
    }

    private void loadSeller() {
        UserHandler.getInstance().getDetailedUser(listing.getOwnerId(), MApplication.getLoginUserJWT(), TAG, new CallbackHandler<UserResponse>() {
            @Override
            public void onSuccess(UserResponse response, ErrorResponse errorResponse) {
                if (response.getStatus() == 1 && response.getUser() != null && response.getUser().getProfile().length > 0) {
                    seller_tv.setText("Sold by " + response.getUser().getProfile()[0].getFirstName() + " " + response.getUser().getProfile()[0].getLastName());
                }
            }

            @Override
            public void onFailure(ErrorResponse errorResponse) {
            }
        });
    }

    private void initLoanCalculator() {
        double price = listing.getSellingPrice();
        loanCalculator = new LoanCalculator(
                (EditText) findViewById(R.id.activity_listing_details_loan_price_et),
                (EditText) findViewById(R.id.activity_listing_details_loan_ir_et),
                (EditText) findViewById(R.id.activity_listing_details_loan_period_et),
                (EditText) findViewById(R.id.activity_listing_details_loan_downpayment_et),
                (ImageView) findViewById(R.id.activity_listing_details_loan_price_plus_iv),
                (ImageView) findViewById(R.id.activity_listing_details_loan_price_minus_iv),
                (ImageView) findViewById(R.id.activity_listing_details_loan_period_plus_iv),
                (ImageView) findViewById(R.id.activity_listing_details_loan_period_minus_iv),
                (ImageView) findViewById(R.id.activity_listing_details_loan_ir_plus_iv),
                (ImageView) findViewById(R.id.activity_listing_details_loan_ir_minus_iv),
                (ImageView) findViewById(R.id.activity_listing_details_loan_downpayment_plus_iv),
                (ImageView) findViewById(R.id.activity_listing_details_loan_downpayment_minus_iv),
                (RelativeLayout) findViewById(R.id.activity_listing_details_loan_outer_rl),
                (TextView) findViewById(R.id.activity_listing_details_loan_extra_tv),
                (LinearLayout) findViewById(R.id.activity_listing_details_loan_warnings_ll),
                (TextView) findViewById(R.id.activity_listing_details_loan_warnings_tv),
                (TextView) findViewById(R.id.activity_listing_details_loan_amount_tv),
                (TextView) findViewById(R.id.activity_listing_details_loan_total_tv),
                (TextView) findViewById(R.id.activity_listing_details_loan_interest_tv),
                (TextView) findViewById(R.id.activity_listing_details_loan_monthly_tv),
                price, DEFAULT_IR, DEFAULT_LOAN_PERIOD, price * DEFAULT_DOWNPAYMENT_PERCENT);
    }

    /**
     * What LoanProviderSelectionActivity reads: the calculator's figures and the car's PARF, COE
     * years left and OMV.
     */
    private Intent loanApplicationIntent() {
        Intent intent = new Intent(this, LoanProviderSelectionActivity.class);
        intent.putExtra("intent_listing_id", listingId);
        intent.putExtra("intent_listing_selling_price", loanCalculator.getSellingPrice());
        intent.putExtra("intent_xtras_loan_interest_rate", loanCalculator.getInterestRate());
        intent.putExtra("intext_xtras_loan_period", loanCalculator.getLoanPeriod());
        intent.putExtra("intent_xtras_loan_downpayment", loanCalculator.getDownpayment());
        CarFields car = listing.getListingCar();
        if (car != null) {
            intent.putExtra("intent_xtras_listing_is_parf", car.getParf() != null && car.getParf() > 0);
            if (car.getOmv() != null) {
                intent.putExtra("intent_xtras_listing_omv", car.getOmv().doubleValue());
            }
            if (car.getCoeExpiryDate() != null) {
                double yearsLeft = (car.getCoeExpiryDate().getTime() - Calendar.getInstance().getTimeInMillis()) / (365.25 * 24 * 3600 * 1000);
                intent.putExtra("intent_xtras_listing_years_left", yearsLeft);
            }
        }
        return intent;
    }

    private void loadSimilarListings() {
        ListingHandler.getInstance().getSimilarListings(listingId, TAG, 1, 10, new CallbackHandler<ListingsResponse>() {
            @Override
            public void onSuccess(ListingsResponse response, ErrorResponse errorResponse) {
                if (response.getStatus() == 1 && response.getListings() != null) {
                    similarItems.clear();
                    for (Listing similar : response.getListings()) {
                        similarItems.add(new ListingItem(similar));
                    }
                    similarAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(ErrorResponse errorResponse) {
            }
        });
    }

    private void recordView() {
        ViewBody viewBody = new ViewBody();
        viewBody.setViewerDeviceId(Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
        viewBody.setViewType("listing");
        viewBody.setViewRefId(String.valueOf(listingId));
        AnalyticsHandler.getInstance().createView(TAG, MApplication.getLoginUserJWT(), viewBody, new CallbackHandler<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse responseBase, ErrorResponse errorResponse) {
            }

            @Override
            public void onFailure(ErrorResponse errorResponse) {
            }
        });
        logEventForAnalytics(AnalyticsType.ListingView, "Listing", "View", String.valueOf(listingId), null);
    }

    private void toggleFavourite() {
        final boolean favourite = !isFavourited;
        CallbackHandler<IDResponse> callback = new CallbackHandler<IDResponse>() {
            @Override
            public void onSuccess(IDResponse response, ErrorResponse errorResponse) {
                if (response.getStatus() == 1) {
                    isFavourited = favourite;
                    favourite_iv.setImageResource(favourite ? R.drawable.ic_liked : R.drawable.ic_like);
                    Intent intent = new Intent(String.valueOf(listingId));
                    intent.putExtra("favourite", favourite ? 1 : 0);
                    android.support.v4.content.LocalBroadcastManager.getInstance(ListingDetailsActivity.this).sendBroadcast(intent);
                }
            }

            @Override
            public void onFailure(ErrorResponse errorResponse) {
                Toast.makeText(MApplication.getAppContext(), "Unable to update your favourites.", Toast.LENGTH_SHORT).show();
            }
        };
        if (favourite) {
            ListingHandler.getInstance().favouriteListing(MApplication.getLoginUserJWT(), listingId, TAG, callback);
        } else {
            ListingHandler.getInstance().unfavouriteListing(MApplication.getLoginUserJWT(), listingId, TAG, callback);
        }
    }

    /**
     * The offer popup, with the buyer's current offer when there is one.
     */
    private void showOfferPopup() {
        final ListingOfferPopupDialogFragment df = new ListingOfferPopupDialogFragment();
        df.setListingItem(listingItem);
        ListingHandler.getInstance().getListingOffer(listingId, Long.valueOf(MApplication.getLoginUserId()), MApplication.getLoginUserJWT(), TAG, new CallbackHandler<ListingOfferResponse>() {
            @Override
            public void onSuccess(ListingOfferResponse response, ErrorResponse errorResponse) {
                df.setOffer(response.getListingOffer());
                df.show(getSupportFragmentManager(), ListingOfferPopupDialogFragment.TAG);
            }

            @Override
            public void onFailure(ErrorResponse errorResponse) {
                df.show(getSupportFragmentManager(), ListingOfferPopupDialogFragment.TAG);
            }
        });
    }

    private void updateIndicator(int selected) {
        for (int i = 0; i < imagesIndicator_ll.getChildCount(); i++) {
            ((ImageView) imagesIndicator_ll.getChildAt(i)).setImageResource(i == selected
                    ? R.drawable.custom_circular_indicator_selected : R.drawable.custom_circular_indicator_unselected);
        }
    }

    public void hideLoadingDialog() {
        if (loadingDialg != null && loadingDialg.isShowing()) {
            loadingDialg.dismiss();
        }
    }

    public void showError() {
        if (listing == null) {
            content_ll.setVisibility(View.GONE);
            error_tv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * PhotoViewerActivity gives back the index of the photo it showed last.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 9000 && resultCode == RESULT_OK && data != null && imagesAdapter != null) {
            images_vp.setCurrentItem(data.getIntExtra("intent_photo_viewer_current_image_index", 0));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
