package ltd.pte.houdini.driven;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import ltd.pte.houdini.driven.standin.RestStandIn;

/**
 * Not a test: the start. It starts the stand-in servers, then the app under Robolectric the way a
 * launcher would (the MAIN/LAUNCHER activity of the manifest), lets the main looper run for a
 * while and prints what is shown. Its name matches none of Surefire's default test patterns, so a
 * plain `mvn test` skips it.
 *
 *   mvn -q test -Dtest=LaunchApp [-Dlaunch.seconds=5]
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

    @BeforeClass
    public static void startStandIns() throws Exception {
        RestStandIn.startAll();
    }

    @Test
    public void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        ResolveInfo launcher = app.getPackageManager().resolveActivity(main, 0);
        if (launcher == null) {
            throw new IllegalStateException("no MAIN/LAUNCHER activity in the manifest");
        }
        main.setClassName(app, launcher.activityInfo.name);
        Class<? extends Activity> type =
                Class.forName(launcher.activityInfo.name).asSubclass(Activity.class);

        System.out.println("Application: " + app.getClass().getName());
        System.out.println("Launcher activity: " + type.getName());
        try (ActivityController<? extends Activity> controller =
                     Robolectric.buildActivity(type, main).setup()) {
            long seconds = Long.getLong("launch.seconds", 2L);
            for (long ms = 0; ms < seconds * 1000; ms += 100) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(100);
            }
            Activity activity = controller.get();
            dump(activity.getWindow().getDecorView(), "");
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                System.out.println("It started next: " + next);
            }
        }
    }

    private static void dump(View view, String indent) {
        if (view.getVisibility() == View.GONE) {
            return;
        }
        String id = view.getId() == View.NO_ID || (view.getId() >>> 24) == 0
                ? "" : " #" + view.getResources().getResourceEntryName(view.getId());
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + id + text);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                dump(group.getChildAt(i), indent + "  ");
            }
        }
    }

    /** Same from a plain JVM: java -cp <test class path> ltd.pte.houdini.driven.LaunchApp */
    public static void main(String[] args) {
        System.exit(JUnitCore.runClasses(LaunchApp.class).wasSuccessful() ? 0 : 1);
    }
}
