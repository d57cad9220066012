/*
 * Drives the main screen under Robolectric against the local CouponServer from TestSupport,
 * covering first-launch setup, drawer navigation, push landing broadcasts, the finish broadcast
 * and the signed-out path. Each test signs in through the inherited signIn, builds the activity
 * with startMain, which blocks until the coupon list has rows, and then reads results from three
 * places. These are the shared prefs object, the server's private user record pulled out by
 * reflection in serverUser, and Robolectric's record of started activities and toasts. Broadcast
 * and back-press checks idle the main looper so queued handlers run before anything is asserted.
 */
package com.bririria.coupon.coupong.main;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.bririria.coupon.coupong.BlankActivity;
import com.bririria.coupon.coupong.R;
import com.bririria.coupon.coupong.TestSupport;
import com.bririria.coupon.coupong.coupon.NCCCouponDetailActivity;
import com.bririria.coupon.coupong.coupon.NCCCouponListFragment;
import com.bririria.coupon.coupong.cs.NCCCSListActivity;
import com.bririria.coupon.coupong.cs.NCCCSViewerActivity;
import com.bririria.coupon.coupong.inventory.NCCInventoryListFragment;
import com.bririria.coupon.coupong.join.NCCAuthTermsActivity;
import com.bririria.coupon.coupong.join.NCCLogInActivity;
import com.bririria.coupon.coupong.notice.NCCNoticeDetailActivity;
import com.bririria.coupon.coupong.notice.NCCNoticeListActivity;
import com.bririria.coupon.coupong.setting.NCCSettingsActivity;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.firebase.iid.FirebaseInstanceId;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;

