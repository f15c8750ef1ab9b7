/*
 * Shared base for the app's Robolectric tests, run under AppRunner. Before each test it clears two
 * static singletons, resets the server the runner hands out, and clears recorded toasts, so no
 * test sees another's login or data. Helpers drive screens as a user would: login fills the login
 * form and returns the screen it opens, type and click act on views by id, and answerPick answers
 * an ACTION_PICK request with a content Uri whose cursor yields a file path.
 */
package com.lanlelia;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import com.lanlelia.Untils.PreferenceUtils;
import com.lanlelia.activity.HomeActivity;
import com.lanlelia.activity.LoginActivity;
import com.lanlelia.data.DataSource;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import host.AppRunner;
import host.Host;
import server.Server;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Base of the tests: the app under the host, against the server stand-in reset to its seed. */
@RunWith(AppRunner.class)
public abstract class AppTest {
    /**
     * The account that server.reset restores; login uses these in most tests.
     */
    public static final String PHONE = "13800000001";
    public static final String PASSWORD = "123456";

    protected Server server;

    @Before
    public void resetState() throws Exception {
        // The app keeps these in statics; each test starts as a fresh install.
        setStatic(PreferenceUtils.class, "mPreferenceUtils", null);
        setStatic(DataSource.class, "mInstance", null);
        server = AppRunner.server();
        server.reset();
        ShadowToast.reset();
    }

    /**
     * Reflection is needed because the fields are private; null as the target works only because
     * both fields are static.
     */
    static void setStatic(Class<?> cls, String name, Object value) throws Exception {
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** Logs in through the login screen, as a person would; returns the home screen it opens. */
    protected HomeActivity login(String phone, String password) {
        LoginActivity login = Host.open(LoginActivity.class);
        type(login, R.id.et_phone, phone);
        type(login, R.id.et_password, password);
        click(login, R.id.btn);
        return Host.open(Host.waitStarted());
    }

    protected static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    protected static void click(Activity a, int id) {
        View v = a.findViewById(id);
        v.performClick();
        // Host.idle after every click so the click's follow-up work is settled before the next
        // step reads anything.
        Host.idle();
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Waits until a toast shows, and checks its text. */
    protected static void assertToast(final String expected) {
        Host.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Any toast ends the wait. If an earlier toast is still the latest, its text is
                // what gets compared, which is why callers reset ShadowToast before expecting a
                // new one.
                return ShadowToast.getLatestToast() != null;
            }
        });
        assertEquals(expected, ShadowToast.getTextOfLatestToast());
    }

    /** Answers the album the screen opened, as a gallery would: a small PNG from the cache dir. */
    protected static void answerPick(Activity a) throws Exception {
        // nanoTime keeps names distinct when one screen picks several pictures in a row.
        File f = new File(a.getCacheDir(), "pick" + System.nanoTime() + ".png");
        // A real 40 by 30 RGB PNG, so code that decodes the picked file gets valid image data.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", f);
        answerPick(a, f.getPath());
    }

    /** Answers the album with a picture whose file path is the given one (null: the gallery gives none). */
    protected static void answerPick(Activity a, String path) throws Exception {
        ShadowActivity sa = shadowOf(a);
        // Takes the pending startActivityForResult request and checks that it asked for the album.
        Intent asked = sa.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, asked.getAction());
        // A fresh Uri on each call, so the cursor registered for it cannot be confused with an
        // earlier pick.
        Uri uri = Uri.parse("content://album/pick" + System.nanoTime());
        RoboCursor c = new RoboCursor();
        // One row and one column named MediaStore's DATA, the column a query for the picture's
        // file path reads.
        c.setColumnNames(Collections.singletonList(MediaStore.Images.Media.DATA));
        c.setResults(new Object[][]{{path}});
        shadowOf(a.getContentResolver()).setCursor(uri, c);
        // Delivers RESULT_OK with the Uri, as the album would, then idles so the screen's
        // onActivityResult work finishes.
        sa.receiveResult(asked, Activity.RESULT_OK, new Intent().setData(uri));
        Host.idle();
    }
}
