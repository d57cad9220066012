/*
 * Turns incoming FCM data messages into system notifications, but only for a logged-in user and
 * only when the data map is non-empty. showNotification reads "linkurl", "title", "contents",
 * "channelId" and "channelName" from the map. It splits linkurl on "=" and uses the first piece as
 * a type code, which picks a default channel and a pushType. For three of the codes, the number
 * after "=" also becomes an intent extra. Tapping the notification opens NCCExternalLinkActivity
 * with those extras. Any exception while building the notification is caught and printed, so that
 * message shows nothing.
 */
package com.bririria.coupon.coupong.fcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.bririria.coupon.coupong.AppPreferences;
import com.bririria.coupon.coupong.NCCExternalLinkActivity;
import com.bririria.coupon.coupong.R;

import java.util.Map;

/**
 * FireBase Notification Message receive service
 */

public class NCCFcmMessagingService extends FirebaseMessagingService {
    /**
     * message receive
     *
     * @param remoteMessage - RemoteMessage : message data
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        //로그인 안하면 푸시 보여주지 않는다.
        if(TextUtils.isEmpty(AppPreferences.getInstance(this).getAccessToken()))
            return;

        // Messages that carry only a notification payload and no data map are not shown by this
        // method.
        if(remoteMessage.getData().size() > 0) {
            showNotification(remoteMessage.getData());
        }
    }

    /**
     * notification show
     *
     * @param data - Map<String, String> : notification data
     */
    private void showNotification(Map<String, String> data) {
        if(data == null) {
            return;
        }

        try {
            Intent resultIntent = new Intent();

            // A missing "linkurl" leaves "", which split turns into [""], so the switch falls to
            // the default branch.
            String link = "";
            if(data.containsKey("linkurl"))
                link = data.get("linkurl");
            // Example: "PLC200=15" splits to ["PLC200", "15"], giving type PLC200 and promotion
            // number 15. For the codes PLC200 to PLC400, a link with no numeric part after "="
            // throws inside the try, so the catch drops the notification.
            String[] dataLink = link.split("=");

            String title = "";
            if(data.containsKey("title"))
                title = data.get("title");

            String contents = "";
            if(data.containsKey("contents"))
                contents = data.get("contents");

            String channelId = "";
            if (data.containsKey("channelId"))
                channelId = data.get("channelId");

            String channelName = "";
            if(data.containsKey("channelName"))
                channelName = data.get("channelName");

            // The millisecond clock, truncated to int, serves as both the notification id and the
            // PendingIntent request code. Notifications that arrive in different milliseconds
            // therefore neither replace each other nor share a tap intent.
            int uniqueId = (int) System.currentTimeMillis();
            int pushType = 0;

            Bitmap largeIcon = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
            // Mapping: PLC100 gives pushType 1, PLC200 gives 2, PLC300 gives 3, PLC400 gives 4,
            // and any other code gives 0. PLC300 defaults to the notice channel, PLC400 to the cs
            // channel, and all the rest to the event channel. A channelId or channelName sent in
            // the payload overrides these defaults.
            switch (dataLink[0]) {
                case "PLC100":
                    if(TextUtils.isEmpty(channelId))
                        channelId = getString(R.string.notification_event_channel_id);

                    if(TextUtils.isEmpty(channelName))
                        channelName = getString(R.string.notification_event_channel_name);
                    pushType = 1;
                    break;

                case "PLC200":
                    resultIntent.putExtra("promotionNoForPush",Integer.parseInt(dataLink[1]));
                    if(TextUtils.isEmpty(channelId))
                        channelId = getString(R.string.notification_event_channel_id);

                    if(TextUtils.isEmpty(channelName))
                        channelName = getString(R.string.notification_event_channel_name);
                    pushType = 2;
                    break;

                case "PLC300":
                    resultIntent.putExtra("noticeNoForPush",Integer.parseInt(dataLink[1]));
                    if (TextUtils.isEmpty(channelId))
                        channelId = getString(R.string.notification_notice_channel_id);
                    if(TextUtils.isEmpty(channelName))
                        channelName = getString(R.string.notification_notice_channel_name);
                    pushType = 3;
                    break;

                case "PLC400":
                    resultIntent.putExtra("csNoForPush",Integer.parseInt(dataLink[1]));
                    if (TextUtils.isEmpty(channelId))
                        channelId = getString(R.string.notification_cs_channel_id);
                    if(TextUtils.isEmpty(channelName))
                        channelName = getString(R.string.notification_cs_channel_name);
                    pushType = 4;
                    break;

                default:
                    if(TextUtils.isEmpty(channelId))
                        channelId = getString(R.string.notification_event_channel_id);

                    if(TextUtils.isEmpty(channelName))
                        channelName = getString(R.string.notification_event_channel_name);
                    pushType = 0;
                    break;
            }

            // An empty or absent title falls back to the app name. Empty contents are kept as they
            // are.
            if(TextUtils.isEmpty(title)) {
                title = getString(R.string.app_name);
            }

            NotificationCompat.Builder noti = new NotificationCompat.Builder(this, channelId)
                    .setContentTitle(title) //제목
                    .setContentText(contents) //내용
                    .setSmallIcon(R.drawable.push_icon) //아이콘
                    .setLargeIcon(largeIcon)
                    .setAutoCancel(true)
                    .setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
                    .setTicker(contents);

            // The extras placed in the switch above stay on this same intent. Only the target
            // class, pushType and flags are added here.
            resultIntent.setClass(NCCFcmMessagingService.this, NCCExternalLinkActivity.class);
            resultIntent.putExtra("pushType",pushType);
            resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent resultPendingIntent;

            // API 19 이상에서는 기존 PendingIntent를 취소한 뒤 다시 생성한다.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
                // The first getActivity call yields the PendingIntent for this request code.
                // Cancelling it discards any existing one, so the second call creates a new
                // PendingIntent that carries the current extras.
                resultPendingIntent = PendingIntent.getActivity(this, uniqueId, resultIntent,
                                PendingIntent.FLAG_UPDATE_CURRENT);
                resultPendingIntent.cancel();
                resultPendingIntent = PendingIntent.getActivity(this, uniqueId, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            }else{
                resultPendingIntent = PendingIntent.getActivity(this, uniqueId, resultIntent,
                                    PendingIntent.FLAG_UPDATE_CURRENT);
            }

            noti.setContentIntent(resultPendingIntent);

            NotificationManager notiManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

            // 오레오 이상에서는 channel설정 해야한다.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                int importance = NotificationManager.IMPORTANCE_DEFAULT;
                // On API 26 and later, posting to a channel that does not exist shows nothing, so
                // the channel is created before notify. Creating an existing id again does not
                // change that channel's importance.
                NotificationChannel notificationChannel = new NotificationChannel(channelId,channelName,importance);
                // Badges are turned off for every channel this service creates.
                notificationChannel.setShowBadge(false);
                notiManager.createNotificationChannel(notificationChannel);
            }
            notiManager.notify(uniqueId, noti.build());
        } catch(Exception e) {
            e.printStackTrace();
        }
    }
}
