/*
 * Opens the push-link screen with a pushType and notice number. Whether the app is ready, and
 * whether an enc key is stored, decide between starting intro, starting log-in or sending an
 * APP_LANDING broadcast.
 */
package com.bririria.coupon.coupong;

import android.content.Intent;

import com.bririria.coupon.coupong.join.NCCLogInActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ExternalLinkTest extends TestSupport {
    private static final String LANDING = "com.bririria.coupon.coupong.app_landing_bundle_key";
    private static final String APP_LANDING = "com.bririria.coupon.coupong.action.APP_LANDING";

    /**
     * pushType 3 and noticeNoForPush 7 are the extras the tests trace through each route.
     */
    private NCCExternalLinkActivity open() {
        Intent push = new Intent(app, NCCExternalLinkActivity.class).putExtra("pushType", 3).putExtra("noticeNoForPush", 7);
        return Robolectric.buildActivity(NCCExternalLinkActivity.class, push).setup().get();
    }

    /**
     * Returns the last APP_LANDING broadcast sent, or null if there was none, because every match
     * overwrites found.
     */
    private Intent landing() {
        Intent found = null;
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            found = APP_LANDING.equals(i.getAction()) ? i : found;
        }
        return found;
    }

    @Test
    public void pushOnColdAppOpensIntroWithTheExtras() {
        NCCExternalLinkActivity link = open();

        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(NCCIntroActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(3, next.getBundleExtra(LANDING).getInt("pushType"));
        assertEquals(7, next.getBundleExtra(LANDING).getInt("noticeNoForPush"));
        assertTrue(link.isFinishing());
        assertNull(landing());
    }

    @Test
    public void pushOnRunningAppGoesToLogInOrToMainByTheKey() {
        ((NCCApplication) app).setAppReady(true);
        NCCExternalLinkActivity link = open();
        assertEquals(NCCLogInActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertNull(landing());
        assertTrue(link.isFinishing());

        prefs.setEncKey("key");
        link = open();
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(7, landing().getBundleExtra(LANDING).getInt("noticeNoForPush"));
        assertTrue(link.isFinishing());
    }
}
