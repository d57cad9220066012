/*
 * Drives NCCActivity.handleError with each kind of code and checks which screens finish, what
 * starts next and what stored data is cleared. Some cases come from real server replies on the
 * notice screen. Each case is closed by pressing the alert's positive button.
 */
package com.bririria.coupon.coupong;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.bririria.coupon.coupong.custom.CommonAlertDialog;
import com.bririria.coupon.coupong.join.NCCAuthTermsActivity;
import com.bririria.coupon.coupong.join.NCCLogInActivity;
import com.bririria.coupon.coupong.notice.NCCNoticeDetailActivity;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HandleErrorTest extends TestSupport {

    /**
     * Returns the latest dialog only if it is a showing CommonAlertDialog, else null, so waitFor
     * can poll for it.
     */
    private static Dialog alert() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d instanceof CommonAlertDialog && d.isShowing() ? d : null;
    }

    /**
     * Requires an alert to be showing. The main looper is idled after the click so the work the
     * button posts runs before the checks.
     */
    private static String confirm() {
        Dialog d = alert();
        String message = ((TextView) d.findViewById(R.id.message_textview)).getText().toString();
        d.findViewById(R.id.positive_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(d.isShowing());
        return message;
    }

    /**
     * Builds a terms screen with no extras, used as a plain screen to call handleError on or to
     * watch being finished.
     */
    private static NCCAuthTermsActivity registered() {
        return Robolectric.buildActivity(NCCAuthTermsActivity.class).setup().get();
    }

    /**
     * Both callers expect the server to answer this notice request with an error alert.
     */
    private NCCNoticeDetailActivity notice(int no) throws Exception {
        NCCNoticeDetailActivity notice = Robolectric.buildActivity(NCCNoticeDetailActivity.class,
                new Intent().putExtra("extra_key_detail_id", no)).setup().get();
        assertTrue(waitFor(5000, () -> alert() != null));
        return notice;
    }

    /**
     * Consumes the next started screen and returns its class name, or null if nothing was started.
     */
    private String nextStarted() {
        Intent next = shadowOf(app).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void signedOutSessionClearsDataAndReturnsToLogIn() throws Exception {
        signIn();
        // A token the server does not accept makes the notice request come back with a sign-out
        // code.
        prefs.setAccessToken("stale");
        NCCNoticeDetailActivity notice = notice(25);
        // The Firebase user is already gone while the alert is still showing, before confirm is
        // pressed.
        assertNull(FirebaseAuth.getInstance().getCurrentUser());

        assertEquals("로그인이 필요합니다.", confirm());
        assertEquals(NCCLogInActivity.class.getName(), nextStarted());
        assertEquals("", prefs.getAccessToken());
        assertTrue(notice.isFinishing());
    }

    @Test
    public void everySignOutCodeClearsDataAndStartsLogIn() {
        // SESSION_EXPIRED's value sits among the server codes. Each round restores the token and
        // push flag so that clearing them is seen anew.
        for (int code : new int[]{-999999998, 1002, 1003, 1004, 1005, 1006, 2001, 2002, 2010, 9999}) {
            prefs.setAccessToken("token");
            prefs.setPushAgree(true);
            NCCAuthTermsActivity screen = registered();
            screen.handleError(code, "m", false);
            confirm();
            assertEquals("" + code, NCCLogInActivity.class.getName(), nextStarted());
            assertEquals("", prefs.getAccessToken());
            assertFalse(prefs.isPushAgree());
            assertTrue(screen.isFinishing());
        }
    }

    @Test
    public void storeCodeOpensTheStorePageAndClosesEveryScreen() {
        NCCLogInActivity caller = Robolectric.buildActivity(NCCLogInActivity.class).setup().get();
        NCCAuthTermsActivity other = registered();
        // Code 1001 opens the store page for the package and finishes every screen, the caller
        // included.
        caller.handleError(1001, "update", false);
        assertEquals("update", confirm());

        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.bririria.coupon.coupong", store.getDataString());
        assertTrue(other.isFinishing());
        assertTrue(caller.isFinishing());
    }

    @Test
    public void code1999ClosesOnlyRegisteredScreens() {
        prefs.setAccessToken("token");
        NCCLogInActivity caller = Robolectric.buildActivity(NCCLogInActivity.class).setup().get();
        NCCAuthTermsActivity other = registered();
        caller.handleError(1999, "closed", false);
        assertEquals("closed", confirm());

        assertTrue(other.isFinishing());
        assertFalse(caller.isFinishing());
        assertNull(nextStarted());
        assertEquals("token", prefs.getAccessToken());
    }

    @Test
    public void defaultDialogFinishesOnlyWithItsFlag() throws Exception {
        prefs.setAccessToken("token");
        NCCAuthTermsActivity screen = registered();
        // Any other code with the flag false only shows the alert. The notice screen's own error
        // path below finishes the screen but keeps the token.
        screen.handleError(3004, "limit", false);
        assertEquals("limit", confirm());
        assertFalse(screen.isFinishing());
        assertNull(nextStarted());
        assertEquals("token", prefs.getAccessToken());

        signIn();
        NCCNoticeDetailActivity notice = notice(999);
        assertEquals("공지사항을 찾을 수 없습니다.", confirm());
        assertTrue(notice.isFinishing());
        assertFalse(prefs.getAccessToken().isEmpty());
    }
}
