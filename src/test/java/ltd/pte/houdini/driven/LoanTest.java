/*
 * Drives the loan flow end to end under Robolectric: from a listing's loan calculator to the
 * provider list, the application form and the resulting lender chat. choose() is the shared first
 * leg, and both tests log in before calling it. Each screen is started by hand from the intent the
 * previous one launched, and asynchronous loads are awaited with waitUntil rather than assumed.
 * Server-side effects are checked against the JSON lists RestStandIn holds, so the asserted ids,
 * rates and lender all come from its seeded data.
 */
package ltd.pte.houdini.driven;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcel;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import ltd.pte.houdini.driven.activities.ChatActivity;
import ltd.pte.houdini.driven.activities.ListingDetailsActivity;
import ltd.pte.houdini.driven.activities.LoanApplicationActivity;
import ltd.pte.houdini.driven.activities.LoanProviderSelectionActivity;
import ltd.pte.houdini.driven.activities.LoanProviderSimpleSelectionActivity;
import ltd.pte.houdini.driven.models.pojo.LoanPackage;
import ltd.pte.houdini.driven.standin.RestStandIn;

@RunWith(RobolectricTestRunner.class)
public class LoanTest extends AppTest {

    /** From the listing's calculator: the lenders' packages with the rate for this car, both chosen. */
    private static Intent choose() throws Exception {
        // Listing 2002 is used so that the rates asserted below match. Tapping the loan link
        // launches the provider selection, which is then started explicitly from that intent.
        ListingDetailsActivity page = ListingTest.listing(2002);
        click(page, R.id.activity_listing_details_loan_apply_tv);
        LoanProviderSelectionActivity providers = start(LoanProviderSelectionActivity.class, next(page));
        final ListView list = providers.findViewById(R.id.activity_loan_provider_selection_listview);
        // The adapter is filled asynchronously. Waiting for exactly two rows keeps getView below
        // from reading an empty or partial list.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        for (int i = 0; i < 2; i++) {
            // getView with a null convertView inflates a fresh row, so its text and checkbox can
            // be read without the ListView being laid out.
            View row = list.getAdapter().getView(i, null, list);
            // lowest rate first: months60 of the PARF bundles, 2.38 and 2.48
            assertTrue(((TextView) row.findViewById(R.id.loan_provider_interest_rate_tv)).getText().toString().contains(i == 0 ? "2.38" : "2.48"));
            assertTrue(((CheckBox) row.findViewById(R.id.loan_provider_checkbox)).isChecked());
        }
        click(providers, R.id.activity_loan_provider_selection_apply_for_loan_tv);
        Intent application = next(providers);
        // The apply button must hand off to the application form. The returned intent carries the
        // chosen packages and the listing id into both tests.
        assertEquals(LoanApplicationActivity.class.getName(), application.getComponent().getClassName());
        return application;
    }

    @Test
    public void chooseProviders() throws Exception {
        loggedInAs("borrower@example.com", "borrower-pass", true);
        Intent application = choose();
        // Both checked packages travel in this extra, together with the listing id taken over from
        // the listing page.
        assertEquals(2, application.getParcelableArrayListExtra("intent_xtras_loan_application_applying_to_loan_packages").size());
        assertEquals(2002L, application.getLongExtra("intent_listing_id", 0));

        // handed on through a Parcel, as between screens on a phone, the lenders' rates stay
        Parcel parcel = Parcel.obtain();
        application.writeToParcel(parcel, 0);
        // Rewinding to position zero is required before reading back; otherwise createFromParcel
        // would start reading at the end of the written data.
        parcel.setDataPosition(0);
        List<LoanPackage> packages = Intent.CREATOR.createFromParcel(parcel).getParcelableArrayListExtra("intent_xtras_loan_application_applying_to_loan_packages");
        // Summing the two 60-month rates (2.38 + 2.48 = 4.86) makes the check independent of the
        // order in which the packages come back. A field lost in LoanPackage's parceling would
        // change the sum.
        assertEquals(2.38 + 2.48, packages.get(0).getInterestRateForUsedCarWithParf().getMonths60() + packages.get(1).getInterestRateForUsedCarWithParf().getMonths60(), 0.001);
    }

    /** The filled form sends its files to the S3 stand-in and one application per package, then opens the lender's chat. */
    @Test
    public void apply() throws Exception {
        loggedInAs("borrower@example.com", "borrower-pass", true);
        Intent application = choose();
        // Granted before the form starts, so the image and file pickers used below are not held up
        // by permission checks.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        final LoanApplicationActivity apply = start(LoanApplicationActivity.class, application);
        // the chosen providers, reviewed on the simple selection and handed back
        click(apply, R.id.activity_loan_application_apply_to_rl);
        // The form launches the review for a result. The request code must match for the form's
        // result handling to apply the returned selection.
        ShadowActivity.IntentForResult review = shadowOf(apply).getNextStartedActivityForResult();
        assertEquals(LoanApplicationActivity.LOAN_PROVIDER_SIMPLE_SELECTION_INTENT_REQUEST_CODE, review.requestCode);
        LoanProviderSimpleSelectionActivity simple = start(LoanProviderSimpleSelectionActivity.class, review.intent);
        click(simple, R.id.activity_loan_provider_simple_selection_apply_for_loan_tv);
        // Robolectric does not deliver results between separately started activities. The
        // selection's result code and intent are therefore passed back to the form explicitly.
        shadowOf(apply).receiveResult(review.intent, shadowOf(simple).getResultCode(), shadowOf(simple).getResultIntent());
        assertEquals("2", ((TextView) apply.findViewById(R.id.activity_loan_application_apply_to_count_tv)).getText().toString());
        click(apply, R.id.activity_loan_application_apply_tv);
        // Submitting while the identity fields are still empty must be rejected, and the name
        // prompt must come first.
        assertTrue(ShadowToast.getTextOfLatestToast().contains("Please make sure you enter your name"));

        ((EditText) apply.findViewById(R.id.activity_loan_application_name_et)).setText("Bo Rower");
        ((EditText) apply.findViewById(R.id.activity_loan_application_nric_et)).setText("S1234567D");
        ((EditText) apply.findViewById(R.id.activity_loan_application_mobile_et)).setText("9123 4567");
        ((EditText) apply.findViewById(R.id.activity_loan_application_email_et)).setText("borrower@example.com");
        ((EditText) apply.findViewById(R.id.activity_loan_application_dob_et)).setText("01-01-1990");
        // Upload slots are found by tag inside this container. The two NRIC sides go through
        // SellTest's shared picker helper and are answered with image files.
        View slots = apply.findViewById(R.id.activity_loan_application_ll);
        for (String side : new String[]{"nric_front", "nric_back"}) {
            Intent picker = SellTest.choose(apply, slots, side, 1);
            shadowOf(apply).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(SellTest.picture(side + ".png"))));
        }
        for (String pdf : new String[]{"noa", "cpf"}) {
            // The NOA and CPF slots take documents. Their overlay opens a chooser directly, which
            // is answered with a small file starting with a PDF header, written next to the test
            // pictures.
            slots.findViewWithTag(pdf).findViewById(R.id.loan_application_image_upload_overlay_rl).performClick();
            Intent chooser = shadowOf(apply).getNextStartedActivityForResult().intent;
            File file = new File(SellTest.picture(pdf + ".png").getParent(), pdf + ".pdf");
            Files.write(file.toPath(), ("%PDF-1.4 " + pdf).getBytes("UTF-8"));
            shadowOf(apply).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        }
        click(apply, R.id.activity_loan_application_apply_tv);

        // RestStandIn's held list is live, so the wait sees applications as they are appended. Two
        // are expected, one per chosen package.
        final List<JsonObject> applications = RestStandIn.startAll().held("loanApplications");
        waitUntil(() -> applications.size() == 2);
        JsonObject first = applications.get(0);
        // Comparing the sum of the package ids (3001 + 3002 = 6003) accepts either arrival order.
        assertEquals(3001 + 3002, first.get("loanPackageId").getAsLong() + applications.get(1).get("loanPackageId").getAsLong());
        assertEquals("S1234567D", first.get("applicantNRIC").getAsString());
        // The mobile number was typed as "9123 4567" but must arrive as the number 91234567, so
        // the space has to be dropped before sending.
        assertEquals(91234567L, first.get("applicantContactNumber").getAsLong());
        // Uploaded files must sit under the logged-in user's loan folder.
        assertTrue(first.get("nricFrontImageUrl").getAsString().contains("/driven.houdini/user/" + MApplication.getLoginUserId() + "/loan/"));
        assertEquals(1, first.getAsJsonArray("noaFileUrls").size());
        final Intent[] chat = new Intent[1];
        waitUntil(() -> {
            // Each poll drains every started intent, because other screens may be launched before
            // the chat. The loop ends when next returns null.
            for (Intent started = next(apply); started != null; started = next(apply)) {
                if (started.getComponent() != null && started.getComponent().getClassName().equals(ChatActivity.class.getName())) {
                    chat[0] = started;
                }
            }
            return chat[0] != null;
        });
        // the chat with the lender of the lowest rate, Merlion Credit's 2.38
        long channelId = chat[0].getLongExtra("intent_chat_channel_id", 0);
        JsonObject lenderChat = null;
        for (JsonObject channel : RestStandIn.startAll().<JsonObject>held("channels")) {
            // The chat intent carries only a channel id. The matching channel is looked up in the
            // held list to check which lender it belongs to and what type it has.
            if (channel.get("id").getAsLong() == channelId) {
                lenderChat = channel;
            }
        }
        assertEquals(105, lenderChat.get("lenderId").getAsLong());
        assertEquals("loan", lenderChat.get("chnType").getAsString());
    }
}
