/*
 * Lets a logged-in buyer view a listing and make or change a price offer on it. Listing details
 * arrive as intent extras and fill the header. If a user id is stored, the buyer's existing offer
 * is then fetched while a loading dialog shows. Fetching and submitting share one callback,
 * getListingOfferHandler, which stores the returned offer, fills the price field and locks it once
 * the offer is accepted. A later submit sends the stored offer's id with the new amount.
 */
package ltd.pte.houdini.driven.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.KeyListener;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.squareup.picasso.Picasso;

import java.text.NumberFormat;
import java.util.Locale;

import ltd.pte.houdini.driven.MApplication;
import ltd.pte.houdini.driven.R;
import ltd.pte.houdini.driven.custom.DrivenActivity;
import ltd.pte.houdini.driven.handlers.CallbackHandler;
import ltd.pte.houdini.driven.handlers.ListingHandler;
import ltd.pte.houdini.driven.misc.MSharedPreferences;
import ltd.pte.houdini.driven.misc.Utility;
import ltd.pte.houdini.driven.models.pojo.ListingOffer;
import ltd.pte.houdini.driven.models.pojo.ListingOfferBuyer;
import ltd.pte.houdini.driven.models.responses.ErrorResponse;
import ltd.pte.houdini.driven.models.responses.ListingOfferResponse;
import ltd.pte.houdini.driven.models.view.ListingItem;

public class ListingOfferActivity extends DrivenActivity {

    public static final String TAG = "ListingOfferActivity";

    private MaterialDialog loadingDialg;

    /**
     * Defaults to 0 when the intent has no intent_listing_id extra.
     */
    private Long listingId;
    /**
     * Both are read from shared preferences; a null user id is taken as not logged in, and the id
     * is kept as a string and parsed to a long for each request.
     */
    private String userId, userToken;

    // UI component
    private ImageView listing_iv;
    private TextView title_tv, summary_tv, location_tv, sellingPrice_tv;
    private EditText offerPrice_et;

