package ltd.pte.houdini.driven;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.afollestad.materialdialogs.MaterialDialog;
import com.braintreepayments.api.Billing;
import com.google.gson.JsonObject;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ltd.pte.houdini.driven.activities.ListingDetailsActivity;
import ltd.pte.houdini.driven.activities.ListingOwnerDetailsActivity;
import ltd.pte.houdini.driven.activities.PaymentActivity;
import ltd.pte.houdini.driven.activities.PhotoEditActivity;
import ltd.pte.houdini.driven.activities.ProfileTransactionsActivity;
import ltd.pte.houdini.driven.activities.SellActivity;
import ltd.pte.houdini.driven.fragments.SellStep2Fragment;
import ltd.pte.houdini.driven.standin.RestStandIn;

@RunWith(RobolectricTestRunner.class)
public class SellTest extends AppTest {
    /**
     * The slot tags: choose finds each slot by one of these, and fivePhotos fills them in this
     * order.
     */
    static final String[] PHOTOS = {"front1", "front2", "left", "right", "rear"};

    /**
     * Sets the text directly, so no key events are sent; the view must be an EditText or the cast
     * fails.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Step 1 filled in and Next tapped: the plate check starts. */
    static SellActivity stepOne(String ownerId, String plate, String price) {
        // Mileage and both contact fields are fixed, and only owner ID, plate and price vary. It
        // returns right after the tap, so callers either read the toast or wait for the plate
        // check.
        SellActivity sell = start(SellActivity.class, new Intent());
        type(sell, R.id.fragment_sell_step_one_nric_et, ownerId);
        type(sell, R.id.fragment_sell_step_one_license_plate_et, plate);
        type(sell, R.id.fragment_sell_step_one_listing_price_et, price);
        type(sell, R.id.fragment_sell_step_one_mileage_et, "25000");
        type(sell, R.id.fragment_sell_step_one_contact_name_et, "Alice");
        type(sell, R.id.fragment_sell_step_one_contact_number_et, "91234567");
        click(sell, R.id.activity_sell_submit_tv);
        return sell;
    }

    /** A picture file as the gallery or the camera would leave it. */
    static File picture(String name) throws Exception {
        // mkdirs is needed because the app's external pictures folder may not exist yet in a fresh
        // Robolectric run.
        File dir = RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        File file = new File(dir, name);
        // Copies one of six bundled images, chosen by the name's hash. A hash of 13, say, gives 1
        // + 13 % 6 = 2, so tutorial_img_2.png is used.
        Files.write(file.toPath(), Files.readAllBytes(Paths.get("src/main/res/drawable/tutorial_img_" + (1 + Math.abs(name.hashCode()) % 6) + ".png")));
        return file;
    }

    /** Taps a slot and picks an option of the photo dialog (0 camera, 1 gallery, 2 edit). */
    static Intent choose(Activity host, View slots, String descriptor, int option) {
        // Slots carry their descriptor as the view tag. Two slot layouts exist, so the sell
        // overlay is tried first and the loan application overlay is the fallback.
        View slot = slots.findViewWithTag(descriptor);
        View overlay = slot.findViewById(R.id.custom_image_upload_overlay_rl);
        (overlay != null ? overlay : slot.findViewById(R.id.loan_application_image_upload_overlay_rl)).performClick();
        // The photo dialog is either a MaterialDialog, whose items sit in a RecyclerView, or a
        // plain AlertDialog. The RecyclerView must be laid out before getChildAt returns its rows.
        if (ShadowDialog.getLatestDialog() instanceof MaterialDialog) {
            RecyclerView items = ((MaterialDialog) ShadowDialog.getLatestDialog()).getRecyclerView();
            layOut(items, 800);
            items.getChildAt(option).performClick();
        } else {
            shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(option);
        }
        settle();
        // The option's click starts an activity for a result; its intent is returned so the caller
        // can answer it with receiveResult.
        return shadowOf(host).getNextStartedActivityForResult().intent;
    }

