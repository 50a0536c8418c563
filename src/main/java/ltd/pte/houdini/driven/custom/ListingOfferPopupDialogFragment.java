/*
 * Builds a dialog in which a buyer makes, updates or retracts an offer on a listing, and sends
 * each action through ListingHandler. A listener is told when the server replies. setListingItem,
 * and setOffer for an existing offer, must be called before the dialog is created. With no listing
 * item the fragment dismisses itself. With no offer it opens in make-offer mode. With an offer it
 * opens in change mode, with the amount prefilled and a retract button shown. The user id and
 * token are read from MSharedPreferences when a button is tapped. A loading dialog shown during
 * each request keeps a second tap from sending again.
 */
package ltd.pte.houdini.driven.custom;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatImageView;
import android.text.Selection;
import android.view.View;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.Locale;

import ltd.pte.houdini.driven.MApplication;
import ltd.pte.houdini.driven.R;
import ltd.pte.houdini.driven.activities.ListingOfferActivity;
import ltd.pte.houdini.driven.handlers.CallbackHandler;
import ltd.pte.houdini.driven.handlers.ListingHandler;
import ltd.pte.houdini.driven.misc.MSharedPreferences;
import ltd.pte.houdini.driven.misc.Utility;
import ltd.pte.houdini.driven.models.pojo.ListingOffer;
import ltd.pte.houdini.driven.models.pojo.ListingOfferBuyer;
import ltd.pte.houdini.driven.models.responses.ErrorResponse;
import ltd.pte.houdini.driven.models.responses.ListingOfferResponse;
import ltd.pte.houdini.driven.models.view.CustomFontEditText;
import ltd.pte.houdini.driven.models.view.CustomFontTextView;
import ltd.pte.houdini.driven.models.view.ListingItem;

public class ListingOfferPopupDialogFragment extends DialogFragment {
    /**
     * Shown when the offer passed in has already been accepted.
     */
    public static final String ERROR_MSG_OFFER_ACCEPTED = "Your offer has been accepted. Please talk to the seller if you require any assistance. You can only make changes to your offer if the seller undoes the acceptance of the offer.";

    /**
     * Used as the request tag for both the submit and cancel calls; it holds the activity's simple
     * name, not this class's.
     */
    public static final String TAG = ListingOfferActivity.class.getSimpleName();

    private ListingOfferPopupDialogListener listener;
    private MaterialDialog loadingDialg;

    private ListingItem listingItem;
    private ListingOffer offer;

