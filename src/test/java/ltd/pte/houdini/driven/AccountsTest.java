package ltd.pte.houdini.driven;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lanviza.LanviZa;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.google.firebase.messaging.RemoteMessage;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import ltd.pte.houdini.driven.activities.ChangePasswordActivity;
import ltd.pte.houdini.driven.activities.ListingDetailsActivity;
import ltd.pte.houdini.driven.activities.ForgetPasswordActivity;
import ltd.pte.houdini.driven.activities.LoginActivity;
import ltd.pte.houdini.driven.activities.MainActivity;
import ltd.pte.houdini.driven.activities.ProfileEditActivity;
import ltd.pte.houdini.driven.activities.SignupActivity;
import ltd.pte.houdini.driven.activities.StartActivity;
import ltd.pte.houdini.driven.activities.TutorialActivity;
import ltd.pte.houdini.driven.flavor.Constants;
import ltd.pte.houdini.driven.fragments.MainHomeFragment;
import ltd.pte.houdini.driven.misc.MSharedPreferences;
import ltd.pte.houdini.driven.services.MyFirebaseMessagingService;
import ltd.pte.houdini.driven.standin.RestStandIn;

@RunWith(RobolectricTestRunner.class)
public class AccountsTest extends AppTest {

    /**
     * Reads a value from the app's own preferences: spk_user_jwt holds the session JWT and
     * spk_login_user holds the user id. The tests treat null as no session.
     */
    private static String stored(String key) {
        return MSharedPreferences.getInstance(MApplication.getAppContext()).getString(key);
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Returns the title text of the drawer row at the given index. getChildAt only sees rows that
     * are laid out, so the drawer must already show that row.
     */
    private static String drawerRow(MainActivity main, int row) {
        RecyclerView rows = main.findViewById(R.id.fragment_navigation_drawer_body_rv);
        return ((TextView) rows.getChildAt(row).findViewById(R.id.nav_drawer_row_title)).getText().toString();
    }

    /** Skip on the welcome screen only closes it: MainActivity stays with the guest rows. */
    @Test
    public void guestSkipsTheWelcome() {
        StartActivity welcome = start(StartActivity.class, new Intent());
        click(welcome, R.id.activity_start_skip_tv);
        // isFinishing is checked right after the click, because click has already idled the main
        // looper.
        assertTrue(welcome.isFinishing());
        assertNull(stored("spk_user_jwt"));
    }

    /** The sign-in stand-in's token reaches api/facebook/auth; a new account is made and stored; without its profile Home still opens. */
    @Test
    public void facebookLoginStoresTheSession() throws Exception {
        System.setProperty("facebook.profile.id", "777001");
        final StartActivity welcome = start(StartActivity.class, new Intent());
        click(welcome, R.id.activity_start_fb_login_button);
        // The login answer arrives off the main thread, so waitUntil idles the looper until the
        // JWT lands in preferences.
        waitUntil(() -> stored("spk_user_jwt") != null);
        String userId = stored("spk_login_user");
        assertEquals(userId, LanviZa.getUserId());
        JsonObject user = null;
        for (JsonObject u : RestStandIn.startAll().<JsonObject>held("users")) {
            // Users made by email have no fbId, so has() is checked before reading it. A null
            // never equals "777001".
            if ("777001".equals(u.has("fbId") ? u.get("fbId").getAsString() : null)) {
                user = u;
            }
        }
        // If no user matched, user is still null and this line throws, which fails the test.
        assertEquals(userId, user.get("id").getAsString());
        assertEquals(MainActivity.class.getName(), next(welcome).getComponent().getClassName());

        final MainActivity main = start(MainActivity.class, new Intent());
        // The logged-in drawer has 6 rows. Until the adapter exists, getAdapter() returns null;
        // the resulting throw is swallowed by waitUntil and counted as not yet.
        waitUntil(() -> ((RecyclerView) main.findViewById(R.id.fragment_navigation_drawer_body_rv)).getAdapter().getItemCount() == 6);
        assertEquals("Profile", drawerRow(main, 1));
        // Index 4 is also the one ChatTest.inbox passes to onDrawerItemSelected to open the inbox.
        assertEquals("Inbox", drawerRow(main, 4));

        // without the profile (the account is gone at the server) the home section still opens
        RestStandIn.startAll().<JsonObject>held("users").remove(user);
        final MainActivity again = start(MainActivity.class, new Intent());
        // Home still has to reach MainHomeFragment in the content frame even though the profile
        // cannot be loaded.
        waitUntil(() -> again.getSupportFragmentManager().findFragmentById(R.id.activity_main_content_fl) instanceof MainHomeFragment);
    }

    @Test
    public void emailLogin() {
        LoginActivity login = start(LoginActivity.class, new Intent());
        type(login, R.id.activity_login_email_input, "bob@example.com");
        type(login, R.id.activity_login_password_input, "wrong-password");
        click(login, R.id.activity_login_login_tv);
        // The refusal arrives off the main thread, so the test waits for its toast before checking
        // the text.
        waitUntil(() -> ShadowToast.getLatestToast() != null);
        // The expected text is the one Constants maps to status 401.
        assertEquals(Constants.TOAST_ERROR_MESSAGE.get(401), ShadowToast.getTextOfLatestToast());
        assertNull(stored("spk_user_jwt"));
        // A refused login starts no next screen.
        assertNull(next(login));

        // Same screen with the email still typed; only the password changes.
        type(login, R.id.activity_login_password_input, "bob-pass");
        click(login, R.id.activity_login_login_tv);
        waitUntil(() -> stored("spk_user_jwt") != null);
        assertEquals("102", stored("spk_login_user"));
        assertEquals(MainActivity.class.getName(), next(login).getComponent().getClassName());
    }

    @Test
    public void signUp() throws Exception {
        SignupActivity signup = start(SignupActivity.class, new Intent());
        // An empty form fails validation locally with a toast, so it is checked at once without
        // waiting.
        click(signup, R.id.activity_signup_submit_tv);
        assertEquals("Please enter a valid email.", ShadowToast.getTextOfLatestToast());

        type(signup, R.id.activity_signup_email_input, "alice@example.com");
        type(signup, R.id.activity_signup_password_input, "long-enough");
        click(signup, R.id.activity_signup_submit_tv);
        waitUntil(() -> ShadowToast.shownToastCount() == 2);
        // A refused sign-up stores no session.
        assertNull(stored("spk_user_jwt"));

        // The password field keeps "long-enough"; only the email changes, and the dealer switch is
        // turned on before the next submit.
        type(signup, R.id.activity_signup_email_input, "carol@dealer.example");
        ((android.support.v7.widget.SwitchCompat) signup.findViewById(R.id.activity_signup_dealer_switch)).setChecked(true);
        click(signup, R.id.activity_signup_submit_tv);
        waitUntil(() -> stored("spk_user_jwt") != null);
        // getNextStartedActivity returns started screens oldest first: TutorialActivity, then
        // MainActivity. The two calls must stay in this order.
        assertEquals(TutorialActivity.class.getName(), next(signup).getComponent().getClassName());
        assertEquals(MainActivity.class.getName(), next(signup).getComponent().getClassName());
        JsonObject carol = null;
        for (JsonObject u : RestStandIn.startAll().<JsonObject>held("users")) {
            if (u.get("email").getAsString().equals("carol@dealer.example")) {
                carol = u;
            }
        }
        assertEquals("dealer", carol.get("userType").getAsString());
        assertEquals(stored("spk_login_user"), carol.get("id").getAsString());
    }

    @Test
    public void forgotPassword() throws Exception {
        LoginActivity login = start(LoginActivity.class, new Intent());
        // The options handler is called directly with a RoboMenuItem carrying the menu id, without
        // the menu ever being shown.
        login.onOptionsItemSelected(new RoboMenuItem(R.id.action_forget_password));
        Intent forgot = next(login);
        assertEquals(ForgetPasswordActivity.class.getName(), forgot.getComponent().getClassName());

        ForgetPasswordActivity screen = start(ForgetPasswordActivity.class, forgot);
        type(screen, R.id.activity_forget_password_email_input, "not-an-email");
        // A value without an email's form is refused locally, with the same toast as an empty
        // sign-up.
        click(screen, R.id.activity_forget_password_tv);
        assertEquals("Please enter a valid email.", ShadowToast.getTextOfLatestToast());

        type(screen, R.id.activity_forget_password_email_input, "bob@example.com");
        click(screen, R.id.activity_forget_password_tv);
        waitUntil(screen::isFinishing);
        assertTrue(RestStandIn.startAll().held("mails").contains("reset:bob@example.com"));
    }

    @Test
    public void changePassword() throws Exception {
        loggedInAs("changer@example.com", "first-password", true);
        ProfileEditActivity profile = start(ProfileEditActivity.class, new Intent());
        click(profile, R.id.activity_change_password_tv);
        ChangePasswordActivity change = start(ChangePasswordActivity.class, next(profile));
        type(change, R.id.activity_change_password_current_password_input, "first-password");
        type(change, R.id.activity_change_password_new_password_input, "second-password");
        type(change, R.id.activity_change_password_new_password_confirm_input, "second-password");
        click(change, R.id.activity_change_password_change_tv);
        // After a password change the app clears both the JWT and the user id, then starts
        // MainActivity.
        waitUntil(() -> stored("spk_user_jwt") == null);
        assertNull(stored("spk_login_user"));
        assertEquals(MainActivity.class.getName(), next(change).getComponent().getClassName());
        // The new password logs in. loggedInAs would throw on a refused login, because it reads
        // answer[1] of a null answer.
        assertNotNull(loggedInAs("changer@example.com", "second-password", false));
        // The old password is refused: canLogIn is false whenever api/login answers anything other
        // than 200.
        assertFalse(canLogIn("changer@example.com", "first-password"));
    }

    @Test
    public void logOut() throws Exception {
        loggedInAs("bob@example.com", "bob-pass");
        // A push token is in place in MApplication before logout, so logout runs with one set.
        MApplication.setFirebaseToken("device-token-bob");
        ProfileEditActivity profile = start(ProfileEditActivity.class, new Intent());
        click(profile, R.id.toolbar_profile_logout_tv);
        // Logout clears both stored values, returns to MainActivity and confirms with a toast.
        waitUntil(() -> stored("spk_user_jwt") == null);
        assertNull(stored("spk_login_user"));
        assertEquals(MainActivity.class.getName(), next(profile).getComponent().getClassName());
        assertEquals("Successfully logged out.", ShadowToast.getTextOfLatestToast());
    }

    /** MainActivity asks api/config; a minimum version above the app's shows the update dialog. */
    @Test
    public void forcedUpdate() throws Exception {
        MainActivity main = start(MainActivity.class, new Intent());
        // settle lets the config answer arrive first; without it the null check below could pass
        // only because nothing had arrived yet.
        settle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // The first held appConfigs entry serves as the minimum version. Setting it to
        // VERSION_CODE + 1, for example "43" for version 42, puts the app one below the minimum.
        JsonObject minVersion = RestStandIn.startAll().<JsonObject>held("appConfigs").get(0);
        minVersion.addProperty("value", String.valueOf(BuildConfig.VERSION_CODE + 1));
        try {
            start(MainActivity.class, new Intent());
            waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("Update Required", shadowOf(dialog).getTitle().toString());
        } finally {
            minVersion.addProperty("value", "1000");
        }
    }

    /** The host hands the service a token and a message: the token is registered, the message opens its screen. */
    @Test
    public void pushRegistersTheDeviceAndNotifies() throws Exception {
        // alice is seeded. Being logged in is what makes onNewToken register the token.
        loggedInAs("alice@example.com", "alice-pass");
        // Robolectric builds and creates the service, then the test calls its methods directly, as
        // the messaging host would.
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        service.onNewToken("push-token-alice");
        final List<JsonObject> devices = RestStandIn.startAll().held("devices");
        waitUntil(() -> devices.toString().contains("push-token-alice"));
        assertEquals("push-token-alice", MApplication.getFirebaseToken());

        // two pushes: each notification keeps its own listing
        for (String listing : new String[]{"2011", "2003"}) {
            Map<String, String> data = new HashMap<>();
            data.put("refType", "listing");
            data.put("refId", listing);
            data.put("title", "Price drop");
            // Only refType, refId and title are set; body is absent, so the notification's text is
            // null.
            service.onMessageReceived(new RemoteMessage(data));
            // The notification id and request code come from the current millisecond. This pause
            // keeps the two pushes from sharing them.
            Thread.sleep(5);
        }

        NotificationManager manager = (NotificationManager) MApplication.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        // Two notifications mean the second push did not replace the first.
        assertEquals(2, shown.size());
        Set<Long> listings = new HashSet<>();
        for (Notification notification : shown) {
            // getSavedIntent returns the intent the PendingIntent wraps, as the service built it
            // through MApplication.getNavigationIntent.
            Intent opened = shadowOf(notification.contentIntent).getSavedIntent();
            assertEquals(ListingDetailsActivity.class.getName(), opened.getComponent().getClassName());
            // The listing id is a long extra. A missing extra reads as 0, which breaks the set
            // equality below.
            listings.add(opened.getLongExtra("intent_listing_id", 0));
        }
        // Both ids being present proves each PendingIntent kept its own extras and was not updated
        // by the other.
        assertEquals(new HashSet<>(Arrays.asList(2011L, 2003L)), listings);
    }
}
