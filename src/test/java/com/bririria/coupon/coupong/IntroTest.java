/*
 * Checks what the application sets up at start and how long the splash waits before routing.
 * Without a key it goes to log-in; with a key and cached images it goes to main, forwarding the
 * landing bundle.
 */
package com.bririria.coupon.coupong;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.widget.ImageView;

import com.bririria.coupon.coupong.join.NCCLogInActivity;
import com.bririria.coupon.coupong.main.NCCMainActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.FileInputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class IntroTest extends TestSupport {
    private static final String LANDING = "com.bririria.coupon.coupong.app_landing_bundle_key";

    /**
     * Advances the main looper's clock by the given time and runs every task that falls due.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void appStartsAndSplashRoutesToLogInWithoutKey() {
        Set<String> channels = new HashSet<>();
        for (NotificationChannel c : app.getSystemService(NotificationManager.class).getNotificationChannels()) {
            channels.add(c.getId());
        }
        assertEquals(new HashSet<>(Arrays.asList("notice", "event", "cs")), channels);
        assertTrue(ImageLoader.getInstance().isInited());
        assertNotNull(((NCCApplication) app).getTypeface());

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        NCCIntroActivity intro = Robolectric.buildActivity(NCCIntroActivity.class, launch).setup().get();
        // Nothing starts by 900 ms but log-in has started by 1100 ms, so the delay without a key
        // lies between the two.
        idle(900);
        assertNull(shadowOf(app).peekNextStartedActivity());
        idle(200);
        assertEquals(NCCLogInActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(intro.isFinishing());
    }

    @Test
    public void cachedSplashShowsTwoSecondsThenMainWithLandingExtras() throws Exception {
        prefs.setEncKey("key");
        String bg = "http://localhost:18089/images/splash_bg.png";
        String logo = "http://localhost:18089/images/splash_logo.png";
        prefs.setIntroBgUrl(bg);
        prefs.setIntroLogoUrl(logo);
        // Putting the image files in the disk cache under the stored URLs lets the bitmaps be
        // present right after setup().
        ImageLoader.getInstance().getDiskCache().save(bg, new FileInputStream("stubs/server/images/splash_bg.png"), null);
        ImageLoader.getInstance().getDiskCache().save(logo, new FileInputStream("stubs/server/images/splash_logo.png"), null);
        Bundle landing = new Bundle();
        landing.putInt("pushType", 2);
        landing.putInt("promotionNoForPush", 1001);

        NCCIntroActivity intro = Robolectric.buildActivity(NCCIntroActivity.class,
                new Intent(app, NCCIntroActivity.class).putExtra(LANDING, landing)).setup().get();
        assertNotNull(((BitmapDrawable) ((ImageView) intro.findViewById(R.id.introBg)).getDrawable()).getBitmap());
        assertNotNull(((BitmapDrawable) ((ImageView) intro.findViewById(R.id.introLogo)).getDrawable()).getBitmap());
        // With a key, nothing starts by 1500 ms but main has started by 2100 ms, and it carries
        // the forwarded promotion number.
        idle(1500);
        assertNull(shadowOf(app).peekNextStartedActivity());
        idle(600);
        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals(NCCMainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(1001, main.getBundleExtra(LANDING).getInt("promotionNoForPush"));
    }
}
