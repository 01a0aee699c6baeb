/*
 * Base for the Robolectric tests. Once per class it starts Backend. Before each test it empties
 * Backend's recorded lists, resets the Dexter singleton, grants storage and stores an email.
 * waitFor pumps the main looper until a condition holds, so Volley answers delivered there reach
 * their listeners.
 */
package gallatia.in.cafoundationflashcards;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;

import backend.Backend;

import com.karumi.dexter.Dexter;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** What the tests share: the stand-in backend, a logged-in user, and waiting on the main looper. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /**
     * Prefix of every backend address; tests compare loaded and opened URLs against it.
     */
    static final String SITE = "https://www.studyportal.example/";

    Application app;

    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start();
    }

    @Before
    public void logIn() throws Exception {
        app = RuntimeEnvironment.getApplication();
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis()); // the host's clock starts in 1970: today, as on a phone
        Backend.received.clear();
        Backend.customers.clear();
        Backend.failing.clear();
        // Setting Dexter's private static instance to null by reflection makes the next permission
        // request build a new one instead of reusing state from an earlier test.
        Field dexter = Dexter.class.getDeclaredField("instance");
        dexter.setAccessible(true);
        dexter.set(null, null);
        // Granted by default so screens go on past the storage check; denyStorage in the home test
        // revokes it.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // commit() so the email is on disk before any activity under test reads it.
        prefs("user").edit().putString("email", "student@example.com").commit();
    }

    SharedPreferences prefs(String name) {
        return app.getSharedPreferences(name, 0);
    }

    static void waitFor(Callable<Boolean> done) throws Exception {
        // Polls every 20 ms for up to 10 s of wall-clock time, idling the main looper each round
        // so posted callbacks run before the check.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) return;
        }
        // Fails the test instead of letting it hang.
        fail("timed out");
    }

    static boolean arrived(String request) {
        // A prefix match, so a check can leave out trailing query parameters, e.g. the referral
        // check ignores i_id.
        return Backend.received.stream().anyMatch(r -> r.startsWith(request));
    }

    Intent next() {
        return shadowOf(app).getNextStartedActivity();
    }
}
