/*
 * Checks that a guest who opens MainActivity is sent on to StartActivity. It also checks that the
 * drawer fills with two rows, the second titled Browse, and that the profile name reads Guest.
 */
package ltd.pte.houdini.driven;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ltd.pte.houdini.driven.activities.MainActivity;
import ltd.pte.houdini.driven.activities.StartActivity;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTest {

    /** A guest who starts the app is offered StartActivity and gets the guest drawer. */
    @Test
    public void guestStartsTheApp() {
        MainActivity main = start(MainActivity.class, new Intent());
        assertEquals(StartActivity.class.getName(), next(main).getComponent().getClassName());
        final RecyclerView rows = main.findViewById(R.id.fragment_navigation_drawer_body_rv);
        // The drawer adapter fills asynchronously, so the count is awaited before row 1 is read.
        waitUntil(() -> rows.getAdapter().getItemCount() == 2);
        assertEquals("Browse", ((TextView) rows.getChildAt(1).findViewById(R.id.nav_drawer_row_title)).getText().toString());
        assertEquals("Guest", ((TextView) main.findViewById(R.id.fragment_navigation_drawer_profile_name_tv)).getText().toString());
    }
}
