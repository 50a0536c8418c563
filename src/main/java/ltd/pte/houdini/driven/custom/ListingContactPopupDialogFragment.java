/*
 * Shows a listing's contact options in an alert dialog. Each parsed name and number gets WhatsApp,
 * call, SMS and copy actions, and a dialog-level chat button opens a chat about the listing.
 * Callers must hand over the data with setListing or setListingItem before the dialog is created,
 * because onCreateDialog builds the view from listingItem and only the Listing survives recreation
 * through the saved bundle. The listing's sgcm flag chooses between two button sets. Each action,
 * and the first hand-over of a listing, is reported to the analytics handler under TAG.
 */
package ltd.pte.houdini.driven.custom;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Telephony;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import ltd.pte.houdini.driven.MApplication;
import ltd.pte.houdini.driven.R;
import ltd.pte.houdini.driven.activities.ChatActivity;
import ltd.pte.houdini.driven.handlers.AnalyticsExternalHandler;
import ltd.pte.houdini.driven.handlers.AnalyticsType;
import ltd.pte.houdini.driven.models.pojo.ContactInfo;
import ltd.pte.houdini.driven.models.pojo.Listing;
import ltd.pte.houdini.driven.models.view.CustomFontTextView;
import ltd.pte.houdini.driven.models.view.ListingItem;

public class ListingContactPopupDialogFragment extends DialogFragment {
    /**
     * Also serves as the screen name for every analytics event and log line this dialog produces.
     */
    public static final String TAG = "ListingContactPopupDialogFragment";

    /**
     * Drives everything the dialog shows. The listing field below is kept only so it can be
     * written to the saved state.
     */
    private ListingItem listingItem;
    private Listing listing;

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        LayoutInflater layoutInflater = getActivity().getLayoutInflater();
        View view = layoutInflater.inflate(R.layout.dialog_listing_contact, null);
        ListView listView = view.findViewById(R.id.dialog_listing_contact_list_view);
        CustomFontTextView externalNoteView = view.findViewById(R.id.dialog_listing_contact_external_note);
        LinearLayout dismissButton = view.findViewById(R.id.dialog_listing_contact_dismiss_btn);
        LinearLayout chatButton = view.findViewById(R.id.dialog_listing_contact_chat_btn);
        ImageButton closeButton = view.findViewById(R.id.dialog_listing_cross_close_button);

        // Only a Listing is saved across recreation, so state given through setListingItem alone
        // is absent here after a restore, and the fragment then dismisses itself.
        if (savedInstanceState != null) {
            // Restore the listing saved in onSaveInstanceState
            Listing listingFromSavedInstance = savedInstanceState.getParcelable("listing");
            // A restored listing replaces any item set earlier, and a new view item is built from
            // it.
            if (listingFromSavedInstance != null) {
                this.listing = listingFromSavedInstance;
                listingItem = new ListingItem(listingFromSavedInstance);
            }
        }

        if (listingItem != null) {
            // The contact JSON is parsed into (name, number) pairs. An empty result still yields
            // one placeholder row through the adapter.
            ArrayList<Pair<String, String>> contacts = ContactInfo.getContactsFromJSONString(listingItem.getContactsJsonString());
            listView.setAdapter(new ContactOptionsAdapter(getContext(), listingItem, contacts));
            // When isSgcm is true, the external note and dismiss button are shown and the close
            // and chat buttons are hidden; otherwise the reverse applies.
            externalNoteView.setVisibility(listingItem.isSgcm() ? View.VISIBLE : View.GONE);
            dismissButton.setVisibility(listingItem.isSgcm() ? View.VISIBLE : View.GONE);

            closeButton.setVisibility(listingItem.isSgcm() ? View.GONE : View.VISIBLE);
            chatButton.setVisibility(listingItem.isSgcm() ? View.GONE : View.VISIBLE);
        } else {
            // getDialog() is still null while the dialog is being created.
            dismiss();
        }

