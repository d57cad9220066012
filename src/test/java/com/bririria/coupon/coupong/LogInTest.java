/*
 * Runs the log-in screen against the server's answers for each kind of Google sign-in result.
 * Cancelled, bad-token and Firebase-failure results each end in a toast, an unknown account goes
 * to terms, and a seeded account reaches main. It also checks the double-back exit.
 */
package com.bririria.coupon.coupong;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.bririria.coupon.coupong.join.NCCAuthTermsActivity;
import com.bririria.coupon.coupong.join.NCCLogInActivity;
import com.bririria.coupon.coupong.main.NCCMainActivity;
import com.google.firebase.auth.OfflineUser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LogInTest extends TestSupport {

    /**
     * Reads the text of the latest toast's custom layout. It throws if no toast was shown since
     * the last reset.
     */
    static String toastText() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString();
    }

    @Test
    public void registeredAccountSignsInToMain() throws Exception {
        Intent next = signIn();

        assertEquals(NCCMainActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(prefs.getEncKey().isEmpty());
        assertFalse(prefs.getAccessToken().isEmpty());
        // The server's expireTime (seconds, 30 days ahead) is stored in ms, shifted by toUtcMillis.
        long expected = System.currentTimeMillis() + 30 * 86400000L - 32400000L;
        // Example: 30 × 86400000 = 2592000000 ms ahead, minus 32400000 ms; the one-minute window
        // absorbs request time.
        assertTrue(Math.abs(prefs.getAccessTokenExpireDate() - expected) < 60000);
    }

    /**
     * The same sign-in Intent also sits in the app's started queue. It is dropped so later peeks
     * see only the screen reached after sign-in.
     */
    private void signInResult(NCCLogInActivity login, int resultCode, Intent data) {
        login.findViewById(R.id.singIn).performClick();
        Intent request = shadowOf(login).getNextStartedActivityForResult().intent;
        shadowOf(app).getNextStartedActivity();
        shadowOf(login).receiveResult(request, resultCode, data);
    }

    @Test
    public void failedSignInToastsAndUnknownAccountGoesToTerms() throws Exception {
        final NCCLogInActivity login = Robolectric.buildActivity(NCCLogInActivity.class).setup().get();
        // The screen fetches the common key when it starts, and the sign-in requests need it.
        assertTrue(waitFor(5000, () -> !prefs.getCommonKey().isEmpty()));
        String failed = app.getString(R.string.login_failed_msg);

        // A cancelled result toasts failure and, once the looper runs, shows the Play services
        // error dialog, starting nothing.
        signInResult(login, Activity.RESULT_CANCELED, new Intent());
        assertEquals(failed, toastText());
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(login.getSupportFragmentManager().findFragmentByTag("GooglePlayServicesErrorDialog"));
        assertNull(shadowOf(app).peekNextStartedActivity());

        ShadowToast.reset();
        // The token "bad" is refused, which gives the same failure toast.
        signInResult(login, Activity.RESULT_OK, new Intent().putExtra("accountId", "7").putExtra("idToken", "bad"));
        assertTrue(waitFor(2000, () -> ShadowToast.getLatestToast() != null));
        assertEquals(failed, toastText());
        assertNull(shadowOf(app).peekNextStartedActivity());

        ShadowToast.reset();
        signInResult(login, Activity.RESULT_OK, new Intent().putExtra("accountId", SEEDED_ID).putExtra("email", SEEDED_EMAIL));
        // Taking the Firebase user over after the result arrives makes the seeded account fail
        // too, with the loading dialog closed.
        OfflineUser.takeOver();
        assertTrue(waitFor(5000, () -> ShadowToast.getLatestToast() != null));
        assertEquals(failed, toastText());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(app).peekNextStartedActivity());

        // An unknown account goes to terms and finishes log-in, still with no enc key because
        // registration has not happened.
        signInResult(login, Activity.RESULT_OK, new Intent().putExtra("accountId", "7").putExtra("email", "n@example.com"));
        assertTrue(waitFor(5000, () -> shadowOf(app).peekNextStartedActivity() != null));
        assertEquals(NCCAuthTermsActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(login.isFinishing());
        assertTrue(prefs.getEncKey().isEmpty());
    }

    @Test
    public void backTwiceWithinThreeSecondsLeaves() {
        NCCLogInActivity login = Robolectric.buildActivity(NCCLogInActivity.class).setup().get();
        login.onBackPressed();
        assertEquals(app.getString(R.string.application_finish_toast_message), toastText());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        login.onBackPressed();
        assertFalse(login.isFinishing());
        login.onBackPressed();
        assertTrue(login.isFinishing());
    }
}
