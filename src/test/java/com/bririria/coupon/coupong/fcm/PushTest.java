/*
 * Delivers data-message intents to NCCFcmMessagingService and inspects the notification it posts:
 * its title, text and channel, and the landing intent's extras for each link code. It also checks
 * that NCCFcmInstanceIDService uploads a refreshed token, reading the server's copy by reflection
 * from CouponServer's private user table. The server, prefs, app, signIn, waitFor and SEEDED_ID
 * come from TestSupport.
 */
package com.bririria.coupon.coupong.fcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.bririria.coupon.coupong.NCCExternalLinkActivity;
import com.bririria.coupon.coupong.TestSupport;
import com.google.firebase.iid.FirebaseInstanceId;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import couponserver.CouponServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PushTest extends TestSupport {

    /** Delivers a data message as the messaging host does and returns the notification it shows. */
    private Notification push(String link, String title) {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Clears earlier notifications, so the first entry, if any, comes from this message. A
        // null return means the service posted nothing.
        manager.cancelAll();
        // The body text is always set, while the title is set only when one is given, so a null
        // title exercises the default title.
        Intent message = new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("contents", "본문");
        if (title != null) {
            message.putExtra("title", title);
        }
        // create() then startCommand(0, 1) delivers the intent through onStartCommand
        // synchronously, so the notification exists when this returns.
        Robolectric.buildService(NCCFcmMessagingService.class, message.putExtra("linkurl", link)).create().startCommand(0, 1);
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        return shown.isEmpty() ? null : shown.get(0);
    }

    private static Intent landing(Notification n) {
        // Every shown notification's content PendingIntent must target NCCExternalLinkActivity.
        Intent intent = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(NCCExternalLinkActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The push token the server holds for the seeded user. */
    private String serverPushToken() throws Exception {
        // Reads the private users map keyed by user id, then the user's private info JSON.
        // optString returns an empty string when pushToken is absent.
        Field users = CouponServer.class.getDeclaredField("users");
        users.setAccessible(true);
        // Synchronizing on server serializes this read with any code that locks the same object.
        synchronized (server) {
            Object user = ((Map<?, ?>) users.get(server)).get(SEEDED_ID);
            Field info = user.getClass().getDeclaredField("info");
            info.setAccessible(true);
            return ((JSONObject) info.get(user)).optString("pushToken");
        }
    }

    @Test
    public void messageShowsLandingNotificationAndRefreshedTokenIsUploaded() throws Exception {
        signIn();
        // Link PLC200=1001 must map to pushType 2, promotionNoForPush 1001 and the event channel.
        Notification n = push("PLC200=1001", "새 쿠폰");
        assertEquals("새 쿠폰", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("본문", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("event", n.getChannelId());
        Intent landing = landing(n);
        assertEquals(2, landing.getIntExtra("pushType", -1));
        assertEquals(1001, landing.getIntExtra("promotionNoForPush", -1));

        // Before the refresh, the server's token must differ from the instance token, so the later
        // equality proves that an upload happened.
        assertFalse(serverPushToken().equals(FirebaseInstanceId.getInstance().getToken()));
        Robolectric.buildService(NCCFcmInstanceIDService.class, new Intent("com.google.firebase.INSTANCE_ID_EVENT"))
                .create().startCommand(0, 1);
        // The upload is asynchronous, so this polls for up to 5 seconds.
        assertTrue(waitFor(5000, () -> serverPushToken().equals(FirebaseInstanceId.getInstance().getToken())));
    }

    @Test
    public void linkCodesPickPushTypeAndChannel() {
        // Setting an access token directly is enough for notifications to show; the empty token at
        // the end suppresses them.
        prefs.setAccessToken("session");
        // With no title extra, the notification falls back to the default title.
        Notification n = push("PLC100", null);
        assertEquals("CouponG", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("event", n.getChannelId());
        assertEquals(1, landing(n).getIntExtra("pushType", -1));

        // PLC300=25 maps to the notice channel, pushType 3 and noticeNoForPush 25; PLC400=302
        // below maps to the cs channel, pushType 4 and csNoForPush 302.
        n = push("PLC300=25", null);
        assertEquals("notice", n.getChannelId());
        assertEquals(3, landing(n).getIntExtra("pushType", -1));
        assertEquals(25, landing(n).getIntExtra("noticeNoForPush", -1));

        n = push("PLC400=302", null);
        assertEquals("cs", n.getChannelId());
        assertEquals(4, landing(n).getIntExtra("pushType", -1));
        assertEquals(302, landing(n).getIntExtra("csNoForPush", -1));

        // A plain URL instead of a code goes to the event channel with pushType 0.
        n = push("https://example.com/event", null);
        assertEquals("event", n.getChannelId());
        assertEquals(0, landing(n).getIntExtra("pushType", -1));

        // PLC200 without a number posts nothing.
        assertNull(push("PLC200", null));

        prefs.setAccessToken("");
        // With an empty access token, even a valid PLC100 posts nothing.
        assertNull(push("PLC100", null));
    }
}
