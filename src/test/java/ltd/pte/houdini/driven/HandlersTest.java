/*
 * Exercises the login and user handlers under Robolectric. A login returns a user id and a token
 * in its headers, and that token is passed to the detailed-user call. A wrong password arrives
 * through the failure callback with a status and a message. Each result is handed from a callback
 * to the test thread through an AtomicReference holder, and the test waits on the holder before
 * asserting.
 */
package ltd.pte.houdini.driven;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

import ltd.pte.houdini.driven.handlers.CallbackHandler;
import ltd.pte.houdini.driven.handlers.LoginHandler;
import ltd.pte.houdini.driven.handlers.UserHandler;
import ltd.pte.houdini.driven.models.responses.BaseResponse;
import ltd.pte.houdini.driven.models.responses.ErrorResponse;
import ltd.pte.houdini.driven.models.responses.LoginResponse;
import ltd.pte.houdini.driven.models.responses.UserResponse;

@RunWith(RobolectricTestRunner.class)
public class HandlersTest extends AppTest {

    /**
     * Builds a callback that stores a success response in ok and a failure in failed, so the test
     * can read whichever arrives. The ErrorResponse passed alongside a success is dropped.
     */
    private static <R extends BaseResponse> CallbackHandler<R> into(final AtomicReference<R> ok, final AtomicReference<ErrorResponse> failed) {
        return new CallbackHandler<R>() {
            @Override
            public void onSuccess(R response, ErrorResponse errorResponse) {
                ok.set(response);
            }

            @Override
            public void onFailure(ErrorResponse errorResponse) {
                failed.set(errorResponse);
            }
        };
    }

    /** Basic credentials reach api/login; the JWT of the "Bearer" header opens the user's details. */
    @Test
    public void loginGivesAJwtThatTheNextCallCarries() {
        final AtomicReference<LoginResponse> login = new AtomicReference<>();
        AtomicReference<ErrorResponse> failed = new AtomicReference<>();
        LoginHandler.getInstance().login("alice@example.com", "alice-pass", "test", into(login, failed));
        // The wait watches both holders, so a failed login also ends it. The assertNull below then
        // reports that failure instead of waiting for a success that will not come.
        waitUntil(() -> login.get() != null || failed.get() != null);
        assertNull(failed.get());
        assertEquals("101", login.get().getUserId());
        String jwt = login.get().getHeaders().get("Bearer");
        assertNotNull(jwt);

        final AtomicReference<UserResponse> user = new AtomicReference<>();
        // 101 is the user id asserted just above, and the token taken from the Bearer header goes
        // with the call.
        UserHandler.getInstance().getDetailedUser(101, jwt, "test", into(user, failed));
        waitUntil(() -> user.get() != null || failed.get() != null);
        assertEquals("alice@example.com", user.get().getUser().getEmail());
        assertEquals("Alice", user.get().getUser().getProfile()[0].getFirstName());

        final AtomicReference<LoginResponse> wrong = new AtomicReference<>();
        // failed is still null if the earlier calls got this far, so the wait below ends only when
        // this login fails.
        LoginHandler.getInstance().login("alice@example.com", "not-her-password", "test", into(wrong, failed));
        waitUntil(() -> failed.get() != null);
        assertNull(wrong.get());
        assertEquals(401, failed.get().getHTTPStatusCode());
        assertEquals("Invalid email or password", failed.get().getMessage());
    }
}
