/*
 * Covers the seller's side of a listing: the My Listings split, the owner dashboard, accepting and
 * taking back offers, marking a listing sold, renewing, deleting and editing. Tests seed extra
 * data by appending JsonObjects to the lists RestStandIn holds. They then read back those same
 * objects, so a waitUntil on one of their fields is how the effect of a request is observed.
 * dashboard() opens the owner page for a listing id and returns only once the title is filled, so
 * later clicks land on a loaded page. The asserted listing states are 7 after renewal, 8 after a
 * sale and 100 after deletion.
 */
package ltd.pte.houdini.driven;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ltd.pte.houdini.driven.activities.EditListingActivity;
import ltd.pte.houdini.driven.activities.ListingDetailsActivity;
import ltd.pte.houdini.driven.activities.ListingOwnerDetailsActivity;
import ltd.pte.houdini.driven.activities.ListingOwnerOfferActivity;
import ltd.pte.houdini.driven.activities.ProfileSellingActivity;
import ltd.pte.houdini.driven.standin.RestStandIn;

@RunWith(RobolectricTestRunner.class)
public class OwnerTest extends AppTest {

    /**
     * Returns the held listing object itself, so waits on it see later changes; returns null if no
     * listing has that id.
     */
    private static JsonObject listing(long id) throws Exception {
        for (JsonObject listing : RestStandIn.startAll().<JsonObject>held("listings")) {
            if (listing.get("id").getAsLong() == id) {
                return listing;
            }
        }
        return null;
    }

    /**
     * Builds an offer with the fields the server holds and appends it to the held offers, so
     * screens opened afterwards fetch it. accepted starts as false so the accept test can wait for
     * it to flip.
     */
    private static JsonObject offer(long id, long listingId, long userId, int amount, String status) throws Exception {
        JsonObject offer = new JsonObject();
        offer.addProperty("id", id);
        offer.addProperty("listingId", listingId);
        offer.addProperty("userId", userId);
        offer.addProperty("amount", amount);
        offer.addProperty("status", status);
        offer.addProperty("accepted", false);
        offer.addProperty("createdAt", "2026-12-10 10:00:00");
        offer.addProperty("updatedAt", "2026-12-10 10:00:00");
        RestStandIn.startAll().<JsonObject>held("offers").add(offer);
        return offer;
    }

    private static ListingOwnerDetailsActivity dashboard(long id) {
        final ListingOwnerDetailsActivity owner = start(ListingOwnerDetailsActivity.class, new Intent().putExtra("intent_listing_id", id));
        // An empty title means the listing fetch has not finished. Returning earlier would let
        // clicks reach a half-filled page.
        waitUntil(() -> ((TextView) owner.findViewById(R.id.activity_listing_owner_details_title)).getText().length() > 0);
        return owner;
    }