    /** Five photos from the gallery, as the host answers the picker. */
    static void fivePhotos(SellActivity sell) throws Exception {
        // Storage and camera permissions are granted up front, so no runtime permission request
        // comes between the tap and the picker.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        View slots = sell.findViewById(R.id.activity_sell_content_fl);
        for (String descriptor : PHOTOS) {
            // Option 1 is the gallery. Its answer is a file Uri of a fresh picture named after the
            // slot.
            Intent picker = choose(sell, slots, descriptor, 1);
            shadowOf(sell).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture(descriptor + ".png"))));
        }
    }

    private static SellStep2Fragment stepTwo(SellActivity sell) {
        // Returns whatever fragment the content frame holds now. The cast only works while step
        // two is showing.
        return (SellStep2Fragment) sell.getSupportFragmentManager().findFragmentById(R.id.activity_sell_content_fl);
    }

    /** A plate the stand-in knows fills the car; an unknown one gives the screen's message; an empty plate is refused. */
    @Test
    public void carPlateCheck() throws Exception {
        loggedInAs("alice@example.com", "alice-pass");
        // An empty plate is refused with a toast.
        SellActivity empty = stepOne("1234A", "", "80000");
        assertTrue(ShadowToast.getTextOfLatestToast().contains("valid Singapore license plate"));

        // Here the plate is filled, so the negative price is what gets refused.
        stepOne("1234A", "SBA1234G", "-80000");
        assertTrue(ShadowToast.getTextOfLatestToast().contains("greater than 0"));

        SellActivity.resetCache();
        stepOne("1234A", "SBA1234G", "80000");
        // The plate check finishes asynchronously, so the car data is polled rather than read at
        // once.
        waitUntil(() -> SellActivity.currentSellingInfo.getCarplateCheckerData() != null);
        assertEquals("Toyota", SellActivity.currentSellingInfo.getCarplateCheckerData().getListingCarFields().getCarMake());
        assertEquals("Camry", SellActivity.currentSellingInfo.getCarplateCheckerData().getListingCarFields().getCarModel());

        SellActivity.resetCache();
        // Same plate, but another owner ID. This check leaves the car data null, as the final
        // assertion shows.
        final SellActivity unknown = stepOne("9876Z", "SBA1234G", "80000");
        settle();
        // the message shows where the car is needed: at the last step, which cannot submit
        fivePhotos(unknown);
        click(unknown, R.id.activity_sell_submit_tv);
        waitUntil(() -> unknown.findViewById(R.id.activity_sell_user_error_message_ll).getVisibility() == View.VISIBLE);
        assertFalse(unknown.findViewById(R.id.activity_sell_submit_tv).isEnabled());
        assertNull(SellActivity.currentSellingInfo.getCarplateCheckerData());
    }

    /** A gallery or camera picture fills its slot; Edit photo returns a local edited copy that replaces it. */
    @Test
    public void photos() throws Exception {
        loggedInAs("alice@example.com", "alice-pass");
        SellActivity.resetCache();
        final SellActivity sell = stepOne("1234A", "SBA1234G", "80000");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        View slots = sell.findViewById(R.id.activity_sell_content_fl);
        Uri gallery = Uri.fromFile(picture("gallery.png"));
        // Only the gallery option here, so no camera needs to resolve.
        shadowOf(sell).receiveResult(choose(sell, slots, "front1", 1), Activity.RESULT_OK, new Intent().setData(gallery));
        // The slot map is keyed by descriptor and holds the Uri exactly as returned.
        assertEquals(gallery, stepTwo(sell).getImageUriMap().get("front1"));

        // the host has a camera app
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "Camera";
        // Registers a handler for ACTION_IMAGE_CAPTURE, so the package manager can resolve the
        // capture intent.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        Intent shot = choose(sell, slots, "rear", 0);
        // The camera path passes its target in EXTRA_OUTPUT. The test writes picture bytes to that
        // file, as a camera app would. It then answers RESULT_OK with an empty intent, since the
        // photo is already at the output Uri.
        Uri output = shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Files.write(Paths.get(ltd.pte.houdini.driven.misc.PathUtil.getRealPath(sell, output)), Files.readAllBytes(picture("shot.png").toPath()));
        shadowOf(sell).receiveResult(shot, Activity.RESULT_OK, new Intent());
        // The slot fills asynchronously after the camera result, hence the wait.
        waitUntil(() -> output.equals(stepTwo(sell).getImageUriMap().get("rear")));

        // Option 2 opens the editor rather than a picker. The test starts PhotoEditActivity itself
        // with the captured intent.
        Intent edit = choose(sell, slots, "front1", 2);
        assertEquals(PhotoEditActivity.class.getName(), edit.getComponent().getClassName());
        final PhotoEditActivity editor = start(PhotoEditActivity.class, edit);
        // Rotate and Done act on the loaded bitmap, so the test waits until the image view holds a
        // BitmapDrawable.
        waitUntil(() -> ((android.widget.ImageView) editor.findViewById(R.id.activity_photo_edit_iv)).getDrawable() instanceof android.graphics.drawable.BitmapDrawable);
        click(editor, R.id.activity_photo_edit_rotate_tv);
        click(editor, R.id.activity_photo_edit_done_tv);
        Intent edited = shadowOf(editor).getResultIntent();
        // The edited copy comes back under "intent_photo_uri" as a file Uri to a non-empty file.
        // Handing it back replaces front1's Uri.
        Uri copy = edited.getParcelableExtra("intent_photo_uri");
        assertEquals("file", copy.getScheme());
        assertTrue(new File(copy.getPath()).length() > 0);
        shadowOf(sell).receiveResult(edit, Activity.RESULT_OK, edited);
        assertEquals(copy, stepTwo(sell).getImageUriMap().get("front1"));
    }

    /** Submit creates the listing, uploads each photo to the S3 stand-in, updates the listing and opens its preview. */
    static ListingDetailsActivity sell(String description) throws Exception {
        SellActivity.resetCache();
        final SellActivity sell = stepOne("1234A", "SBA1234G", "80000");
        // The car must be known before the photos, or step two cannot submit.
        waitUntil(() -> SellActivity.currentSellingInfo.getCarplateCheckerData() != null);
        fivePhotos(sell);
        // The first tap moves from photos to the description step; the second tap, after typing,
        // submits the listing.
        click(sell, R.id.activity_sell_submit_tv);
        type(sell, R.id.fragment_sell_step_three_description_et, description);
        click(sell, R.id.activity_sell_submit_tv);
        // A one-element array, because the lambda can only capture effectively final locals.
        final Intent[] found = new Intent[1];
        waitUntil(() -> {
            // Drains every started intent on each poll and keeps the last ListingDetailsActivity
            // one, since other activities may be started along the way.
            for (Intent started = next(sell); started != null; started = next(sell)) {
                if (started.getComponent() != null && started.getComponent().getClassName().equals(ListingDetailsActivity.class.getName())) {
                    found[0] = started;
                }
            }
            return found[0] != null;
        });
        Intent preview = found[0];
        assertTrue(preview.getBooleanExtra("intent_is_sell_preview", false));
        return start(ListingDetailsActivity.class, preview);
    }

    @Test
    public void sellACar() throws Exception {
        loggedInAs("seller@example.com", "seller-pass", true);
        sell("One careful owner");
        JsonObject listing = SellTest.lastListing();
        assertEquals(MApplication.getLoginUserId(), listing.get("ownerId").getAsString());
        assertEquals(5, listing.getAsJsonArray("imageRefs").size());
        String url = listing.getAsJsonArray("imageRefs").get(0).getAsJsonObject().get("imageURL").getAsString();
        // Image URLs are built from the S3 base URL in the driven.s3.url property, then the bucket
        // path and the listing ID.
        assertTrue(url.startsWith(System.getProperty("driven.s3.url") + "/driven.houdini/listing/" + listing.get("id").getAsString() + "/image/"));
        java.net.HttpURLConnection image = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
        assertEquals(200, image.getResponseCode());
        assertTrue(listing.get("fields").toString().contains("One careful owner"));
        // the draft stays in the preferences until payment
        assertNotNull(ltd.pte.houdini.driven.misc.MSharedPreferences.getInstance(MApplication.getAppContext()).getString("spk_current_selling_car"));
        // The draft's listing ID matches the stored listing's.
        assertEquals(listing.get("id").getAsLong(), SellActivity.currentSellingInfo.getListing().getId());
    }

    static JsonObject lastListing() throws Exception {
        List<JsonObject> listings = RestStandIn.startAll().held("listings");
        // Takes the last held listing as the one just created; an empty list throws.
        return listings.get(listings.size() - 1);
    }

    /** A new listing of that title, from its preview to the payment screen. */
    private static PaymentActivity payFor(String title) throws Exception {
        ListingDetailsActivity preview = sell(title);
        click(preview, R.id.activity_listing_details_pay_tv);
        // Tapping Pay starts PaymentActivity for that listing. The test launches it itself with
        // the started intent.
        PaymentActivity pay = start(PaymentActivity.class, next(preview));
        settle();
        return pay;
    }

    /** PayPal: unpaid, the cancel path runs and nothing is charged; paid, the checkout is recorded and the owner's page opens. */
    @Test
    public void payWithPayPal() throws Exception {
        loggedInAs("payer@example.com", "payer-pass", true);
        final PaymentActivity pay = payFor("Paid by PayPal");
        final JsonObject listing = lastListing();
        final List<JsonObject> transactions = RestStandIn.startAll().held("transactions");
        int before = transactions.size();
        click(pay, R.id.activity_payment_checkout_paypal_btn);
        settle();
        assertEquals(before, transactions.size());
        // The cancel path leaves both the transaction count and the listing state at 1 unchanged.
        assertEquals(1, listing.get("state").getAsInt());

        Billing.paid("nonce-paid-1");
        try {
            click(pay, R.id.activity_payment_checkout_paypal_btn);
            waitUntil(() -> transactions.size() == before + 1);
            waitUntil(() -> shadowOf(pay).peekNextStartedActivity() != null);
        } finally {
            // This runs in finally, so a failed wait still undoes Billing.paid before other tests
            // run.
            Billing.unpaid();
        }
        // A paid checkout moves the state from 1 to 7 and opens the owner's view of the listing.
        assertEquals(7, listing.get("state").getAsInt());
        assertEquals(ListingOwnerDetailsActivity.class.getName(), next(pay).getComponent().getClassName());
    }

    /** A promo code that covers the price waives it; the listing goes live and the waiver is a transaction; an unknown code is refused. */
    @Test
    public void waiveWithAPromoCode() throws Exception {
        loggedInAs("waiver@example.com", "waiver-pass", true);
        final PaymentActivity pay = payFor("Waived");
        final JsonObject listing = lastListing();
        type(pay, R.id.activity_payment_promo_et, "NOSUCHCODE");
        settle();
        // An unknown code shows the failure message, and the free checkout then changes nothing.
        assertEquals(View.VISIBLE, pay.findViewById(R.id.activity_payment_promo_message_failure_ll).getVisibility());
        click(pay, R.id.activity_payment_checkout_free_btn);
        settle();
        assertEquals(1, listing.get("state").getAsInt());

        type(pay, R.id.activity_payment_promo_et, "FREELIST");
        settle();
        assertEquals(View.VISIBLE, pay.findViewById(R.id.activity_payment_promo_message_success_ll).getVisibility());
        click(pay, R.id.activity_payment_checkout_free_btn);
        // A covering code shows the success message. Free checkout brings the state to 7 and
        // clears the draft's listing.
        waitUntil(() -> listing.get("state").getAsInt() == 7);
        assertNull(SellActivity.currentSellingInfo.getListing());

        final ProfileTransactionsActivity transactions = start(ProfileTransactionsActivity.class, new Intent());
        final RecyclerView rows = transactions.findViewById(R.id.activity_profile_transactions_rv);
        rows(rows, 1);
        assertFalse(ShadowToast.getTextOfLatestToast() == null);
    }
}