    // offer
    private ListingOffer offer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listing_offer);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_common_back);
        getSupportActionBar().setTitle("Offer Details");

        Intent intent = getIntent();
        this.listingId = intent.getLongExtra("intent_listing_id", 0);
        String listingTitle = intent.getStringExtra("intent_listing_title");
        String listingThumbnailURL = intent.getStringExtra("intent_listing_thumbnail_url");
        String listingSellingPrice = intent.getStringExtra("intent_listing_selling_price");

        this.userId = MSharedPreferences.getInstance(getApplicationContext()).getString("spk_login_user");
        this.userToken = MSharedPreferences.getInstance(getApplicationContext()).getString("spk_user_jwt");

        Log.e(TAG, "Lisitng id " + this.listingId);

        // Only id, title, image URL and price come from the extras; summary and location are left
        // unset, so the location shows "N.A." unless ListingItem supplies a non-blank value.
        ListingItem listingItem = new ListingItem();
        listingItem.setListingId(this.listingId);
        listingItem.setListingTitle(listingTitle);
        listingItem.setImageURL(listingThumbnailURL);
        listingItem.setListingPrice(listingSellingPrice);

        if (listingTitle != null) {
            getSupportActionBar().setTitle(listingTitle);
        }

        // Display loading dialog
        this.loadingDialg = Utility.buildLoadingDialog(this);
        // The dialog stays up until the offer callback runs, or is dismissed at once below when
        // there is no user id to fetch for.
        if (this.loadingDialg != null) {
            if (!this.loadingDialg.isShowing()) {
                this.loadingDialg.show();
            }
        }

        // Init UI component
        this.listing_iv = (ImageView) findViewById(R.id.activity_listing_offer_iv);
        this.title_tv = (TextView) findViewById(R.id.activity_listing_offer_title);
        this.summary_tv = (TextView) findViewById(R.id.activity_listing_offer_summary);
        this.location_tv = (TextView) findViewById(R.id.activity_listing_offer_location);
        this.sellingPrice_tv = (TextView) findViewById(R.id.activity_listing_offer_selling_price);
        this.offerPrice_et = (EditText) findViewById(R.id.activity_listing_offers_offer_price_et);
        TextView offerTV = (TextView) findViewById(R.id.activity_listing_offer_offer_tv);

        // Update views
        this.updateView(listingItem);

        // GET existing offer
        if (this.userId != null) {
            // Long.parseLong throws NumberFormatException if the stored id is not a whole number.
            ListingHandler.getInstance().getListingOffer(this.listingId, Long.parseLong(this.userId), this.userToken, TAG, getListingOfferHandler);
        } else {
            this.loadingDialg.dismiss();
        }

        // Submit offer
        offerTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an empty field (after trimming) is caught here; text that is not a number
                // is caught when submitOffer parses it.
                if (!offerPrice_et.getText().toString().trim().equals("")) {
                    submitOffer();
                } else {
                    Toast.makeText(MApplication.getAppContext(), "Please enter a valid offer amount.", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Without an image URL the placeholder is set directly; with one, Picasso shows the
     * placeholder while loading and on error, and fit with centerCrop fills the view's bounds
     * without distortion.
     */
    private void updateView(ListingItem listingItem) {
        if (!TextUtils.isEmpty(listingItem.getImageURL())) {
            Picasso.with(this)
                    .load(listingItem.getImageURL())
                    .placeholder(R.drawable.image_placeholder)
                    .error(R.drawable.image_placeholder)
                    .fit()
                    .centerCrop()
                    .into(this.listing_iv);
        } else {
            this.listing_iv.setImageResource(R.drawable.image_placeholder);
        }
        this.title_tv.setText(listingItem.getListingTitle());
        this.summary_tv.setText(listingItem.getListingSummary(true));
        if (listingItem.getListingLocation() == null || listingItem.getListingLocation().trim().equals("")) {
            this.location_tv.setText("N.A.");
        } else {
            this.location_tv.setText(listingItem.getListingLocation());
        }
        this.sellingPrice_tv.setText(listingItem.getListingPrice());
    }

    private void submitOffer() {
        if (this.userId == null) {
            Toast.makeText(MApplication.getAppContext(), "Please log in to make an offer.", Toast.LENGTH_SHORT).show();
            return;
        }
        ListingOfferBuyer body = new ListingOfferBuyer();
        // When an offer was loaded or returned earlier, its id goes in the body so this submit
        // refers to that offer; otherwise the id is left unset.
        if (this.offer != null) {
            body.setId(this.offer.getId());
        }
        body.setListingId(this.listingId);
        body.setUserId(Long.parseLong(this.userId));
        try {
            // Commas are stripped because the field is filled in US number format, which groups
            // thousands with commas: "12,500.50" becomes 12500.5. Any other non-numeric text
            // throws, shows the toast and sends nothing.
            body.setAmount(Double.parseDouble(this.offerPrice_et.getText().toString().trim().replaceAll(",", "")));
        } catch (Exception ex) {
            ex.printStackTrace();
            Toast.makeText(MApplication.getAppContext(), "Please enter a valid offer amount.", Toast.LENGTH_SHORT).show();
            return;
        }

        // The reply goes to the same handler as the first fetch, so a successful submit refreshes
        // the field and its lock state from the returned offer.
        this.loadingDialg.show();
        ListingHandler.getInstance().submitListingOffer(this.listingId, this.userToken, body, TAG, getListingOfferHandler);
    }

    /**
     * Shared by fetch and submit. A reply with no offer sets the stored offer to null and leaves
     * the field as it was, so the next submit carries no id.
     */
    private final CallbackHandler<ListingOfferResponse> getListingOfferHandler = new CallbackHandler<ListingOfferResponse>() {
        @Override
        public void onSuccess(ListingOfferResponse listingOfferResponse, ErrorResponse errorResponse) {
            Log.d(TAG, listingOfferResponse.toString());
            if (loadingDialg != null) {
                if (loadingDialg.isShowing()) {
                    loadingDialg.dismiss();
                }
            }
            offer = listingOfferResponse.getListingOffer();
            if (offer != null) {
                // US formatting adds thousands commas, e.g. 12500.5 shows as "12,500.5", which
                // submitOffer strips back out before parsing.
                String price = NumberFormat.getNumberInstance(Locale.US).format(offer.getAmount());
                offerPrice_et.setText(price);

                // Check if offer has been accepted
                if (offer.getStatus().equals("accepted")) {
                    offerPrice_et.setFocusable(false);
                    offerPrice_et.setFocusableInTouchMode(false);

                    if (offerPrice_et.getKeyListener() != null) {
                        // The key listener is saved in the view's tag before being removed, so a
                        // later reply that is not accepted can restore typing.
                        offerPrice_et.setTag(offerPrice_et.getKeyListener());
                    }
                    offerPrice_et.setEnabled(false);
                    offerPrice_et.setClickable(false);
                    offerPrice_et.setKeyListener(null);
                } else {
                    offerPrice_et.setFocusable(true);
                    offerPrice_et.setFocusableInTouchMode(true);

                    if (offerPrice_et.getKeyListener() != null) {
                        offerPrice_et.setTag(offerPrice_et.getKeyListener());
                    }
                    offerPrice_et.setEnabled(true);
                    offerPrice_et.setClickable(true);
                    // Restores the listener kept in the tag; if the field was never locked, the
                    // current listener was just stored and is set again with no change.
                    if (offerPrice_et.getTag() != null) {
                        offerPrice_et.setKeyListener((KeyListener) offerPrice_et.getTag());
                    }
                }
            }
        }

        @Override
        public void onFailure(ErrorResponse errorResponse) {
            Log.e(TAG, errorResponse.toString());
            if (loadingDialg != null) {
                if (loadingDialg.isShowing()) {
                    loadingDialg.dismiss();
                }
            }
            // Clearing the offer on failure means the next submit is sent without an id.
            offer = null;
            Toast.makeText(MApplication.getAppContext(), errorResponse.getMessage(), Toast.LENGTH_SHORT).show();
        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow in the action bar acts as back; other items fall through to the default
        // handling.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
