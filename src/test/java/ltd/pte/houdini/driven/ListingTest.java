/*
 * Opens ListingDetailsActivity for listing ids served by RestStandIn. The tests check the page
 * content, the photo viewer round trip, favourites, seller contacts, offers, the loan calculator
 * and the seller's profile. Where a feature needs a user, a test logs in through loggedInAs, then
 * taps views and reads the intents, toasts, dialogs and broadcasts that follow. Effects on the
 * server are checked in the held collections of RestStandIn. A test also edits a held item in
 * place, and the next request then returns the changed item.
 */
package ltd.pte.houdini.driven;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import ltd.pte.houdini.driven.activities.ChatActivity;
import ltd.pte.houdini.driven.activities.ListingDetailsActivity;
import ltd.pte.houdini.driven.activities.ListingOfferActivity;
import ltd.pte.houdini.driven.activities.LoanProviderSelectionActivity;
import ltd.pte.houdini.driven.activities.LoginActivity;
import ltd.pte.houdini.driven.activities.PhotoViewerActivity;
import ltd.pte.houdini.driven.activities.ProfileFavouritesActivity;
import ltd.pte.houdini.driven.activities.SearchActivity;
import ltd.pte.houdini.driven.activities.UserProfileActivity;
import ltd.pte.houdini.driven.adapters.ProfileFavouritesRVAdapter;
import ltd.pte.houdini.driven.custom.ListingOfferPopupDialogFragment;
import ltd.pte.houdini.driven.standin.RestStandIn;

@RunWith(RobolectricTestRunner.class)
public class ListingTest extends AppTest {

    /**
     * Returns once either the title has text or the error view is visible, so a found listing and
     * an unknown one both end the wait.
     */
    static ListingDetailsActivity listing(long id) {
        final ListingDetailsActivity page = start(ListingDetailsActivity.class, new Intent().putExtra("intent_listing_id", id));
        waitUntil(() -> ((TextView) page.findViewById(R.id.activity_listing_details_title_tv)).getText().length() > 0
                || page.findViewById(R.id.activity_listing_details_error_tv).getVisibility() == View.VISIBLE);
        return page;
    }

    /**
     * Reads a TextView of the activity by id as a plain string.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Returns the first item whose field, read as a string, equals value, or null. Items without
     * the field are skipped, so getAsString is never called on a missing element.
     */
    private static JsonObject find(List<JsonObject> items, String field, String value) {
        for (JsonObject item : items) {
            if (item.has(field) && item.get(field).getAsString().equals(value)) {
                return item;
            }
        }
        return null;
    }

