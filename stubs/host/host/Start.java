// The start of the app on this host (Robolectric stands in for the phone): the launcher screen
// WelComeActivity runs with the application App, against the backend replacement, and moves on by
// itself as on a device: the host grants the permissions it asks for and starts each screen it asks
// for, then prints the screen reached and saves its screenshot to target/start/.
// Run: bash stubs/host/start.sh [-Dstart.login=PHONE:PASSWORD]
// (-Dstart.login: a device on which that account logged in before, with auto-login saved).
package host;

import android.app.Activity;
import android.content.Intent;

import com.lanlelia.Untils.PreferenceUtils;
import com.lanlelia.activity.WelComeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

import static org.robolectric.Shadows.shadowOf;

@RunWith(AppRunner.class)
public class Start {

    @Test
    public void run() throws Exception {
        String saved = System.getProperty("start.login");
        if (saved != null) {
            PreferenceUtils prefs = PreferenceUtils.getInstance(RuntimeEnvironment.getApplication());
            prefs.setFirst(false);
            prefs.setPhone(saved.split(":")[0]);
            prefs.setPassWord(saved.split(":")[1]);
            prefs.setAuto(true);
        }
        Activity screen = run(WelComeActivity.class);
        File shot = new File("target/start/" + screen.getClass().getSimpleName() + ".png");
        Host.screenshot(screen, shot);
        System.out.println("screen reached: " + screen.getClass().getName() + " (screenshot " + shot + ")");
    }

    /** Starts the launcher and follows the screens it opens, as a device would; returns the last. */
    public static Activity run(Class<? extends Activity> launcher) {
        Activity screen = Host.open(launcher);
        ShadowActivity.PermissionsRequest answered = null;
        while (true) {
            ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
            if (asked != null && asked != answered) {
                answered = asked;
                // The person taps "allow" on each permission the screen asks for.
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
                int[] granted = new int[asked.requestedPermissions.length];
                screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
            }
            Intent next = null;
            long end = System.currentTimeMillis() + 5000;
            while (next == null && System.currentTimeMillis() < end) {
                Host.pass(100);
                next = Host.nextStarted();
                if (next == null) {
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        break;
                    }
                }
            }
            if (next == null) {
                return screen;
            }
            screen = Host.open(next);
        }
    }
}
