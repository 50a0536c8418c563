/*
 * Shows a dialog in which the seller records a listing as sold and sends that sale through
 * ListingHandler.markListingAsSold, then tells a listener when the server replies. The caller sets
 * the listing id, the accepted-offer flag, the offer and the listener before the dialog is built,
 * because onCreateDialog reads them once. When an offer was accepted, its amount is shown and
 * sent. Otherwise the amount typed into the field is parsed and sent. A loading dialog is shown
 * during the request and also acts as a guard against sending twice.
 */
package ltd.pte.houdini.driven.custom;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

import ltd.pte.houdini.driven.MApplication;
import ltd.pte.houdini.driven.R;
import ltd.pte.houdini.driven.handlers.CallbackHandler;
import ltd.pte.houdini.driven.handlers.ListingHandler;
import ltd.pte.houdini.driven.misc.Utility;
import ltd.pte.houdini.driven.models.pojo.ListingOffer;
import ltd.pte.houdini.driven.models.pojo.ListingOfferBuyer;
import ltd.pte.houdini.driven.models.responses.ErrorResponse;
import ltd.pte.houdini.driven.models.responses.ListingOfferResponse;
import ltd.pte.houdini.driven.models.view.CustomFontEditText;
import ltd.pte.houdini.driven.models.view.CustomFontTextView;

public class ListingMarkAsSoldPopupDialogFragment extends DialogFragment {

    /**
     * Passed as the request tag to markListingAsSold.
     */
    public static final String TAG = "ListingMarkAsSoldPopupDialogFragment";

    private ListingMarkasSoldPopupDialogListener listener;
    /**
     * When true, the amount sent comes from listingOffer rather than the text field, so
     * listingOffer must be set as well.
     */
    private boolean isOfferAccepted;
    private ListingOffer listingOffer;
    private long listingId;
    /**
     * Built in onCreateDialog; while it is showing, further taps on mark-as-sold are ignored.
     */
    private MaterialDialog loadingDialg;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_listing_mark_as_sold, null);

        this.loadingDialg = Utility.buildLoadingDialog(getActivity());
        CustomFontTextView cancelTv = (CustomFontTextView) view.findViewById(R.id.dialog_mark_as_sold_cancel_tv);
        final CustomFontTextView markAsSoldTv = (CustomFontTextView) view.findViewById(R.id.dialog_mark_as_sold_mark_as_sold_tv);
        final CustomFontEditText dialog_amount_et = (CustomFontEditText) view.findViewById(R.id.dialog_mark_as_sold_amount_et);
        CustomFontTextView offerTv = (CustomFontTextView) view.findViewById(R.id.dialog_listing_mark_as_sold_offer_tv);

        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDialog().cancel();
            }
        });

        // US currency format with no decimals: 25000.0 becomes "$25,000". The prefix and suffix
        // are set so that -500.0 reads "-$500" instead of following the locale's default negative
        // pattern.
        DecimalFormat priceFormat = (DecimalFormat) NumberFormat.getCurrencyInstance(Locale.US);
        priceFormat.setNegativePrefix("-" + priceFormat.getCurrency().getSymbol());
        priceFormat.setNegativeSuffix("");
        priceFormat.setMaximumFractionDigits(0);

        if (this.isOfferAccepted) {
            offerTv.setText("You have accepted an offer for " + priceFormat.format(this.listingOffer.getAmount()));
        } else {
            offerTv.setVisibility(View.GONE);
        }

        markAsSoldTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field must be non-empty even when an accepted offer supplies the amount,
                // because this check runs first.
                if (dialog_amount_et.getText().length() > 0) {
                    // Skips the tap while a request is already in flight.
                    if (loadingDialg != null && !loadingDialg.isShowing()) {

                        loadingDialg.show();

                        ListingOfferBuyer offer = new ListingOfferBuyer();
                        offer.setListingId(listingId);

                        // The user id and the amount are both parsed here. A failure in either
                        // closes the loading dialog and shows the same amount message without
                        // sending anything.
                        try {
                            offer.setUserId(Long.parseLong(MApplication.getLoginUserId()));

                            if (isOfferAccepted) {
                                offer.setAmount(listingOffer.getAmount());
                            } else {
                                offer.setAmount(Double.parseDouble(dialog_amount_et.getText().toString()));
                            }
                        } catch (Exception exception) {
                            loadingDialg.dismiss();
                            Toast.makeText(MApplication.getAppContext(), "Please key in a valid amount", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        ListingHandler.getInstance().markListingAsSold(listingId, offer, TAG, new CallbackHandler<ListingOfferResponse>() {
                            @Override
                            public void onSuccess(ListingOfferResponse response, ErrorResponse error) {
                                if ((loadingDialg != null) && loadingDialg.isShowing()) {
                                    loadingDialg.dismiss();
                                }

                                // The listener is notified on every success response, before the
                                // status is checked.
                                if (listener != null) {
                                    listener.onMarkedAsSold();
                                }

                                // Only status 1 shows the confirmation and closes the dialog; any
                                // other status leaves it open with no message.
                                if (response.getStatus() == 1) {
                                    Toast.makeText(MApplication.getAppContext(), "Successfully marked as sold", Toast.LENGTH_SHORT).show();
                                    getDialog().cancel();
                                }
                            }

                            @Override
                            public void onFailure(ErrorResponse error) {
                                if ((loadingDialg != null) && loadingDialg.isShowing()) {
                                    loadingDialg.dismiss();
                                }

                                // Shows the server's error text; the dialog stays open so the user
                                // can try again.
                                Toast.makeText(MApplication.getAppContext(), error.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                } else {
                    Toast.makeText(MApplication.getAppContext(), "Please key in amount", Toast.LENGTH_SHORT).show();
                }
            }
        });

        builder.setView(view);

        return builder.create();
    }

    public void setListingId(long listingId) {
        this.listingId = listingId;
    }

    public void setListener(ListingMarkasSoldPopupDialogListener listener) {
        this.listener = listener;
    }

    public void setOfferAccepted(boolean offerAccepted) {
        this.isOfferAccepted = offerAccepted;
    }

    public void setListingOffer(ListingOffer listingOffer) {
        this.listingOffer = listingOffer;
    }

    /**
     * Called from the success callback of the sale request.
     */
    public interface ListingMarkasSoldPopupDialogListener {
        void onMarkedAsSold();
    }
}
