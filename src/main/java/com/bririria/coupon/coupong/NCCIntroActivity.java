/*
 * Shows the splash screen, then routes to the main screen or to log-in depending on whether an
 * EncKey is stored. A delayed Runnable does the routing after one second, or after two when both
 * cached splash images are shown. A new intent delivered in the meantime routes at once. Landing
 * extras from an external link reach the main screen because the intent carrying them is reused.
 */
package com.bririria.coupon.coupong;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.bririria.coupon.coupong.join.NCCLogInActivity;
import com.bririria.coupon.coupong.main.NCCMainActivity;

import java.io.File;

public class NCCIntroActivity extends NCCActivity {
    private Handler handler = new Handler();
    /**
     * Reads getIntent() when it runs, so it routes whatever intent the activity holds at that
     * moment.
     */
    private Runnable routeRunnable = new Runnable() {
        @Override
        public void run() {
            routeIntent(getIntent());
        }
    };
    private ImageView bgView;
    private ImageView logoView;
    private final int splashDelay = 1000;
    private final int longSplashDelay = 2000;
    /**
     * Must be settled before onCreate posts the Runnable: loadSplashImages may raise it to 2000
     * ms, and posting earlier would keep 1000.
     */
    private int currentDelay = splashDelay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        super.setContentView(R.layout.activity_intro_layout);

        bindViews();
        loadSplashImages();
        handler.postDelayed(routeRunnable, currentDelay);
        if(!"product".equalsIgnoreCase("product")) {
            showVersionToast();
        }
    }

    private void bindViews() {
        bgView = findViewById(R.id.introBg);
        logoView = findViewById(R.id.introLogo);

    }

    private void loadSplashImages() {
        String bgUrl = prefs.getIntroBgUrl();
        String logoUrl = prefs.getIntroLogoUrl();

        // Both URLs must be stored and both files present in the image loader's disk cache; if any
        // is missing, the layout's own images stay and the delay remains 1000 ms.
        if(TextUtils.isEmpty(bgUrl) || TextUtils.isEmpty(logoUrl))  return;

        File bgFile = ImageLoader.getInstance().getDiskCache().get(bgUrl);
        File logoFile = ImageLoader.getInstance().getDiskCache().get(logoUrl);

        if(bgFile == null || !bgFile.exists() || logoFile == null || !logoFile.exists())  return;

        Bitmap bgBitmap = BitmapFactory.decodeFile(bgFile.getAbsolutePath());
        Bitmap logoBitmap = BitmapFactory.decodeFile(logoFile.getAbsolutePath());
        bgView.setImageBitmap(bgBitmap);
        logoView.setImageBitmap(logoBitmap);
        currentDelay = longSplashDelay;
    }

    /**
     * Left empty so Back cannot leave the splash before routing happens.
     */
    @Override
    public void onBackPressed() {

    }

    private void routeIntent(Intent intent) {
        if (!TextUtils.isEmpty(prefs.getEncKey())) {
            if (intent.hasExtra("com.bririria.coupon.coupong.app_landing_bundle_key")) {
                // Reuses the received intent, retargeted to the main screen, so its landing bundle
                // arrives there; setFlags replaces any flags the intent already carried.
                intent.setClass(this, NCCMainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            } else {
                Intent start = new Intent();
                start.setClass(this, NCCMainActivity.class);
                start.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(start);
            }
        } else {
            Intent start = new Intent();
            start.setClass(this, NCCLogInActivity.class);
            start.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(start);
        }

        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Routes the intent just delivered, so its landing extras are handed on.
        routeIntent(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the pending Runnable stops a destroyed splash from starting another screen when
        // the delay ends.
        if (this.handler != null) {
            if (routeRunnable != null) {
                handler.removeCallbacks(routeRunnable);
                routeRunnable = null;
            }
            this.handler = null;
        }
    }

    private void showVersionToast() {
        Toast.makeText(this, "운영버전", Toast.LENGTH_SHORT).show();
    }
}