import couponserver.CouponServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends TestSupport {

    /**
     * Builds, creates and resumes the activity with the given intent, then waits up to 5000 ms for
     * the coupon list to show a row, so every caller starts from a loaded home screen; a timeout
     * fails the assertion instead of returning a half-loaded activity.
     */
    static NCCMainActivity startMain(Intent intent) throws Exception {
        final NCCMainActivity main = Robolectric.buildActivity(NCCMainActivity.class, intent).setup().get();
        assertTrue(waitFor(5000, () -> listed(main)));
        return main;
    }

    /**
     * Returns false while the list view is absent, so it can be polled before the layout exists;
     * once the view is found its adapter is dereferenced without a null check.
     */
    static boolean listed(NCCMainActivity main) {
        RecyclerView list = main.findViewById(R.id.couponList);
        return list != null && list.getAdapter().getItemCount() > 0;
    }

    /**
     * Reads the server's private users map by reflection and returns the info JSON of the seeded
     * account, so tests can see what the app uploaded. If SEEDED_ID has no entry, user is null and
     * the next line throws NullPointerException.
     */
    static JSONObject serverUser(CouponServer server) throws Exception {
        Field users = CouponServer.class.getDeclaredField("users");
        users.setAccessible(true);
        Object user = ((Map<?, ?>) users.get(server)).get(SEEDED_ID);
        Field info = user.getClass().getDeclaredField("info");
        info.setAccessible(true);
        return (JSONObject) info.get(user);
    }

    /**
     * Returns null when no toast has been shown yet; otherwise reads the TextView with id text
     * inside the toast's view.
     */
    static String toast() {
        Toast t = ShadowToast.getLatestToast();
        return t == null ? null : ((TextView) t.getView().findViewById(R.id.text)).getText().toString();
    }

    /**
     * Pops the next started intent and renders it as a comparable string: the class name for
     * explicit intents, action plus data for implicit ones, and null when nothing was started.
     * Each call consumes one intent, so checks must read them in launch order.
     */
    private String nextStarted() {
        Intent i = shadowOf(app).getNextStartedActivity();
        return i == null ? null : i.getComponent() == null ? i.getAction() + " " + i.getData() : i.getComponent().getClassName();
    }

    @Test
    public void appInitSavesSettingsAndUploadsTokens() throws Exception {
        final NCCMainActivity main = startMain(signIn());
        final String adId = AdvertisingIdClient.getAdvertisingIdInfo(app).getId();
        // The ad id and push token are saved after startup returns, so the test polls until both
        // the preference and the server's pushToken exist before checking the other values the
        // init response stored.
        assertTrue(waitFor(5000, () -> adId.equals(prefs.getGoogleAdid()) && serverUser(server).has("pushToken")));

        assertEquals("https://example.com/netcafe", prefs.getNexonNetcafeUrl());
        assertEquals("http://localhost:18089/images/splash_bg.png", prefs.getIntroBgUrl());
        assertEquals("http://localhost:18089/images/splash_logo.png", prefs.getIntroLogoUrl());
        assertTrue(prefs.isPushAgree());
        assertFalse(prefs.isNightPushAgree());
        assertEquals(SEEDED_EMAIL, ((TextView) main.findViewById(R.id.account_text)).getText().toString());
        assertTrue(main.getSupportFragmentManager().findFragmentByTag(NCCCouponListFragment.TAG) != null);
        JSONObject user = serverUser(server);
        assertEquals(adId, user.getString("adid"));
        assertEquals(FirebaseInstanceId.getInstance().getToken(), user.getString("pushToken"));
    }

    private static boolean open(DrawerLayout drawer) {
        // computeScroll advances the drawer's settle animation one step; calling it from waitFor's
        // polling loop drives the animation to its end so isDrawerOpen becomes accurate.
        drawer.computeScroll();
        return drawer.isDrawerOpen(Gravity.START);
    }

    @Test
    public void drawerMenusToggleAndBack() throws Exception {
        Intent intent = signIn();
        // Saving the current ad id before startup is what the last assertion relies on: with it
        // already stored, the server's user record is expected to end the test without an adid
        // field.
        prefs.setGoogleAdid(AdvertisingIdClient.getAdvertisingIdInfo(app).getId());
        final NCCMainActivity main = startMain(intent);
        // Drops intents started during startup so nextStarted sees only the menu launches below.
        shadowOf(app).clearNextStartedActivities();
        final DrawerLayout drawer = main.findViewById(R.id.drawer_layout);

        main.findViewById(R.id.drawerIndicator).performClick();
        assertTrue(waitFor(2000, () -> open(drawer)));
        // With the drawer open, back is expected only to close it and leave the activity running.
        main.onBackPressed();
        assertTrue(waitFor(2000, () -> !open(drawer)));
        assertFalse(main.isFinishing());

        main.findViewById(R.id.menu_notice).performClick();
        assertEquals(NCCNoticeListActivity.class.getName(), nextStarted());
        main.findViewById(R.id.menu_cs).performClick();
        assertEquals(NCCCSListActivity.class.getName(), nextStarted());
        main.findViewById(R.id.menu_settings).performClick();
        assertEquals(NCCSettingsActivity.class.getName(), nextStarted());
        main.findViewById(R.id.menu_pc).performClick();
        // The PC menu opens the URL saved from the init response with an implicit view intent, so
        // nextStarted reports action and data rather than a class.
        assertEquals(Intent.ACTION_VIEW + " https://example.com/netcafe", nextStarted());

        main.findViewById(R.id.menu_inventory).performClick();
        assertTrue(waitFor(2000, () -> main.getSupportFragmentManager().findFragmentByTag(NCCInventoryListFragment.TAG) != null));
        // The title text is visible on the inventory screen and gone on home; toggle_btn switches
        // between the same two fragments the menu items do.
        assertEquals(View.VISIBLE, main.findViewById(R.id.txt_main_title).getVisibility());
        main.findViewById(R.id.menu_home).performClick();
        assertTrue(waitFor(2000, () -> main.getSupportFragmentManager().findFragmentByTag(NCCCouponListFragment.TAG) != null));
        assertEquals(View.GONE, main.findViewById(R.id.txt_main_title).getVisibility());
        main.findViewById(R.id.toggle_btn).performClick();
        assertTrue(waitFor(2000, () -> main.getSupportFragmentManager().findFragmentByTag(NCCInventoryListFragment.TAG) != null));
        main.findViewById(R.id.toggle_btn).performClick();
        assertTrue(waitFor(2000, () -> main.getSupportFragmentManager().findFragmentByTag(NCCCouponListFragment.TAG) != null));

        main.onBackPressed();
        // On home, the first back press only shows the exit toast. Idling 3100 ms lets that window
        // lapse, so the next press warns again without finishing, and the press right after it,
        // inside the new window, finishes.
        assertEquals(main.getString(R.string.application_finish_toast_message), toast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        main.onBackPressed();
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
        assertFalse(serverUser(server).has("adid"));
    }

    @Test
    public void landingIntentsAndFinishBroadcast() throws Exception {
        NCCMainActivity main = startMain(signIn());
        // Switching to inventory first means the pushType 1 landing later has to bring the coupon
        // list back for listed to pass.
        main.findViewById(R.id.toggle_btn).performClick();
        shadowOf(app).clearNextStartedActivities();
        // Each row holds pushType, the bundle key carrying the number, the expected detail screen,
        // and the extra the number must arrive in; land always sends 55.
        String[][] landings = {{"2", "promotionNoForPush", NCCCouponDetailActivity.class.getName(), "extra_key_promotion_no"},
                {"3", "noticeNoForPush", NCCNoticeDetailActivity.class.getName(), "extra_key_detail_id"},
                {"4", "csNoForPush", NCCCSViewerActivity.class.getName(), "extra_key_cs_id"}};
        for (String[] l : landings) {
            land(Integer.parseInt(l[0]), l[1]);
            // Each landing starts BlankActivity as well as the detail screen; both intents are
            // read and swapped when needed, so the check does not depend on which one was launched
            // first.
            Intent blank = shadowOf(app).getNextStartedActivity();
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next.getComponent().getClassName().equals(BlankActivity.class.getName())) {
                Intent t = blank; blank = next; next = t;
            }
            assertEquals(BlankActivity.class.getName(), blank.getComponent().getClassName());
            assertEquals(l[2], next.getComponent().getClassName());
            assertEquals(55, next.getIntExtra(l[3], 0));
        }
        land(1, "x");
        assertTrue(waitFor(5000, () -> listed(main)));
        // Another installed app's landing and finish broadcasts reach neither main nor a registered screen.
        NCCAuthTermsActivity registered = Robolectric.buildActivity(NCCAuthTermsActivity.class).setup().get();
        shadowOf(app).clearNextStartedActivities();
        PackageInfo other = new PackageInfo();
        other.packageName = "com.example.other";
        shadowOf(app.getPackageManager()).installPackage(other);
        Context foreign = app.createPackageContext(other.packageName, 0);
        Bundle push = new Bundle();
        push.putInt("pushType", 2);
        foreign.sendBroadcast(new Intent("com.bririria.coupon.coupong.action.APP_LANDING")
                .putExtra("com.bririria.coupon.coupong.app_landing_bundle_key", push));
        foreign.sendBroadcast(new Intent("com.bririria.coupon.coupong.action.finish_activity"));
        // Idling delivers the queued foreign broadcasts, so the following assertions see their
        // full effect, which must be none.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(main.isFinishing() || registered.isFinishing());
        // The same finish action sent from the app's own context closes both the main screen and
        // the other activity.
        app.sendBroadcast(new Intent("com.bririria.coupon.coupong.action.finish_activity"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing() && registered.isFinishing());
    }

    /**
     * Sends a landing broadcast whose bundle holds the pushType and 55 under key, then idles the
     * main looper so the receiver has run before the caller inspects started activities.
     */
    private void land(int type, String key) throws Exception {
        Bundle push = new Bundle();
        push.putInt("pushType", type);
        push.putInt(key, 55);
        app.sendBroadcast(new Intent("com.bririria.coupon.coupong.action.APP_LANDING")
                .putExtra("com.bririria.coupon.coupong.app_landing_bundle_key", push));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void noFirebaseUserClearsAndGoesToLogIn() {
        // A stale access token is set with no Firebase user signed in; startup is expected to
        // empty it, launch log-in and finish.
        prefs.setAccessToken("old");
        NCCMainActivity main = Robolectric.buildActivity(NCCMainActivity.class).setup().get();
        assertEquals(NCCLogInActivity.class.getName(), nextStarted());
        assertTrue(main.isFinishing());
        assertEquals("", prefs.getAccessToken());
    }
}