    /**
     * settle runs first so the dialog fragment added by the tap is in the manager before the tag
     * lookup; if none was added, the cast result is null and getDialog throws.
     */
    private static Dialog dialog(ListingDetailsActivity page, String tag) {
        settle();
        return ((DialogFragment) page.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    /** Photos, title, price, specs and seller; similar cars; the view counts for the owner; an unknown id: the error state. */
    @Test
    public void viewAListing() throws Exception {
        // The size before opening is kept so the wait below can tell that exactly one view was
        // recorded for this listing.
        final List<JsonObject> views = RestStandIn.startAll().held("views");
        int before = views.size();
        final ListingDetailsActivity page = listing(2001);
        assertEquals("Toyota Corolla Altis", text(page, R.id.activity_listing_details_title_tv));
        assertEquals("$65,000", text(page, R.id.activity_listing_details_price_tv));
        ViewPager images = page.findViewById(R.id.activity_listing_details_images_vp);
        // Listing 2001 is expected to have five photos.
        assertEquals(5, ((ltd.pte.houdini.driven.adapters.ViewPagerImageAdapter) images.getAdapter()).getActualItemsSize());
        // The first child of the specs layout is the make row.
        TextView make = (TextView) ((android.view.ViewGroup) page.findViewById(R.id.activity_listing_details_specs_ll)).getChildAt(0);
        assertEquals("Make: Toyota", make.getText().toString());
        waitUntil(() -> text(page, R.id.activity_listing_details_seller_tv).equals("Sold by Alice Tan"));
        final RecyclerView similar = page.findViewById(R.id.activity_listing_details_similar_rv);
        rows(similar, 2);
        waitUntil(() -> views.size() == before + 1);
        // The newest view record must name listing 2001.
        assertEquals("2001", views.get(views.size() - 1).get("viewRefId").getAsString());

        // 999 is an id the server does not know, so the page shows the error view and hides the
        // content.
        ListingDetailsActivity unknown = listing(999);
        assertEquals(View.VISIBLE, unknown.findViewById(R.id.activity_listing_details_error_tv).getVisibility());
        assertEquals(View.GONE, unknown.findViewById(R.id.activity_listing_details_content_ll).getVisibility());
    }

    /** A tapped photo opens full screen at its index; back gives the shown index to the page. */
    @Test
    public void photos() {
        ListingDetailsActivity page = listing(2002);
        ViewPager images = page.findViewById(R.id.activity_listing_details_images_vp);
        ((View) images.getAdapter().instantiateItem(images, 1)).performClick();
        Intent viewer = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(PhotoViewerActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(1, viewer.getIntExtra("intent_photo_viewer_current_image_index", 0));

        // The viewer is started from the very intent the page sent, so it opens at the same index.
        PhotoViewerActivity full = start(PhotoViewerActivity.class, viewer);
        ViewPager pager = full.findViewById(R.id.activity_listing_details_images_full_screen);
        assertEquals(1, pager.getCurrentItem());
        pager.setCurrentItem(3);
        full.onBackPressed();
        // The viewer's result is passed to the page through receiveResult, together with the
        // intent it was started with. The page then moves its pager to the returned index, 3.
        shadowOf(page).receiveResult(viewer, Activity.RESULT_OK, shadowOf(full).getResultIntent());
        assertEquals(3, images.getCurrentItem());
    }

    /** The heart adds and takes away a favourite, tells the other screens, and the favourites list follows; a guest is sent to log in. */
    @Test
    public void favourite() throws Exception {
        ListingDetailsActivity guest = listing(2004);
        // A guest's tap on the heart starts LoginActivity.
        click(guest, R.id.activity_listing_details_favourite_iv);
        assertEquals(LoginActivity.class.getName(), next(guest).getComponent().getClassName());

        loggedInAs("fan@example.com", "fan-pass-1", true);
        final String me = MApplication.getLoginUserId();
        // The receiver listens for an action named after the listing id and keeps the favourite
        // extra. heard starts at -1, so a value of 1 or 0 marks that a broadcast arrived.
        final AtomicInteger heard = new AtomicInteger(-1);
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard.set(intent.getIntExtra("favourite", -1));
            }
        }, new IntentFilter("2004"));
        ListingDetailsActivity page = listing(2004);
        click(page, R.id.activity_listing_details_favourite_iv);
        waitUntil(() -> heard.get() == 1);
        final List<JsonObject> favourites = RestStandIn.startAll().held("favourites");
        // The held favourites are matched as serialized JSON text, with userId directly followed
        // by listingId.
        assertTrue(favourites.toString().contains("\"userId\":" + me + ",\"listingId\":2004"));

        // host returns the controller, which is kept so the screen can be destroyed later.
        ActivityController<ProfileFavouritesActivity> mine = host(ProfileFavouritesActivity.class, new Intent());
        final RecyclerView list = mine.get().findViewById(R.id.activity_profile_favourites_rv);
        rows(list, 1);
        // once closed, the favourites screen no longer follows the hearts
        layOut(list, 800);
        // The counting receiver for BROADCAST_FAVOURITE_CHANGED is registered only after the
        // favourites screen is destroyed.
        mine.destroy();
        final AtomicInteger dropped = new AtomicInteger();
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                dropped.incrementAndGet();
            }
        }, new IntentFilter(ProfileFavouritesRVAdapter.BROADCAST_FAVOURITE_CHANGED));

        // the heart on a search result card takes it away again
        SearchActivity search = start(SearchActivity.class, new Intent());
        final RecyclerView cards = search.findViewById(R.id.activity_listings_view_rv);
        // The search results fill a first page of ten cards before the tall layout binds them.
        rows(cards, 10);
        layOut(cards, 8000);
        // The card is picked by its price text, expected to be the favourited listing's, and every
        // laid-out card with that price gets its heart tapped.
        for (int i = 0; i < cards.getChildCount(); i++) {
            View card = cards.getChildAt(i);
            if ("$52,000".equals(((TextView) card.findViewById(R.id.listing_double_cell_price_tv)).getText().toString())) {
                card.findViewById(R.id.listing_double_cell_favourite_iv).performClick();
            }
        }
        // A broadcast value of 0 marks the favourite as taken away.
        waitUntil(() -> heard.get() == 0);
        // No held favourite of this user remains, so the removal reached the server.
        assertFalse(favourites.toString().contains("\"userId\":" + me + ","));
        // settle lets any queued broadcast be delivered before the check that none with
        // BROADCAST_FAVOURITE_CHANGED went out.
        settle();
        assertEquals(0, dropped.get());
    }

    /** The seller's contacts, with call, SMS, WhatsApp and copy; Chat opens the listing's chat. */
    @Test
    public void contactTheSeller() throws Exception {
        loggedInAs("bob@example.com", "bob-pass");
        // Telephony is declared on the package manager before the page opens, for the call and SMS
        // checks below.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        ListingDetailsActivity page = listing(2002);
        click(page, R.id.activity_listing_details_contact_tv);
        Dialog popup = dialog(page, "ListingContactPopupDialogFragment");
        ListView contacts = popup.findViewById(R.id.dialog_listing_contact_list_view);
        // getView builds row 0 straight from the adapter, so the list needs no layout.
        View row = contacts.getAdapter().getView(0, null, contacts);
        assertEquals("Owner 103", ((TextView) row.findViewById(R.id.list_item_contact_name)).getText().toString());
        assertEquals("91232002", ((TextView) row.findViewById(R.id.list_item_contact_number)).getText().toString());

        row.findViewById(R.id.list_item_contact_call_btn).performClick();
        assertEquals("tel:91232002", next(page).getDataString());
        row.findViewById(R.id.list_item_contact_sms_btn).performClick();
        // The SMS intent carries the number in its address extra.
        assertEquals("91232002", next(page).getStringExtra("address"));
        row.findViewById(R.id.list_item_contact_whatsapp_btn).performClick();
        Intent whatsapp = next(page);
        assertEquals("com.whatsapp", whatsapp.getPackage());
        // The messaging link puts country code 65 in front of the eight-digit number.
        assertTrue(whatsapp.getDataString().startsWith("https://api.whatsapp.com/send?phone=+6591232002"));
        row.findViewById(R.id.list_item_contact_copy_btn).performClick();
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        // The copy button puts the bare number on the clipboard.
        assertEquals("91232002", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        popup.findViewById(R.id.dialog_listing_contact_chat_btn).performClick();
        Intent chat = next(page);
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(2002L, chat.getLongExtra("intent_listing_id", 0));
    }

    /** An offer is made, shown again, changed and retracted; an empty amount is refused. */
    @Test
    public void offers() throws Exception {
        loggedInAs("buyer@example.com", "buyer-pass", true);
        final List<JsonObject> offers = RestStandIn.startAll().held("offers");
        ListingDetailsActivity page = listing(2011);
        click(page, R.id.activity_listing_details_offer_tv);
        Dialog popup = dialog(page, ListingOfferActivity.class.getSimpleName());
        // An empty amount is refused with a toast, and no offer is sent.
        popup.findViewById(R.id.dialog_offer_makeOffer_btn).performClick();
        assertEquals("Invalid Amount", ShadowToast.getTextOfLatestToast());
        ((EditText) popup.findViewById(R.id.dialog_offer_offerAmount)).setText("80,000");
        popup.findViewById(R.id.dialog_offer_makeOffer_btn).performClick();
        waitUntil(() -> find(offers, "listingId", "2011") != null);
        final JsonObject offer = find(offers, "listingId", "2011");
        assertEquals(80000, offer.get("amount").getAsInt());

        click(page, R.id.activity_listing_details_offer_tv);
        waitUntil(() -> page.getSupportFragmentManager().findFragmentByTag(ListingOfferActivity.class.getSimpleName()) != null);
        Dialog again = dialog(page, ListingOfferActivity.class.getSimpleName());
        // Reopening the popup fills in the existing amount without a separator.
        assertEquals("80000", ((EditText) again.findViewById(R.id.dialog_offer_offerAmount)).getText().toString());
        ((EditText) again.findViewById(R.id.dialog_offer_offerAmount)).setText("82000");
        again.findViewById(R.id.dialog_offer_makeOffer_btn).performClick();
        // offer is the held object itself, so the server's update shows up in place.
        waitUntil(() -> offer.get("amount").getAsInt() == 82000);

        // the offer screen shows it too, and changes it
        click(page, R.id.activity_listing_details_offer_details_tv);
        final ListingOfferActivity screen = start(ListingOfferActivity.class, next(page));
        // The offer screen shows the amount with a separator, so the wait compares against 82,000.
        waitUntil(() -> "82,000".equals(text(screen, R.id.activity_listing_offers_offer_price_et)));
        ((EditText) screen.findViewById(R.id.activity_listing_offers_offer_price_et)).setText("83000");
        click(screen, R.id.activity_listing_offer_offer_tv);
        waitUntil(() -> offer.get("amount").getAsInt() == 83000);

        // once the seller has accepted it, the popup only says so
        offer.addProperty("accepted", true);
        click(page, R.id.activity_listing_details_offer_tv);
        waitUntil(() -> ListingOfferPopupDialogFragment.ERROR_MSG_OFFER_ACCEPTED.equals(ShadowToast.getTextOfLatestToast()));
        settle();
        assertNull(page.getSupportFragmentManager().findFragmentByTag(ListingOfferActivity.class.getSimpleName()));
        // accepted is cleared again so the popup opens and the retract button can be reached.
        offer.addProperty("accepted", false);

        click(page, R.id.activity_listing_details_offer_tv);
        waitUntil(() -> page.getSupportFragmentManager().findFragmentByTag(ListingOfferActivity.class.getSimpleName()) != null);
        dialog(page, ListingOfferActivity.class.getSimpleName()).findViewById(R.id.dialog_offer_retractOffer_btn).performClick();
        // Retracting sets the held offer's status to cancelled.
        waitUntil(() -> "cancelled".equals(offer.get("status").getAsString()));
    }

    /** Down payment, period and rate change the instalment; apply hands the figures to the loan screens. */
    @Test
    public void loanCalculator() throws Exception {
        loggedInAs("bob@example.com", "bob-pass");
        ListingDetailsActivity page = listing(2002);
        // The starting instalment is kept so each later change can be compared against it.
        final String monthly = text(page, R.id.activity_listing_details_loan_monthly_tv);
        EditText downpayment = page.findViewById(R.id.activity_listing_details_loan_downpayment_et);
        downpayment.requestFocus();
        downpayment.setText("50000");
        // The instalment is read after focus moves to the period field, which is when the new down
        // payment is expected to apply.
        page.findViewById(R.id.activity_listing_details_loan_period_et).requestFocus();
        assertFalse(monthly.equals(text(page, R.id.activity_listing_details_loan_monthly_tv)));
        String afterDownpayment = text(page, R.id.activity_listing_details_loan_monthly_tv);
        click(page, R.id.activity_listing_details_loan_period_plus_iv);
        assertFalse(afterDownpayment.equals(text(page, R.id.activity_listing_details_loan_monthly_tv)));

        click(page, R.id.activity_listing_details_loan_apply_tv);
        Intent apply = next(page);
        assertEquals(LoanProviderSelectionActivity.class.getName(), apply.getComponent().getClassName());
        assertEquals(2002L, apply.getLongExtra("intent_listing_id", 0));
        assertEquals(50000.0, apply.getDoubleExtra("intent_xtras_loan_downpayment", 0), 0.01);
        // The period handed on is 61 after the single plus tap.
        assertEquals(61, apply.getIntExtra("intext_xtras_loan_period", 0));
        // The listing's parf flag and its omv value of 22000 are passed along with the loan
        // figures.
        assertTrue(apply.getBooleanExtra("intent_xtras_listing_is_parf", false));
        assertEquals(22000.0, apply.getDoubleExtra("intent_xtras_listing_omv", 0), 0.01);
    }

    /** The seller link opens their profile: name, likes, cars sold and their listings. */
    @Test
    public void anotherUsersProfile() {
        final ListingDetailsActivity page = listing(2003);
        waitUntil(() -> text(page, R.id.activity_listing_details_seller_tv).length() > 0);
        click(page, R.id.activity_listing_details_seller_tv);
        Intent profile = next(page);
        assertEquals(UserProfileActivity.class.getName(), profile.getComponent().getClassName());
        ActivityController<UserProfileActivity> host = host(UserProfileActivity.class, profile);
        final UserProfileActivity seller = host.get();
        // The action bar title and the sold count load after the screen opens, so each gets its
        // own wait.
        waitUntil(() -> "Prime".equals(String.valueOf(seller.getSupportActionBar().getTitle())));
        waitUntil(() -> "0".equals(text(seller, R.id.activity_user_profile_cars_sold_count_tv)));
        final RecyclerView listings = seller.findViewById(R.id.fragment_listings_view_rv);
        // The seller's profile is expected to list four listings.
        rows(listings, 4);

        // a card's contact popup, whose listing is not kept, closes when the screen is made again
        layOut(listings, 2000);
        listings.getChildAt(0).findViewById(R.id.listing_single_cell_contact_iv).performClick();
        settle();
        host.recreate();
        settle();
        assertNull(host.get().getSupportFragmentManager().findFragmentByTag("ListingContactPopupDialogFragment"));
    }
}
