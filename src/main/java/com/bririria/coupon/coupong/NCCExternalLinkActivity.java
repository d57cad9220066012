/*
 * Receives an incoming link, hands its extras on and finishes at once, without showing a screen of
 * its own.
 */
package com.bririria.coupon.coupong;

import android.content.Intent;
import android.os.Bundle;

import com.bririria.coupon.coupong.join.NCCLogInActivity;
import com.bririria.coupon.coupong.util.CommonUtils;

public class NCCExternalLinkActivity extends NCCActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if (intent != null) {
            handleLink(intent);
        }
    }

    public void handleLink(Intent intent) {
        // There are three outcomes. If the app is ready but no EncKey is stored, it goes to log-in
        // and the link's extras are dropped. If the app is ready with a key, it broadcasts the
        // extras. Otherwise it starts the intro screen, carrying the extras under the landing key.
        if (CommonUtils.isAppReady(getApplicationContext())) {
            if (CommonUtils.isBlank(prefs.getEncKey())) {
                Intent landingIntent = new Intent(this, NCCLogInActivity.class);
                landingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(landingIntent);
            } else {
                Intent localIntent = new Intent();
                localIntent.putExtra("com.bririria.coupon.coupong.app_landing_bundle_key", intent.getExtras());
                localIntent.setAction("com.bririria.coupon.coupong.action.APP_LANDING");
                sendBroadcast(localIntent);
            }
        } else {
            Intent landingIntent = new Intent();
            // If the incoming intent had no extras, the key is still added with a null value, so
            // the intro's hasExtra check still takes the landing branch.
            landingIntent.putExtra("com.bririria.coupon.coupong.app_landing_bundle_key", intent.getExtras());
            landingIntent.setClass(this, NCCIntroActivity.class);
            landingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(landingIntent);
        }

        finish();
    }
}
