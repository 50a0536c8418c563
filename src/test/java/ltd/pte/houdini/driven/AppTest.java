package ltd.pte.houdini.driven;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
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
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import ltd.pte.houdini.driven.adapters.DrivenRecyclerViewAdapter;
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

    /** Each test starts from the stand-ins' seed. */
    @Before
    public void seed() throws Exception {
        RestStandIn.startAll().reset();
    }

    /**
     * The host's part between two tests: on a phone each start is a new process, here the
     * answers still on their way are let in first, then the singletons that hold the test's
     * application (Picasso, MSharedPreferences) are let go.
     */
    @After
    public void endProcess() throws Exception {
        try {
            settle();
        } finally {
            forgetApplication();
        }
    }

    private static void forgetApplication() throws Exception {
        Field singleton = Picasso.class.getDeclaredField("singleton");
        singleton.setAccessible(true);
        singleton.set(null, null);
        Field preferences = MSharedPreferences.class.getDeclaredField("instance");
        preferences.setAccessible(true);
        preferences.set(null, null);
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

    /** Waits until the list shows n rows, not counting a loading footer that is still there. */
    protected static void rows(final RecyclerView list, final int n) {
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == n
                && !(list.getAdapter() instanceof DrivenRecyclerViewAdapter && ((DrivenRecyclerViewAdapter<?>) list.getAdapter()).getIsLoading()));
    }

    /** Lays a list out 480 wide and the given height, so that it makes its rows. */
    protected static void layOut(View view, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, height);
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

    /** The stand-ins' answer to a POST: the JWT of its "Bearer" header and its body. */
    private static String[] post(String path, String authorization, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(System.getProperty("driven.rest.url") + path).openConnection();
        connection.setRequestMethod("POST");
        if (authorization != null) {
            connection.setRequestProperty("Authorization", authorization);
        }
        if (body != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            connection.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        }
        if (connection.getResponseCode() != 200) {
            return null;
        }
        return new String[]{connection.getHeaderField("Bearer"), new String(RestStandIn.readAll(connection.getInputStream()), StandardCharsets.UTF_8)};
    }

    /** Can these credentials log in at the stand-in (api/login, Basic)? */
    protected static boolean canLogIn(String email, String password) throws Exception {
        return jwtOf(email, password) != null;
    }

    /** A session of another user, who is not the one of the app: the JWT of api/login. */
    protected static String jwtOf(String email, String password) throws Exception {
        String[] answer = post("/api/login", "Basic " + Base64.getEncoder().encodeToString((email + ":" + password).getBytes(StandardCharsets.UTF_8)), null);
        return answer == null ? null : answer[0];
    }

    /**
     * Logs in at the stand-in (after registering the account when asked) and stores the session
     * where the app keeps it; gives the JWT.
     */
    protected static String loggedInAs(String email, String password, boolean register) throws Exception {
        if (register) {
            post("/api/register", null, new JSONObject().put("email", email).put("password", password).put("userType", "user").toString());
        }
        String[] answer = post("/api/login", "Basic " + Base64.getEncoder().encodeToString((email + ":" + password).getBytes(StandardCharsets.UTF_8)), null);
        MSharedPreferences preferences = MSharedPreferences.getInstance(RuntimeEnvironment.getApplication());
        preferences.putString("spk_login_user", new JSONObject(answer[1]).getString("userId"));
        preferences.putString("spk_user_jwt", answer[0]);
        return answer[0];
    }

    protected static String loggedInAs(String email, String password) throws Exception {
        return loggedInAs(email, password, false);
    }

    /** The screen comes up before the answers to its first requests arrive, as on a phone. */
    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        return host(type, intent).get();
    }

    /** As start, with the host's hold on the screen's lifecycle (pause, resume, destroy). */
    protected static <T extends Activity> ActivityController<T> host(Class<T> type, Intent intent) {
        RestStandIn.holdAnswers();
        try {
            return Robolectric.buildActivity(type, intent).setup();
        } finally {
            RestStandIn.releaseAnswers();
        }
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