    /** Selling has states 2-7, Inactive 8-9; a row opens the owner's page. */
    @Test
    public void myListings() throws Exception {
        loggedInAs("alice@example.com", "alice-pass");
        ProfileSellingActivity mine = start(ProfileSellingActivity.class, new Intent());
        final RecyclerView selling = mine.findViewById(R.id.fragment_activity_profile_selling_selling_rv);
        final RecyclerView inactive = mine.findViewById(R.id.fragment_activity_profile_selling_inactive_rv);
        // The logged-in seller's listings are split three in Selling and one in Inactive.
        rows(selling, 3);
        rows(inactive, 1);
        // A RecyclerView has no child views until it is measured and laid out, so getChildAt(0)
        // below depends on this pass.
        layOut(selling, 2000);
        selling.getChildAt(0).performClick();
        Intent opened = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ListingOwnerDetailsActivity.class.getName(), opened.getComponent().getClassName());
    }

    /** The listing, its counts, the offers that are not cancelled with the buyers' names and amounts, on a phone set to German; the preview. */
    @Test
    public void ownerDashboard() throws Exception {
        loggedInAs("alice@example.com", "alice-pass");
        // The German default locale groups thousands with dots. The amount check below still
        // expects "$60,000", so the price formatting must not follow the device locale.
        Locale.setDefault(Locale.GERMANY);
        offer(8001, 2001, 102, 60000, "pending");
        // Seeded next to a pending offer so that cancelled offers are exercised. The first row
        // must show the pending buyer (user 102) and that buyer's amount.
        offer(8002, 2001, 103, 58000, "cancelled");
        JsonObject view = new JsonObject();
        // The ids are stored as strings here. A single view record for listing 2001 makes the
        // views counter read "1".
        view.addProperty("viewRefId", "2001");
        view.addProperty("userId", "102");
        RestStandIn.startAll().<JsonObject>held("views").add(view);
        final ListingOwnerDetailsActivity owner = dashboard(2001);
        final LinearLayout offers = owner.findViewById(R.id.activity_listing_owner_details_offers_list_layout);
        waitUntil(() -> offers.getChildCount() == 2);
        // The buyer's name is filled in after the rows appear, so it is awaited separately from
        // the row count.
        waitUntil(() -> "Bob".equals(((TextView) offers.getChildAt(0).findViewById(R.id.custom_offer_expanded_listing_item_name_tv)).getText().toString()));
        assertEquals("$60,000", ((TextView) offers.getChildAt(0).findViewById(R.id.custom_offer_expanded_listing_item_amount_tv)).getText().toString());
        waitUntil(() -> "1".equals(((TextView) owner.findViewById(R.id.activity_listing_owner_details_views_count)).getText().toString()));

        click(owner, R.id.activity_uniboard_action_view_listing_tv);
        Intent preview = next(owner);
        assertEquals(ListingDetailsActivity.class.getName(), preview.getComponent().getClassName());
        assertTrue(preview.getBooleanExtra("intent_is_uniboard_preview", false));
    }

    /** The owner accepts an offer and takes it back; the dashboard and the buyer see it. */
    @Test
    public void acceptAndUnaccept() throws Exception {
        loggedInAs("alice@example.com", "alice-pass");
        final JsonObject offer = offer(8003, 2005, 102, 70000, "pending");
        final ListingOwnerDetailsActivity owner = dashboard(2005);
        final LinearLayout offers = owner.findViewById(R.id.activity_listing_owner_details_offers_list_layout);
        waitUntil(() -> offers.getChildCount() == 2);
        // Tapping the first row opens the decision screen for a result. That screen is started
        // from the same intent so the offer extras carry over.
        offers.getChildAt(0).performClick();
        Intent screen = shadowOf(owner).getNextStartedActivityForResult().intent;
        ListingOwnerOfferActivity decide = start(ListingOwnerOfferActivity.class, screen);
        settle();
        click(decide, R.id.activity_listing_owner_offer_accept_tv);
        // The accept request flips accepted on the held offer object itself, which is what this
        // wait observes.
        waitUntil(() -> offer.get("accepted").getAsBoolean());
        waitUntil(decide::isFinishing);
        // The decision's result code is handed back to the dashboard by hand, with no data intent.
        shadowOf(owner).receiveResult(screen, shadowOf(decide).getResultCode(), null);

        // Reusing the same intent with status "accepted" reopens the screen in its undo mode,
        // where the accept button shows the unaccept label.
        ListingOwnerOfferActivity undo = start(ListingOwnerOfferActivity.class, screen.putExtra("intent_offer_status", "accepted"));
        settle();
        assertEquals(undo.getString(R.string.unaccept_offer), ((TextView) undo.findViewById(R.id.activity_listing_owner_offer_accept_tv)).getText().toString());
        click(undo, R.id.activity_listing_owner_offer_accept_tv);
        waitUntil(() -> !offer.get("accepted").getAsBoolean());
        // Taking the acceptance back must return the offer to pending.
        assertEquals("pending", offer.get("status").getAsString());
    }

    /** Mark as sold sends the amount; the listing leaves Selling for Inactive. */
    @Test
    public void markAsSold() throws Exception {
        loggedInAs("alice@example.com", "alice-pass");
        final ListingOwnerDetailsActivity owner = dashboard(2012);
        settle();
        click(owner, R.id.activity_uniboard_action_mark_as_sold_tv);
        settle();
        Dialog popup = ShadowDialog.getLatestDialog();
        ((EditText) popup.findViewById(R.id.dialog_mark_as_sold_amount_et)).setText("62000");
        // The typed amount must be sent as soldPrice. The sold listing then moves to state 8, the
        // start of the Inactive range.
        popup.findViewById(R.id.dialog_mark_as_sold_mark_as_sold_tv).performClick();
        final JsonObject listing = listing(2012);
        waitUntil(() -> listing.get("state").getAsInt() == 8);
        assertEquals(62000, listing.get("soldPrice").getAsInt());
    }

    /** An expired listing is renewed; a live one is deleted (archived). */
    @Test
    public void renewAndDelete() throws Exception {
        loggedInAs("bob@example.com", "bob-pass");
        final JsonObject expired = listing(2008);
        final ListingOwnerDetailsActivity owner = dashboard(2008);
        final TextView renew = owner.findViewById(R.id.activity_listing_owner_details_state_button);
        // The state button is awaited until visible before it is clicked. Listing 2008 is expired,
        // and renewal must bring it back to state 7, inside the Selling range.
        waitUntil(() -> renew.getVisibility() == View.VISIBLE);
        renew.performClick();
        waitUntil(() -> expired.get("state").getAsInt() == 7);

        final ListingOwnerDetailsActivity live = dashboard(2004);
        // The menu item is fed straight to onOptionsItemSelected, so no options menu has to be
        // inflated.
        live.onOptionsItemSelected(new RoboMenuItem(R.id.action_delete_listing));
        MaterialDialog confirm = (MaterialDialog) ShadowDialog.getLatestDialog();
        // Confirming the dialog must archive the listing as state 100 and close the dashboard.
        confirm.getActionButton(DialogAction.POSITIVE).performClick();
        final JsonObject deleted = listing(2004);
        waitUntil(() -> deleted.get("state").getAsInt() == 100);
        waitUntil(live::isFinishing);
    }

    /** Price, mileage, description, contacts and a replaced photo are saved; a failed save keeps them for the next. */
    @Test
    public void editAListing() throws Exception {
        loggedInAs("alice@example.com", "alice-pass");
        final ListingOwnerDetailsActivity owner = dashboard(2005);
        settle();
        owner.onOptionsItemSelected(new RoboMenuItem(R.id.action_edit_listing));
        final EditListingActivity edit = start(EditListingActivity.class, next(owner));
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        settle();
        ((EditText) edit.findViewById(R.id.activity_edit_listing_listing_price_et)).setText("71000");
        ((EditText) edit.findViewById(R.id.activity_edit_listing_mileage_et)).setText("31000");
        ((EditText) edit.findViewById(R.id.activity_edit_listing_description_et)).setText("New tyres");
        ((EditText) edit.findViewById(R.id.activity_edit_listing_contact_number_et)).setText("98765432");
        View slots = edit.findViewById(R.id.activity_edit_listing_ll);
        // a picked photo whose file cannot be found fails the save instead of leaving it spinning
        Intent picker = SellTest.choose(edit, slots, "front1", 1);
        // A content URI that nothing resolves leaves the upload with no readable file. The save
        // must then end with the upload error toast instead of waiting forever.
        shadowOf(edit).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://gallery.example/photos/1")));
        edit.onOptionsItemSelected(new RoboMenuItem(R.id.action_edit_listing_save));
        waitUntil(() -> ShadowToast.getTextOfLatestToast().startsWith("There has been an error uploading your images"));

        picker = SellTest.choose(edit, slots, "front1", 1);
        // The replacement's bytes are read up front, to compare with what is later served at the
        // saved image URL.
        final byte[] replacement = java.nio.file.Files.readAllBytes(SellTest.picture("replacement.png").toPath());
        shadowOf(edit).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(SellTest.picture("replacement.png"))));
        // the server refuses the first update; the new photo is still sent by the next save
        final JsonObject listing = listing(2005);
        JsonElement ownerId = listing.get("ownerId");
        // With ownerId set to 0, the held listing no longer matches the logged-in owner, and the
        // update ends in the generic error toast. The original value is restored before the retry.
        listing.addProperty("ownerId", 0);
        edit.onOptionsItemSelected(new RoboMenuItem(R.id.action_edit_listing_save));
        waitUntil(() -> "An error has occurred. Please try again!".equals(ShadowToast.getTextOfLatestToast()));
        listing.add("ownerId", ownerId);
        // The retry must still send the photo picked before the failed save, so the pending
        // replacement must not be discarded on failure.
        edit.onOptionsItemSelected(new RoboMenuItem(R.id.action_edit_listing_save));

        waitUntil(() -> listing.get("sellingPrice").getAsInt() == 71000);
        // Mileage is stored on the nested listingCar object, while the description and contact
        // number end up inside fields.
        assertEquals(31000, listing.getAsJsonObject("listingCar").get("mileage").getAsInt());
        assertTrue(listing.get("fields").toString().contains("New tyres"));
        assertTrue(listing.get("fields").toString().contains("98765432"));
        String front = null;
        // The front1 image ref is found by its descriptor. Its URL is fetched over HTTP and must
        // return exactly the replacement's bytes.
        for (com.google.gson.JsonElement ref : listing.getAsJsonArray("imageRefs")) {
            if ("front1".equals(ref.getAsJsonObject().get("imageDescriptor").getAsString())) {
                front = ref.getAsJsonObject().get("imageURL").getAsString();
            }
        }
        java.net.HttpURLConnection image = (java.net.HttpURLConnection) new java.net.URL(front).openConnection();
        assertTrue(java.util.Arrays.equals(replacement, RestStandIn.readAll(image.getInputStream())));
        // The title is not among the edited fields, so it must stay unchanged.
        assertEquals("Honda Vezel", listing.get("title").getAsString());
    }
}
