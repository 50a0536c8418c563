package ltd.pte.houdini.driven;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.squareup.picasso.Picasso;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.concurrent.Callable;

import org.json.JSONObject;

import org.junit.After;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import ltd.pte.houdini.driven.misc.MSharedPreferences;
import ltd.pte.houdini.driven.standin.RestStandIn;

/**
 * What the tests share: the stand-ins (started once per JVM), waiting for the stand-ins' answers
 * on the main looper, and a session stored as the app stores it after a login.
 */
public abstract class AppTest {

    @BeforeClass
    public static void startStandIns() throws Exception {
        RestStandIn.startAll();
    }

    /**
     * The host's part between two tests: on a phone each start is a new process, here the next
     * test's MApplication.onCreate must be able to set Picasso's singleton again.
     */
    @After
    public void endProcess() throws Exception {
        Field singleton = Picasso.class.getDeclaredField("singleton");
        singleton.setAccessible(true);
        singleton.set(null, null);
    }

    /** Runs the main looper until the condition holds (answers come from other threads). */
    protected static void waitUntil(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                if (Boolean.TRUE.equals(condition.call())) {
                    return;
                }
                Thread.sleep(20);
            } catch (Exception e) {
                // not yet
            }
        }
        fail("condition not met in time");
    }

    /** Lets pending work finish: the main looper runs until nothing came in for a while. */
    protected static void settle() {
        for (int i = 0; i < 25; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Logs in at the stand-in (api/login, Basic) and stores the session where the app keeps it;
     * gives the JWT.
     */
    protected static String loggedInAs(String email, String password) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(System.getProperty("driven.rest.url") + "/api/login").openConnection();
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString((email + ":" + password).getBytes(StandardCharsets.UTF_8)));
        String jwt = connection.getHeaderField("Bearer");
        String body = new String(RestStandIn.readAll(connection.getInputStream()), StandardCharsets.UTF_8);
        String userId = new JSONObject(body).getString("userId");
        MSharedPreferences preferences = MSharedPreferences.getInstance(RuntimeEnvironment.getApplication());
        preferences.putString("spk_login_user", userId);
        preferences.putString("spk_user_jwt", jwt);
        return jwt;
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    protected static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