    /**
     * Kept as a field so the click handler reads the amount the user has typed.
     */
    private CustomFontEditText offerAmount_et;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_listing_offer, null);

        loadingDialg = Utility.buildLoadingDialog(getContext());

        final CustomFontTextView titleTv = (CustomFontTextView) view.findViewById(R.id.dialog_offer_title);
        final CustomFontTextView carTitleTv = (CustomFontTextView) view.findViewById(R.id.dialog_offer_car_title);
        CustomFontTextView carSummaryTv = (CustomFontTextView) view.findViewById(R.id.dialog_offer_car_summary);
        CustomFontTextView carSellingPriceTv = (CustomFontTextView) view.findViewById(R.id.dialog_offer_car_sellingPrice);

        offerAmount_et = (CustomFontEditText) view.findViewById(R.id.dialog_offer_offerAmount);

        final CustomFontTextView makeOfferBtn = (CustomFontTextView) view.findViewById(R.id.dialog_offer_makeOffer_btn);
        final CustomFontTextView retractOfferBtn = (CustomFontTextView) view.findViewById(R.id.dialog_offer_retractOffer_btn);

        final AppCompatImageView dismissBtn = (AppCompatImageView) view.findViewById(R.id.dialog_offer_dismiss_btn);

        // getDialog() is still null while the dialog is being created, so the fragment dismisses
        // itself instead.
        if (listingItem == null) {
            dismiss();
        } else {
            carTitleTv.setText(listingItem.getListingTitle());
            carSummaryTv.setText(listingItem.getListingSummary(true));
            carSellingPriceTv.setText(listingItem.getListingPrice());
            if (offer == null) {
                // Adjust for making offer
                titleTv.setText(R.string.make_offer_label);
                makeOfferBtn.setText(R.string.make_offer_label);
                offerAmount_et.setText("");
                retractOfferBtn.setVisibility(View.GONE);
            } else {
                // An accepted offer shows the message and dismisses, but the change-offer setup
                // below still runs.
                if (offer.isAccepted()) {
                    Toast.makeText(MApplication.getAppContext(), ERROR_MSG_OFFER_ACCEPTED, Toast.LENGTH_SHORT).show();
                    dismiss();
                }

                // Adjust for changing offer
                titleTv.setText(R.string.change_offer_label);
                makeOfferBtn.setText(R.string.update_offer_label);
                // Shows whole units only: 12500.0 appears as "12500", and 12500.6 rounds to
                // "12501".
                offerAmount_et.setText(String.format(Locale.US, "%.0f", offer.getAmount()));
                // Places the cursor after the prefilled digits so that typing continues from the
                // end.
                Selection.setSelection(offerAmount_et.getText(), offerAmount_et.length());
                retractOfferBtn.setVisibility(View.VISIBLE);
            }
        }

        makeOfferBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String userId = MSharedPreferences.getInstance(getContext()).getString("spk_login_user");
                String token = MSharedPreferences.getInstance(getContext()).getString("spk_user_jwt");
                // Read from the listing item, which the null check above requires for the dialog
                // to stay open.
                Long listingId = listingItem.getListingId();

                ListingOfferBuyer offer = new ListingOfferBuyer();

                // Carries the existing offer's id so the request refers to that offer; a new offer
                // is sent without an id.
                if (ListingOfferPopupDialogFragment.this.offer != null) {
                    offer.setId(ListingOfferPopupDialogFragment.this.offer.getId());
                }

                offer.setListingId(listingId);
                offer.setUserId(Long.parseLong(userId));

                try {
                    // Trims the text and removes commas before parsing, so " 12,500 " becomes
                    // 12500.0. Anything still not a number shows "Invalid Amount" and nothing is
                    // sent.
                    offer.setAmount(Double.parseDouble(offerAmount_et.getText().toString().trim().replaceAll(",", "")));
                } catch (Exception e) {
                    Toast.makeText(MApplication.getAppContext(), "Invalid Amount", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                    return;
                }

                // Ignores the tap while a request is in flight; the amount has already been
                // validated at this point.
                if (loadingDialg != null && !loadingDialg.isShowing()) {
                    loadingDialg.show();

                    ListingHandler.getInstance().submitListingOffer(listingId, token, offer, TAG, new CallbackHandler<ListingOfferResponse>() {
                        @Override
                        public void onSuccess(ListingOfferResponse response, ErrorResponse error) {
                            if ((loadingDialg != null) && loadingDialg.isShowing()) {
                                loadingDialg.dismiss();
                            }

                            // The listener is notified on every success response, regardless of
                            // status.
                            if (listener != null) {
                                listener.onOfferMade();
                            }

                            // Only status 1 shows the confirmation and closes the dialog.
                            if (response.getStatus() == 1) {
                                Toast.makeText(MApplication.getAppContext(), "Offer Submitted", Toast.LENGTH_SHORT).show();
                                getDialog().cancel();
                            }
                        }

                        @Override
                        public void onFailure(ErrorResponse error) {
                            // No null check is needed here, because the request only starts after
                            // loadingDialg was found to be non-null.
                            loadingDialg.dismiss();
                            Toast.makeText(MApplication.getAppContext(), error.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });

        retractOfferBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The retract button is hidden when there is no offer, and this check also stops
                // the handler from running in that case.
                if (offer != null) {
                    if (loadingDialg != null && !loadingDialg.isShowing()) {
                        String token = MSharedPreferences.getInstance(getContext()).getString("spk_user_jwt");

                        loadingDialg.show();

                        // Uses the offer's own listing id and offer id rather than listingItem's.
                        ListingHandler.getInstance().cancelListingOffer(offer.getListingId(), offer.getId(), token, TAG, new CallbackHandler<ListingOfferResponse>() {
                            @Override
                            public void onSuccess(ListingOfferResponse response, ErrorResponse error) {
                                if ((loadingDialg != null) && loadingDialg.isShowing()) {
                                    loadingDialg.dismiss();
                                }

                                // Called on every success response, before the status check.
                                if (listener != null) {
                                    listener.onOfferRetracted();
                                }

                                if (response.getStatus() == 1) {
                                    Toast.makeText(MApplication.getAppContext(), "Offer Retracted", Toast.LENGTH_SHORT).show();
                                    // Closes the dialog only after the server confirms the
                                    // retraction with status 1.
                                    getDialog().cancel();
                                }
                            }

                            @Override
                            public void onFailure(ErrorResponse error) {
                                if ((loadingDialg != null) && loadingDialg.isShowing()) {
                                    loadingDialg.dismiss();
                                }

                                // Shows the server's error text and leaves the dialog open.
                                Toast.makeText(MApplication.getAppContext(), error.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
            }
        });

        dismissBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancels the dialog without sending anything.
                getDialog().cancel();
            }
        });

        builder.setView(view);

        return builder.create();
    }

    public void setListener(ListingOfferPopupDialogListener dialogListener) {
        this.listener = dialogListener;
    }

    /**
     * Must be set before the dialog is created; without it onCreateDialog dismisses the fragment.
     */
    public void setListingItem(ListingItem listingItem) {
        this.listingItem = listingItem;
    }

    /**
     * Must be set before the dialog is created. A null offer selects make-offer mode, and a
     * non-null one selects change mode.
     */
    public void setOffer(ListingOffer offer) {
        this.offer = offer;
    }

    /**
     * Callbacks fired from the success handlers of the submit and retract requests.
     */
    public interface ListingOfferPopupDialogListener {
        void onOfferMade();

        void onOfferRetracted();
    }
}
