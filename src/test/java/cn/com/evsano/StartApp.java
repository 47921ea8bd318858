/*
 * Starts the app as a user would, with native graphics on a 360 by 640 dp xhdpi screen, and for
 * the splash and the screen it opens, saves a PNG through Driver.screenshot and prints every text
 * found by Driver.texts. Any permission request from the splash is granted before waiting for it
 * to finish. The next activity is then built from the splash's own intent. Run on its own as a
 * command rather than as an assertion test.
 */
package cn.com.evsano;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;

import cn.com.evsano.ui.activity.SplashActivity;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

/**
 * The start command (README): starts the app on Robolectric as a user would, against the
 * backend stand-in, prints each screen's texts and writes its screenshot under target/screens/.
 * Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        show(splash, "splash");

        // The host's part: the user allows the permissions the splash asks for.
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        // Null when the splash asked for nothing, in which case the wait below must see it finish
        // by itself.
        if (request != null) {
            // The grant is recorded on the application before the callback, so permission checks
            // made inside onRequestPermissionsResult already see it granted.
            shadowOf(app).grantPermissions(request.requestedPermissions);
            int[] granted = new int[request.requestedPermissions.length];
            Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
            splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        }
        Driver.waitFor("the splash to open the next screen", splash::isFinishing);
        Intent next = shadowOf(splash).getNextStartedActivity();
        // The class comes from the splash's intent rather than being fixed, so the command follows
        // whichever screen the splash opens.
        Activity main = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                .setup().get();
        // Lets 3000 ms of scheduled work run so the main screen's loading is done before it is
        // captured.
        Driver.run(3000);
        show(main, "main");
    }

    private static void show(Activity activity, String name) throws Exception {
        // Runs 300 ms of pending work so the capture and the texts show the laid-out screen.
        Driver.run(300);
        File file = new File("target/screens/" + name + ".png");
        Driver.screenshot(activity, file);
        System.out.println("== " + activity.getClass().getSimpleName() + " (" + file + ")");
        for (String text : Driver.texts(activity.getWindow().getDecorView())) {
            System.out.println("   " + text);
        }
    }
}
