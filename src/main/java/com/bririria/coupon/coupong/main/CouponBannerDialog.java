/*
 * Shows a full-screen translucent popup with a dimmed backdrop that displays one promotional
 * banner image loaded from a URI, and acts on taps. The constructor applies the window attributes,
 * inflates the layout, then binds views, wires listeners and starts the image load, in that order,
 * because the listeners and the loader use the bound views. Closing can save a per-banner, per-day
 * key in the app preferences. Tapping the image parses the banner's action string and opens an
 * in-app screen or an external viewer. A failed or cancelled image load, an unknown action code or
 * a malformed action close the popup through one guarded dismiss helper.
 */
package com.bririria.coupon.coupong.main;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.bririria.coupon.coupong.AppPreferences;
import com.bririria.coupon.coupong.NCCExternalLinkActivity;
import com.bririria.coupon.coupong.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class CouponBannerDialog extends Dialog {

    private final Context context;
    private final AppInitResponse banner;
    private final AppPreferences prefs;

    private ImageView bannerImage;
    private View closeButton;
    private View stopTodayLayout;
    private CheckBox stopTodayCheckBox;

    public CouponBannerDialog(Context context, AppInitResponse banner) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        // Dims the screen behind the popup; dimAmount runs from 0 (no dimming) to 1 (fully black),
        // so 0.55 darkens it a little over half.
        layoutParams.dimAmount = 0.55f;
        
        final Window window = getWindow();
        if (window != null) {
            window.setAttributes(layoutParams);
        }
        
        // The content must be set before bindViews, since a dialog's findViewById searches this
        // inflated layout.
        setContentView(R.layout.banner_dialog_layout);

        this.context = context;
        prefs = AppPreferences.getInstance(context);
        this.banner = banner;

        bindViews();
        setClickListeners();
        loadBannerImage();
    }

    private void bindViews() {
        bannerImage = findViewById(R.id.banner_image);
        closeButton = findViewById(R.id.popupClose);
        stopTodayLayout = findViewById(R.id.banner_stop_today_layout);
        stopTodayCheckBox = findViewById(R.id.stop_today_checkbox);
    }

    private void setClickListeners() {
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The key is saved only when the box is ticked; the popup closes either way.
                if (stopTodayCheckBox.isChecked()) {
                    // Key is "<bannerId>_<yyyyMMdd>" so the banner stays hidden for the rest of today
                    // SimpleDateFormat uses the device's default time zone, so "today" ends at
                    // local midnight. Example: bannerId 12 gives "12_" followed by eight date
                    // digits.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
                    String key = banner.bannerId + "_" + sdf.format(new Date());
                    prefs.setBannerStopToday(key);
                }
                dismissDialog();
            }
        });

        stopTodayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping anywhere in the row toggles the checkbox by simulating a click on it, so
                // its checked state is what the close button reads.
                stopTodayCheckBox.performClick();
            }
        });

        bannerImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps do nothing when there is no banner or its action string is null or empty.
                if (banner != null && banner.bannerActionUrl != null && banner.bannerActionUrl.length() > 0) {
                    try {
                        // Action is "<code>=<value>"; the value may hold "=" itself.
                        String[] bannerActionInfo = banner.bannerActionUrl.split("=", 2);
                        // The code before "=" selects the action. Example: "BLC200=15" opens the
                        // promotion screen with promotion number 15, and "BLC400=" followed by a
                        // web address hands that address to the system viewer.
                        switch (bannerActionInfo[0]) {
                            // BLC100 does nothing and leaves the popup open.
                            case "BLC100":
                                break;
                            case "BLC200": {
                                // Opens the in-app link screen with push type 2; CLEAR_TOP brings
                                // an existing instance forward and closes the screens above it.
                                // This branch does not dismiss the popup.
                                Intent intent = new Intent();
                                intent.setClass(context, NCCExternalLinkActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent.putExtra("pushType", 2);
                                // A value that is missing or not an integer throws here, and the
                                // catch below closes the popup instead of launching.
                                intent.putExtra("promotionNoForPush", Integer.parseInt(bannerActionInfo[1]));
                                context.startActivity(intent);
                                break;
                            }
                            case "BLC300": {
                                // Same as BLC200, but with push type 3 and the value sent as a
                                // notice number.
                                Intent intent = new Intent();
                                intent.setClass(context, NCCExternalLinkActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent.putExtra("pushType", 3);
                                intent.putExtra("noticeNoForPush", Integer.parseInt(bannerActionInfo[1]));
                                context.startActivity(intent);
                                break;
                            }
                            case "BLC400": {
                                // Lets the system pick an app for the parsed URI; if none can
                                // handle it, startActivity throws and the catch closes the popup.
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse(bannerActionInfo[1]));
                                context.startActivity(intent);
                                break;
                            }
                            default:
                                // Unknown codes only close the popup.
                                dismissDialog();
                                break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        dismissDialog();
                    }
                }
            }
        });
    }

    private void loadBannerImage() {
        // banner.banner is passed as the image URI; the loader fills bannerImage asynchronously
        // and reports the outcome through this listener.
        ImageLoader.getInstance().displayImage(banner.banner, bannerImage, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                // A failed load closes the popup rather than leaving it without its image; a
                // cancelled load below does the same.
                dismissDialog();
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {

            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                dismissDialog();
            }
        });
    }

    private void dismissDialog() {
        try {
            // Any exception from dismiss is printed and swallowed, so the click handlers and image
            // callbacks that call this helper do not crash on it.
            dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
