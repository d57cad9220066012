/*
 * Checks the banner dialog that main shows at start: the stop-today key saved in prefs as banner
 * id, underscore and yyyyMMdd date; keys for another day or another banner, which do not suppress
 * it; a server setting that hides it; what each action code does when the image is tapped; and
 * that a failed image load closes the dialog. Banners are counted across every dialog ever shown,
 * so each check compares the count before and after starting main.
 */
package com.bririria.coupon.coupong.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ImageView;

import com.bririria.coupon.coupong.NCCExternalLinkActivity;
import com.bririria.coupon.coupong.R;
import com.bririria.coupon.coupong.TestSupport;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;

import couponserver.CouponServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CouponBannerTest extends TestSupport {

    private static int banners() {
        int n = 0;
        // Counts every CouponBannerDialog recorded as shown, including ones already dismissed.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            n += d instanceof CouponBannerDialog ? 1 : 0;
        }
        return n;
    }

    private static String day(long offsetMillis) {
        // Formats the date offset from now in the default time zone, matching the date part of the
        // stop key.
        return new SimpleDateFormat("yyyyMMdd").format(new Date(System.currentTimeMillis() + offsetMillis));
    }

    private void assertShownByMain(Intent intent, boolean shown) throws Exception {
        int before = banners();
        MainActivityTest.startMain(intent);
        // A banner that should show gets up to 5 seconds; an absent one is checked for only 1
        // second, so a banner arriving later than that would go unnoticed.
        assertEquals(shown, waitFor(shown ? 5000 : 1000, () -> banners() > before));
    }

    @Test
    public void stopTodayKeepsTheBannerHiddenToday() throws Exception {
        Intent intent = signIn();
        assertShownByMain(intent, true);
        final Dialog banner = ShadowDialog.getLatestDialog();
        assertTrue(banner.isShowing());
        assertTrue(((ImageView) banner.findViewById(R.id.banner_image)).getDrawable() != null);

        // Ticking stop-today and then closing must save "7_" followed by today's date, 7 being the
        // banner's id.
        banner.findViewById(R.id.banner_stop_today_layout).performClick();
        banner.findViewById(R.id.popupClose).performClick();
        assertFalse(banner.isShowing());
        assertEquals("7_" + day(0), prefs.getBannerStopToday());

        assertShownByMain(intent, false);
    }

    @Test
    public void stopKeyOfAnotherDayOrBannerAndTheShowingWindow() throws Exception {
        Intent intent = signIn();
        // 86400000 ms is one day, so this key is dated yesterday and must not suppress today's
        // banner; the banner 8 key below must not suppress it either.
        prefs.setBannerStopToday("7_" + day(-86400000L));
        assertShownByMain(intent, true);
        prefs.setBannerStopToday("8_" + day(0));
        assertShownByMain(intent, true);
        // Sets bannerFromDays to 1 in the server's private app JSON; after that, the banner stays
        // hidden even with the stop key cleared.
        Field app = CouponServer.class.getDeclaredField("app");
        app.setAccessible(true);
        ((JSONObject) app.get(server)).put("bannerFromDays", 1);
        prefs.setBannerStopToday("");
        assertShownByMain(intent, false);
    }

    private Dialog tap(Activity host, String image, String action) throws Exception {
        // Builds an init response with only the banner fields, shows a dialog on host and taps the
        // image.
        AppInitResponse res = new AppInitResponse();
        res.parseResponse(new JSONObject().put("bannerId", 7).put("banner", image).put("bannerActionURL", action));
        Dialog d = new CouponBannerDialog(host, res);
        d.show();
        d.findViewById(R.id.banner_image).performClick();
        return d;
    }

    @Test
    public void actionsAndImageFailure() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        String image = "http://localhost:18089/images/banner.png";

        // BLC100 keeps the dialog open and starts nothing, while BLC200=1001 starts the external
        // link activity with pushType 2 and promotion 1001 and also keeps the dialog open.
        assertTrue(tap(host, image, "BLC100=0").isShowing());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(tap(host, image, "BLC200=1001").isShowing());
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(NCCExternalLinkActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(2, next.getIntExtra("pushType", 0));
        assertEquals(1001, next.getIntExtra("promotionNoForPush", 0));
        tap(host, image, "BLC300=12");
        next = shadowOf(app).getNextStartedActivity();
        assertEquals(3, next.getIntExtra("pushType", 0));
        assertEquals(12, next.getIntExtra("noticeNoForPush", 0));
        // Everything after the first '=' is kept, so the URL's own '=' and '&' in its query reach
        // the ACTION_VIEW data unchanged.
        tap(host, image, "BLC400=https://example.com/event?id=3&from=banner");
        next = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        assertEquals("https://example.com/event?id=3&from=banner", next.getDataString());
        // A code without its number, or an unknown code, closes the dialog.
        assertFalse(tap(host, image, "BLC200").isShowing());
        assertFalse(tap(host, image, "BLC900=1").isShowing());

        final Dialog broken = tap(host, "http://localhost:18089/images/none.png", "");
        // An image that fails to load makes the dialog dismiss itself asynchronously.
        assertTrue(waitFor(5000, () -> !broken.isShowing()));
    }
}
