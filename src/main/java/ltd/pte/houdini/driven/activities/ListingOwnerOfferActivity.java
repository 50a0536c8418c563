/*
 * Shows one buyer's offer on a listing to the listing owner and lets the owner accept or unaccept
 * it. onCreate first fills the screen from intent extras. It then fetches the offer from the
 * server using the listing and buyer ids, and only a successful fetch stores the offer field that
 * acceptOffer and unacceptOffer require. The status extra decides which action the button runs. A
 * successful accept or unaccept sets result code 1 or 2 and closes the screen, so the calling
 * screen can tell which change was made.
 */
package ltd.pte.houdini.driven.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.NumberFormat;
import java.util.Locale;

import ltd.pte.houdini.driven.MApplication;
import ltd.pte.houdini.driven.R;
import ltd.pte.houdini.driven.custom.DrivenActivity;
import ltd.pte.houdini.driven.flavor.Constants;
import ltd.pte.houdini.driven.handlers.CallbackHandler;
import ltd.pte.houdini.driven.handlers.ListingHandler;
import ltd.pte.houdini.driven.misc.MSharedPreferences;
import ltd.pte.houdini.driven.misc.Utility;
import ltd.pte.houdini.driven.models.pojo.ListingOffer;
import ltd.pte.houdini.driven.models.responses.ErrorResponse;
import ltd.pte.houdini.driven.models.responses.ListingOfferResponse;
import ltd.pte.houdini.driven.models.view.ListingItem;

public class ListingOwnerOfferActivity extends DrivenActivity {
    public static final String TAG = ListingOwnerOfferActivity.class.getSimpleName();

    /**
     * Shared loading dialog. It is shown before each server call and dismissed in both the success
     * and the failure callback, so it closes whatever the outcome. Every use checks for null
     * first.
     */
    private MaterialDialog loadingDialg;

    private TextView title_tv;
    private TextView summary_tv;
    private TextView sellingPrice_tv;
    private TextView offerPrice_tv;
    private ImageView listing_iv;