        // These listeners are attached even on the dismiss path. getDialog is read only at click
        // time, when the dialog exists.
        dismissButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ListingContactPopupDialogFragment.this.getDialog().cancel();
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ListingContactPopupDialogFragment.this.getDialog().cancel();
            }
        });

        chatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The owner id is turned into a string so it can be compared with the logged-in
                // user's id. A match shows a toast instead of opening a chat.
                if (String.valueOf(listingItem.getListingOwner()).equals(MApplication.getLoginUserId())) {
                    Toast.makeText(MApplication.getAppContext(), "Unable to start chat with self", Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(ListingContactPopupDialogFragment.this.getContext(), ChatActivity.class);
                    // Only the listing id is passed on; nothing else from the item reaches the
                    // chat screen.
                    intent.putExtra("intent_listing_id", listingItem.getListingId());
                    ListingContactPopupDialogFragment.this.startActivity(intent);
                }
            }
        });

        // Create the AlertDialog
        builder.setView(view);

        return builder.create();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // This holds whatever setListing last gave. When the data came only through
        // setListingItem, listing is null and nothing is written.
        if (listing != null) {
            outState.putParcelable("listing", listing);
        }
    }

    public void setListing(Listing listing) {
        // The Main Popup event is logged only while no item has been set, so replacing the listing
        // does not count a second popup. The listing must be non-null, because its id is read
        // first.
        if (this.listingItem == null) {
            AnalyticsExternalHandler.logCustomEvent(TAG, AnalyticsType.ContactPopup, "Contact", "Main Popup", String.valueOf(listing.getId()), null);
        }
        this.listing = listing;
        this.listingItem = new ListingItem(listing);
    }

    public void setListingItem(ListingItem listingItem) {
        // This logs the same one-time Main Popup event as setListing, labelled with the item's
        // listing id. The listing field is left unchanged, so this item is not written to the
        // saved state.
        if (this.listingItem == null) {
            AnalyticsExternalHandler.logCustomEvent(TAG, AnalyticsType.ContactPopup, "Contact", "Main Popup", listingItem.getListingId().toString(), null);
        }
        this.listingItem = listingItem;
    }

    /**
     * Adapter with one row per contact pair, or a single placeholder row when there are none. It
     * uses the outer fragment's activity to inflate views and start intents.
     */
    private class ContactOptionsAdapter extends BaseAdapter {
        private Context context;
        private ListingItem listingItem;
        private ArrayList<Pair<String, String>> contacts = new ArrayList<>();
        private String branchShareUrl;

        ContactOptionsAdapter(Context context, ListingItem listingItem, ArrayList<Pair<String, String>> contacts) {
            this.context = context;
            this.listingItem = listingItem;
            this.contacts = contacts;
        }

        private String getMessageToSend() {
            // The share URL is built on first use and cached. A null result is retried on the next
            // call, and until then the message names a fixed fallback address; the listing title
            // ends the message.
            if (branchShareUrl == null) {
                branchShareUrl = MApplication.getListingShareUrl(listingItem);
            }
            return "Hello, I saw your advertisement on " + (branchShareUrl == null ? "www.carlistings.example/app" : branchShareUrl) + ". I would like to know more about your car, " + listingItem.getListingTitle();
        }

        @Override
        public boolean isEnabled(int position) {
            // The rows themselves cannot be selected; only the buttons inside them respond to
            // taps.
            return false;
        }

        @Override
        public int getCount() {
            // Zero contacts still gives one row for the placeholder: 0 becomes 1, and 3 stays 3.
            return Math.max(contacts.size(), 1);
        }

        @Override
        public Object getItem(int position) {
            // The placeholder row has no item behind it, so it reports null.
            return contacts.isEmpty() ? null : contacts.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (contacts.isEmpty()) {
                // The placeholder is inflated fresh and convertView is ignored, since it uses a
                // different layout from the contact rows.
                LayoutInflater layoutInflater = getActivity().getLayoutInflater();
                View view = layoutInflater.inflate(R.layout.list_item_autocomplete_item, parent, false);
                TextView contactNoteTextView = view.findViewById(R.id.list_item_autocomplete_item_tv);
                contactNoteTextView.setText(R.string.no_number_provided);
                return view;
            }

            // Contact rows reuse a recycled view when one is given. All listeners are set again
            // below so that they capture this row's number, not the number of a row the view
            // showed before.
            if (convertView == null) {
                LayoutInflater layoutInflater = getActivity().getLayoutInflater();
                convertView = layoutInflater.inflate(R.layout.list_item_contact_option, parent, false);
            }
            CustomFontTextView nameTextView = convertView.findViewById(R.id.list_item_contact_name);
            CustomFontTextView contactNumberTextView = convertView.findViewById(R.id.list_item_contact_number);

            ImageView chatButton = convertView.findViewById(R.id.list_item_contact_chat_btn);
            ImageView whatsappButton = convertView.findViewById(R.id.list_item_contact_whatsapp_btn);
            ImageView callButton = convertView.findViewById(R.id.list_item_contact_call_btn);
            ImageView smsButton = convertView.findViewById(R.id.list_item_contact_sms_btn);
            ImageView copyButton = convertView.findViewById(R.id.list_item_contact_copy_btn);

            // first is the display name, and second is the number that every action uses.
            Pair<String, String> contact = contacts.get(position);
            final String name = contact.first;
            final String contactNumber = contact.second;

            nameTextView.setText(name);
            contactNumberTextView.setText(contactNumber);

            // The per-row chat button is always hidden; chatting goes through the dialog-level
            // button.
            chatButton.setVisibility(View.GONE);

            whatsappButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The number gets a fixed +65 prefix and the prepared message as its text.
                        // setPackage limits the view intent to the WhatsApp app, so if that app is
                        // absent startActivity throws and the catch shows a toast.
                        Uri uri = Uri.parse("https://api.whatsapp.com/send?phone=+65" + contactNumber + "&text=" + getMessageToSend());
                        Intent whatsappIntent = new Intent(Intent.ACTION_VIEW, uri);
                        whatsappIntent.setPackage("com.whatsapp");
                        startActivity(whatsappIntent);
                        if (listingItem != null) {
                            // The label joins the listing id and the number with a space; id 42
                            // and number 81234567 give "42 81234567".
                            AnalyticsExternalHandler.logCustomEvent(TAG, AnalyticsType.ContactAction, "Contact", "Whatsapp", listingItem.getListingId() + " " + contactNumber, null);
                        }
                    } catch (Exception e) {
                        Toast.makeText(MApplication.getAppContext(), "Unable to connect to whatsapp", Toast.LENGTH_SHORT).show();
                        Log.e(TAG, "Error: " + e.getMessage());
                    }
                }
            });
            callButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        PackageManager pm = getContext().getPackageManager();
                        // Devices without telephony get a toast instead. ACTION_CALL dials at once
                        // and needs the call permission; if it is missing, the SecurityException
                        // lands in the catch.
                        if (pm.hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
                            Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + contactNumber));
                            startActivity(callIntent);
                            if (listingItem != null) {
                                AnalyticsExternalHandler.logCustomEvent(TAG, AnalyticsType.ContactAction, "Contact", "Call", listingItem.getListingId() + " " + contactNumber, null);
                            }
                        } else {
                            Toast.makeText(MApplication.getAppContext(), "No Call Feature", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        Toast.makeText(MApplication.getAppContext(), "Unable to call number", Toast.LENGTH_SHORT).show();
                        Log.e(TAG, "Error: " + e.getMessage());
                    }
                }
            });
            smsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Sends plain text with the number in the address extra. On API 19 and
                        // later the intent targets the default SMS app when one is set; otherwise
                        // any app that handles plain-text sends may take it.
                        Intent sendIntent = new Intent(Intent.ACTION_SEND);
                        sendIntent.setType("text/plain");
                        sendIntent.putExtra("address", contactNumber);
                        sendIntent.putExtra(Intent.EXTRA_TEXT, getMessageToSend());
                        String defaultSmsPackageName = null;
                        if (Build.VERSION.SDK_INT >= 19) {
                            defaultSmsPackageName = Telephony.Sms.getDefaultSmsPackage(context);
                        }
                        if (defaultSmsPackageName != null) {
                            sendIntent.setPackage(defaultSmsPackageName);
                        }
                        startActivity(sendIntent);

                        if (listingItem != null) {
                            AnalyticsExternalHandler.logCustomEvent(TAG, AnalyticsType.ContactAction, "Contact", "SMS", listingItem.getListingId() + " " + contactNumber, null);
                        }
                    } catch (Exception e) {
                        Toast.makeText(MApplication.getAppContext(), "Unable to sms number", Toast.LENGTH_SHORT).show();
                        Log.e(TAG, "Error: " + e.getMessage());
                    }
                }
            });
            copyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // If the clipboard service is null, an error toast is shown and no event is
                    // logged.
                    ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("Copied Text", contactNumber);
                    if (clipboard != null) {
                        clipboard.setPrimaryClip(clip);
                        Toast.makeText(MApplication.getAppContext(), "Number Copied!", Toast.LENGTH_SHORT).show();

                        if (listingItem != null) {
                            AnalyticsExternalHandler.logCustomEvent(TAG, AnalyticsType.ContactAction, "Contact", "Copy", listingItem.getListingId() + " " + contactNumber, null);
                        }
                    } else {
                        Toast.makeText(MApplication.getAppContext(), "Error: Unable to copy number", Toast.LENGTH_SHORT).show();
                    }
                }
            });

            return convertView;
        }
    }
}
