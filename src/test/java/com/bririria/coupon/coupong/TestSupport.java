/*
 * Gives every test a fresh application, a fresh preferences singleton and a running CouponServer,
 * and tears them down afterwards. It also provides the real log-in path for tests that need a
 * signed-in user. waitFor lets background requests finish while the main looper keeps running.
 */
package com.bririria.coupon.coupong;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.bririria.coupon.coupong.join.NCCLogInActivity;
import com.google.firebase.auth.FirebaseAuth;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import couponserver.CouponServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the tests: a fresh app with the stand-in server running on the address the app's
 * setting names, and the app's own log-in path for tests that need a signed-in user.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class TestSupport {
    /**
     * An account the server already knows, so signing in with it reaches main without the terms
     * screen.
     */
    public static final String SEEDED_ID = "100000000000000000001";
    public static final String SEEDED_EMAIL = "tester@example.com";

    protected Application app;
    protected AppPreferences prefs;
    protected CouponServer server;

    @Before
    public void startApp() throws Exception {
        // The preferences singleton outlives Robolectric's per-test application.
        Field instance = AppPreferences.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Clearing the singleton makes getInstance build one for this test's application.
        instance.set(null, null);
        app = RuntimeEnvironment.getApplication();
        prefs = AppPreferences.getInstance(app);
        // Port 18089 matches the image URLs IntroTest stores.
        server = CouponServer.start(18089);
    }

    @After
    public void stopApp() {
        server.stop();
        // Signing out and destroying the loader let the next test start with no user and an
        // uninitialised image loader.
        FirebaseAuth.getInstance().signOut();
        ImageLoader.getInstance().destroy();
    }

    /**
     * Signs in through the log-in screen with the Google account the result Intent carries, and
     * returns the screen the log-in started next (main, or terms for a new account).
     */
    protected Intent signIn(String accountId, String email) throws Exception {
        final NCCLogInActivity login = Robolectric.buildActivity(NCCLogInActivity.class).setup().get();
        // Clicking sign-in before the common key arrives would be too early, so the wait comes
        // first.
        assertTrue(waitFor(5000, () -> !prefs.getCommonKey().isEmpty()));
        login.findViewById(R.id.singIn).performClick();
        Intent request = shadowOf(login).getNextStartedActivityForResult().intent;
        // Drops the sign-in Intent from the app's queue so the peek below sees only the screen
        // log-in routes to.
        shadowOf(app).getNextStartedActivity();
        shadowOf(login).receiveResult(request, Activity.RESULT_OK,
                new Intent().putExtra("accountId", accountId).putExtra("email", email));
        assertTrue(waitFor(5000, () -> shadowOf(app).peekNextStartedActivity() != null));
        return shadowOf(app).getNextStartedActivity();
    }

    protected Intent signIn() throws Exception {
        return signIn(SEEDED_ID, SEEDED_EMAIL);
    }

    /**
     * Runs the main looper, its clock moving on as real time does, until the condition holds or
     * the time runs out; returns the condition.
     */
    public static boolean waitFor(long millis, Callable<Boolean> condition) throws Exception {
        // The deadline is in wall-clock time. The condition is checked before the deadline, so a
        // last success just past it still returns true.
        long end = System.currentTimeMillis() + millis;
        while (true) {
            // Each round moves the looper clock 20 ms, then sleeps 20 ms of real time so worker
            // threads can post results for the next round. Example: 5000 ms allows about 125
            // rounds.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.call()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Thread.sleep(20);
        }
    }
}