    /**
     * Taken from the intent extras, where a missing extra becomes 0. Accept and unaccept send
     * these ids, not ids from the fetched offer.
     */
    private Long listingId;
    private Long offerId;
    /**
     * Set only by the offer fetch in onCreate and cleared when that fetch fails. acceptOffer and
     * unacceptOffer do nothing while it is null, so the button has no effect until a fetch has
     * returned an offer.
     */
    private ListingOffer offer;
    /**
     * Login token read from shared preferences and sent with every server call on this screen.
     */
    private String userToken;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listing_owner_offer);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_common_back);
        getSupportActionBar().setTitle("Offer Details");

        Intent intent = getIntent();
        listingId = intent.getLongExtra("intent_listing_id", 0);
        // The long extra is turned into text here and parsed back with Long.parseLong before the
        // fetch. A missing extra gives "0", which parses back to 0.
        String buyerUserId = "" + intent.getLongExtra("intent_buyer_user_id", 0);
        // Read as a long extra, as the owner's page puts it (a Long).
        offerId = intent.getLongExtra("intent_offer_id", 0);
        String status = intent.getStringExtra("intent_offer_status");
        // Shown at once so the screen has an amount before the server replies. A successful fetch
        // replaces it with the fetched amount.
        Double offerAmount = intent.getDoubleExtra("intent_offer_amount", 0.0);
        String buyerName = intent.getStringExtra("intent_offer_buyer_name");
        String buyerImageUrl = intent.getStringExtra("intent_offer_buyer_image_url");


        String listing_name = intent.getStringExtra("intent_listing_title");
        String listing_thumbnail_url = intent.getStringExtra("intent_listing_thumbnail_url");
        String listing_selling_price = intent.getStringExtra("intent_listing_selling_price");

        userToken = MSharedPreferences.getInstance(getApplicationContext()).getString("spk_user_jwt");

        // Listing fields come straight from the extras. The selling price stays the string it was
        // sent as, and updateView shows it unchanged.
        final ListingItem listingItem = new ListingItem();
        listingItem.setListingId(listingId);
        listingItem.setListingTitle(listing_name);
        listingItem.setImageURL(listing_thumbnail_url);
        listingItem.setListingPrice(listing_selling_price);

        if (listing_name != null) {
            getSupportActionBar().setTitle(listing_name);
        }

        loadingDialg = Utility.buildLoadingDialog(ListingOwnerOfferActivity.this);

        CircleImageView profileImageView;
        TextView nameTv, actionTv;

        // Opened before the offer fetch starts; both fetch callbacks close it.
        if (loadingDialg != null && !loadingDialg.isShowing()) {
            loadingDialg.show();
        }

        listing_iv = (ImageView) findViewById(R.id.activity_listing_owner_offer_iv);
        title_tv = (TextView) findViewById(R.id.activity_listing_owner_offer_title);
        summary_tv = (TextView) findViewById(R.id.activity_listing_owner_offer_summary);
        sellingPrice_tv = (TextView) findViewById(R.id.activity_listing_owner_offer_selling_price);
        offerPrice_tv = (TextView) findViewById(R.id.activity_listing_owner_offer_amount_tv);

        profileImageView = (CircleImageView) findViewById(R.id.activity_listing_owner_offer_profile_iv);
        nameTv = (TextView) findViewById(R.id.activity_listing_owner_offer_name_tv);
        actionTv = (TextView) findViewById(R.id.activity_listing_owner_offer_accept_tv);

        // Locale.US fixes the grouping and decimal marks whatever the device locale, e.g. 12500.5
        // is shown as 12,500.5.
        offerPrice_tv.setText(NumberFormat.getNumberInstance(Locale.US).format(offerAmount));

        if (!TextUtils.isEmpty(buyerImageUrl)) {
            Picasso.with(this)
                    .load(buyerImageUrl)
                    .placeholder(R.drawable.ic_profile_placeholder)
                    .error(R.drawable.ic_profile_placeholder)
                    .fit()
                    .centerCrop()
                    .into(profileImageView);
        } else {
            profileImageView.setImageResource(R.drawable.ic_profile_placeholder);
        }

        updateView(listingItem);

        if (buyerUserId != null) {
            // Fetches the current offer for this listing and buyer. The result decides whether the
            // accept and unaccept actions can run, because both need offer to be set.
            ListingHandler.getInstance().getListingOffer(listingId, Long.parseLong(buyerUserId), userToken, TAG, new CallbackHandler<ListingOfferResponse>() {
                @Override
                public void onSuccess(ListingOfferResponse result, ErrorResponse errorResponse) {
                    if (loadingDialg != null && loadingDialg.isShowing()) {
                        loadingDialg.dismiss();
                    }

                    // Status 1 means success. Any other status only logs the message, which leaves
                    // offer unset and keeps the amount from the intent on screen.
                    if (result.getStatus() == 1) {
                        offer = result.getListingOffer();

                        if (offer != null) {
                            String amount = NumberFormat.getNumberInstance(Locale.US).format(result.getListingOffer().getAmount());
                            offerPrice_tv.setText(amount);
                        }
                    } else {
                        Log.e(TAG, result.getMessage());
                    }
                }

                @Override
                public void onFailure(ErrorResponse errorResponse) {
                    Log.e(TAG, errorResponse.toString());

                    if (loadingDialg != null && loadingDialg.isShowing()) {
                        loadingDialg.dismiss();
                    }

                    // Clearing offer here keeps accept and unaccept inert after a failed fetch.
                    offer = null;

                    // The toast text is looked up by the HTTP status code of the failed call.
                    Toast.makeText(MApplication.getAppContext(),
                            Constants.TOAST_ERROR_MESSAGE.get(errorResponse.getHTTPStatusCode()),
                            Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            loadingDialg.dismiss();
        }

        if (buyerName != null) {
            nameTv.setText(buyerName);
        }
        // Status matching ignores case. "accepted" turns the button into unaccept and marks the
        // buyer name, and "accepted_others" and "cancelled" only show a toast. Any other status
        // lets the owner accept.
        if (status.equalsIgnoreCase("accepted")) {
            actionTv.setText(R.string.unaccept_offer);
            actionTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    unacceptOffer();
                }
            });
            // Overrides the plain name set above, so a buyer name N becomes "N (accepted)". With
            // no name, only "(accepted)" is shown.
            nameTv.setText(buyerName != null ? String.format("%s (accepted)", buyerName) : "(accepted)");
        } else if (status.equalsIgnoreCase("accepted_others")) {
            actionTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toast.makeText(MApplication.getAppContext(),"You have already accepted another offer. Unaccept that first",Toast.LENGTH_SHORT).show();
                }
            });
        } else if (status.equalsIgnoreCase("cancelled")) {
            actionTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toast.makeText(MApplication.getAppContext(),"Offer invalid",Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            actionTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    acceptOffer();
                }
            });
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The action bar's up arrow, enabled in onCreate, acts as the back button.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Fills the listing area from the item built out of the intent extras. With no image URL it
     * shows the placeholder without loading anything, and Picasso falls back to the same
     * placeholder if a load fails.
     */
    private void updateView(ListingItem listingItem) {
        if (!TextUtils.isEmpty(listingItem.getImageURL())) {
            Picasso.with(this)
                    .load(listingItem.getImageURL())
                    .placeholder(R.drawable.image_placeholder)
                    .error(R.drawable.image_placeholder)
                    .fit()
                    .centerCrop()
                    .into(listing_iv);
        } else {
            listing_iv.setImageResource(R.drawable.image_placeholder);
        }

        title_tv.setText(listingItem.getListingTitle());
        summary_tv.setText(listingItem.getListingSummary(false));
        sellingPrice_tv.setText(listingItem.getListingPrice());
    }

    /**
     * Runs only once the fetch has stored offer, and sends the listing id and offer id from the
     * intent. On status 1 it returns result code 1 to the caller and finishes. On any other status
     * it stays open and shows a retry message.
     */
    private void acceptOffer() {
        if (offer != null) {

            if (loadingDialg != null && !loadingDialg.isShowing()) {
                loadingDialg.show();
            }

            ListingHandler.getInstance().acceptListingOffer(listingId, offerId, userToken, TAG, new CallbackHandler<ListingOfferResponse>() {
                @Override
                public void onSuccess(ListingOfferResponse result, ErrorResponse errorResponse) {
                    if (loadingDialg != null && loadingDialg.isShowing()) {
                        loadingDialg.dismiss();
                    }

                    if (result.getStatus() == 1) {
                        // Result code 1 tells the caller the offer was accepted, while
                        // unacceptOffer uses 2.
                        setResult(1);
                        Toast.makeText(MApplication.getAppContext(), "Offer accepted", Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        Toast.makeText(MApplication.getAppContext(), "An error has occurred. Please try again!", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(ErrorResponse errorResponse) {
                    Log.e(TAG, errorResponse.toString());

                    if (loadingDialg != null && loadingDialg.isShowing()) {
                        loadingDialg.dismiss();
                    }

                    Toast.makeText(MApplication.getAppContext(),
                            Constants.TOAST_ERROR_MESSAGE.get(errorResponse.getHTTPStatusCode()),
                            Toast.LENGTH_SHORT).show();
                }
            });

        }
    }

    /**
     * Works like acceptOffer but calls the unaccept request. The button reaches it only when the
     * status extra is "accepted", and it finishes with result code 2 on success.
     */
    private void unacceptOffer() {
        if (offer != null) {
            if (loadingDialg != null && !loadingDialg.isShowing()) {
                loadingDialg.show();
            }

            ListingHandler.getInstance().unacceptListingOffer(listingId, offerId, userToken, TAG, new CallbackHandler<ListingOfferResponse>() {
                @Override
                public void onSuccess(ListingOfferResponse result, ErrorResponse errorResponse) {
                    if (loadingDialg != null && loadingDialg.isShowing()) {
                        loadingDialg.dismiss();
                    }

                    if (result.getStatus() == 1) {
                        setResult(2);
                        Toast.makeText(MApplication.getAppContext(), "Offer unaccepted", Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        Toast.makeText(MApplication.getAppContext(), "An error has occurred. Please try again!", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(ErrorResponse errorResponse) {
                    Log.e(TAG, errorResponse.toString());

                    if (loadingDialg != null && loadingDialg.isShowing()) {
                        loadingDialg.dismiss();
                    }

                    Toast.makeText(MApplication.getAppContext(),
                            Constants.TOAST_ERROR_MESSAGE.get(errorResponse.getHTTPStatusCode()),
                            Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
