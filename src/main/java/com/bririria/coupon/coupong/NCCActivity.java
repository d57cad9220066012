/*
 * Base screen for the app's activities. It loads the shared AppPreferences into prefs. For every
 * subclass except three chosen by simple class name, it registers a receiver that finishes the
 * screen when the finish-activity action is broadcast. handleError turns an error code into a
 * blocking dialog whose confirm button signs out and returns to log-in, opens the store page,
 * closes other screens, or just dismisses. Several of these paths send the same finish broadcast,
 * so one screen's error can close every registered screen at once while the three excluded screens
 * stay open.
 */
package com.bririria.coupon.coupong;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.firebase.auth.FirebaseAuth;
import com.bririria.coupon.coupong.api.ApiClient;
import com.bririria.coupon.coupong.custom.CommonAlertDialog;
import com.bririria.coupon.coupong.join.NCCLogInActivity;
import com.bririria.coupon.coupong.util.CommonUtils;

public class NCCActivity extends AppCompatActivity {
    /**
     * Public so subclasses can read settings; it is set in onCreate, so it is null until
     * super.onCreate has run.
     */
    public AppPreferences prefs;

    /**
     * Stays null for the excluded screens, and onDestroy relies on that to skip unregistering.
     */
    private FinishActivityReceiver finishReceiver = null;
    private String className = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        prefs = AppPreferences.getInstance(this);

        className = this.getClass().getSimpleName();

        // Matched by getSimpleName, so renaming NCCIntroActivity, NCCMainActivity or
        // NCCLogInActivity makes that screen register too and close on the next finish broadcast.
        // For example, the NCCLogInActivity started just before the broadcast in the sign-out path
        // survives only because it is excluded here.
        if(!className.equals("NCCIntroActivity")) {
            if(!className.equals("NCCMainActivity")) {
                if(!className.equals("NCCLogInActivity")) {
                    finishReceiver = new FinishActivityReceiver();
                    IntentFilter filter = new IntentFilter();
                    filter.addAction("com.bririria.coupon.coupong.action.finish_activity");
                    // Because a broadcast permission is given, only senders holding that
                    // permission are delivered to this receiver.
                    registerReceiver(finishReceiver, filter, "com.bririria.coupon.coupong.permission.APP_BROADCAST", null);
                }
            }
        }
    }

    /**
     * Declared as an inner class, not a static one, so finish() closes the enclosing activity; an
     * intent with a null action is ignored.
     */
    protected class FinishActivityReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction() != null) {
                if (intent.getAction().equals("com.bririria.coupon.coupong.action.finish_activity")) {
                    finish();
                }
            }
        }

    }

    /**
     * Passes false, so in the default branch the screen stays open after confirm; the special
     * codes act exactly as in handleError.
     */
    public void showMessage(int errorCode, String msg) {
        handleError(errorCode, msg, false);
    }

    /**
     * finishOnConfirm is used only by the default branch: when it is true, the screen finishes
     * after the dialog is confirmed.
     */
    public void handleError(int errorCode, String msg, final boolean finishOnConfirm) {
        switch (errorCode) {
            // These codes sign the user out and return to the log-in screen
            case ApiClient.SESSION_EXPIRED:
            case 1002:
            case 1003:
            case 1004:
            case 1005:
            case 1006:
            case 2001:
            case 2002:
            case 2010:
            case 9999:
                // Each branch catches any exception from building or showing its dialog, prints
                // it, and leaves with no dialog and no further action.
                try {
                    // Both the Firebase session and the Google sign-in client are signed out
                    // before the dialog is shown, so the sign-out stands even if the dialog is
                    // never confirmed.
                    GoogleSignInOptions signInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestIdToken(getString(R.string.default_web_client_id)).requestEmail().build();
                    GoogleSignInClient client = GoogleSignIn.getClient(this, signInOptions);
                    FirebaseAuth.getInstance().signOut();
                    client.signOut();

                    final CommonAlertDialog dialog = new CommonAlertDialog(this);
                    dialog.setMessage(msg);
                    dialog.setCancelable(false);
                    dialog.setPositiveButton(getResources().getString(R.string.confirm_btn), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            // Order matters here. User data is cleared and the log-in screen
                            // started before the finish broadcast, so the broadcast closes the
                            // other registered screens while the new, excluded log-in screen is
                            // kept.
                            CommonUtils.clearUserData(NCCActivity.this);
                            Intent intent = new Intent();
                            intent.setClass(NCCActivity.this, NCCLogInActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            Intent finishIntent = new Intent();
                            finishIntent.setAction("com.bririria.coupon.coupong.action.finish_activity");
                            sendBroadcast(finishIntent);
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // Opens the store listing for this package. The handler also finishes this screen
            // directly, because an excluded screen such as the intro would not react to the
            // broadcast.
            case 1001:
                try {
                    final CommonAlertDialog dialog = new CommonAlertDialog(this);
                    dialog.setCancelable(false);
                    dialog.setMessage(msg);
                    dialog.setPositiveButton(R.string.update_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.setData(Uri.parse("market://details?id=com.bririria.coupon.coupong"));
                            startActivity(intent);
                            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

                            Intent finishIntent = new Intent();
                            finishIntent.setAction("com.bririria.coupon.coupong.action.finish_activity");
                            sendBroadcast(finishIntent);

                            dialog.dismiss();
                            finish();
                        }
                    });
                    dialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // Only broadcasts. Registered screens, this one included if it registered, close; an
            // excluded screen just loses the dialog and remains.
            case 1999:
                try {
                    final CommonAlertDialog dialog = new CommonAlertDialog(this);
                    dialog.setMessage(msg);
                    dialog.setCancelable(false);
                    dialog.setPositiveButton(getResources().getString(R.string.confirm_btn), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            Intent intent = new Intent();
                            intent.setAction("com.bririria.coupon.coupong.action.finish_activity");
                            NCCActivity.this.sendBroadcast(intent);
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                try {
                    final CommonAlertDialog dialog = new CommonAlertDialog(this);
                    dialog.setMessage(msg);
                    dialog.setCancelable(false);
                    dialog.setPositiveButton(getResources().getString(R.string.confirm_btn), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            dialog.dismiss();
                            if(finishOnConfirm) {
                                finish();
                            }
                        }
                    });
                    dialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters only what onCreate registered; unregistering a receiver that was never
        // registered would throw IllegalArgumentException.
        if (finishReceiver != null)
            this.unregisterReceiver(finishReceiver);
        super.onDestroy();
    }
}
