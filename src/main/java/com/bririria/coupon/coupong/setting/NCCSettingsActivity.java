/*
 * Lets a signed-in user switch push and night-push consent, open the service-info menu, sign out
 * or withdraw. Both toggles share one click listener that computes the wanted pair of flags and
 * posts it to /user/updateagreement. Only the shared agreementCallback, on success, flips the
 * local flag, saves it to AppPreferences and redraws, using lastToggledView to know which toggle
 * started the request. Sign-out and withdrawal each go through a confirm dialog and a server call,
 * then Firebase sign-out and a Google sign-out or access revoke, before opening the log-in screen,
 * broadcasting a finish action and clearing user data.
 */
package com.bririria.coupon.coupong.setting;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.bririria.coupon.coupong.AppPreferences;
import com.bririria.coupon.coupong.NCCActivity;
import com.bririria.coupon.coupong.R;
import com.bririria.coupon.coupong.api.ApiClient;
import com.bririria.coupon.coupong.api.ApiResponse;
import com.bririria.coupon.coupong.api.BasicResponse;
import com.bririria.coupon.coupong.custom.CommonAlertDialog;
import com.bririria.coupon.coupong.custom.LocationAlertDialog;
import com.bririria.coupon.coupong.custom.LoadingDialog;
import com.bririria.coupon.coupong.custom.NCCToast;
import com.bririria.coupon.coupong.join.NCCLogInActivity;
import com.bririria.coupon.coupong.util.CommonUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class NCCSettingsActivity extends NCCActivity {
    /**
     * Request code matched in onRequestPermissionsResult; results carrying any other code are
     * ignored.
     */
    private final int permissionRequestCode = 1;
    /**
     * Consent states last loaded from AppPreferences or confirmed by the server. The toggle
     * drawables are drawn from these flags and nothing writes the flags back from the drawables.
     */
    private boolean pushAgreed;
    private boolean nightPushAgreed;
    private ImageView pushAgreeToggle;
    private ImageView nightPushToggle;
    private TextView logoutButton;
    private TextView withdrawalButton;
    private AppPreferences preferences;
    /**
     * Created in initViews. The logout and withdrawal confirm buttons show it, and the signOut and
     * withdraw callbacks dismiss it.
     */
    private LoadingDialog loadingDialog;
    /**
     * Builds the requested state from the current flags with only the tapped one inverted. For
     * example, with push on and night off, tapping night sends push true and night true. The local
     * flags stay unchanged until the server confirms.
     */
    private View.OnClickListener toggleClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // night push can only be changed while push is enabled
            if (view.getId() == R.id.sPushNightAgree) {
                if (!pushAgreed) {
                    return;
                }
            }

            // Recorded before the request so agreementCallback.onSuccess knows which flag to flip;
            // a second tap before the reply overwrites it.
            lastToggledView = (ImageView) view;
            boolean pushAgree = pushAgreed;
            boolean nightPushAgree = nightPushAgreed;
            if (view.getId() == R.id.sPushNightAgree) {
                nightPushAgree = !nightPushAgreed;
            } else if (view.getId() == R.id.sPushAgree) {
                pushAgree = !pushAgreed;
            }

            updateAgreement(pushAgree, nightPushAgree);
        }
    };

    /**
     * Sends both flags every time, plus locationAgree always false, so the body carries the whole
     * consent state rather than only the changed flag. If building the JSON throws, the exception
     * is printed and no request is sent.
     */
    private void updateAgreement(boolean pushAgree, boolean nightPushAgree) {
        try {
            ApiClient<UpdateAgreementResult> client = new ApiClient<>(this, loadingDialog, UpdateAgreementResult.class, ApiClient.EncryptMode.ENC);
            JSONObject data = new JSONObject();
            data.put("pushAgree", pushAgree);
            data.put("locationAgree", false);
            data.put("nightPushAgree", nightPushAgree);
            // The reply goes to agreementCallback, which setupListeners assigns during onCreate,
            // before any toggle can be tapped.
            client.requestWithTokenCheck("/user/updateagreement", data, agreementCallback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Toggle that started the latest agreement request; it is null until the first tap, and in
     * that case onSuccess does nothing.
     */
    private ImageView lastToggledView;
    private ApiClient.ResponseCallback agreementCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ncc_activity_settings);

        // The flags must be read before initViews, which draws the toggles from them.
        preferences = AppPreferences.getInstance(this);
        pushAgreed = preferences.isPushAgree();
        nightPushAgreed = preferences.isNightPushAgree();

        // initViews must run before setupListeners, because the latter attaches listeners to the
        // toggle and button fields the former looks up.
        initViews();
        setupListeners();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == permissionRequestCode) {
            // Handles a denial, or an empty result array when the request was interrupted, by
            // offering a dialog whose positive button opens this app's system details page, where
            // the permission can be granted by hand.
            if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                final LocationAlertDialog alertDialog = new LocationAlertDialog(this);
                alertDialog.setPositiveButton(R.string.permission_setting, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        alertDialog.dismiss();
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        // The package: URI selects this app's own page in system settings.
                        intent.setData(Uri.parse("package:" + getPackageName()));
                        startActivity(intent);
                    }
                });

                alertDialog.setNegativeButton(R.string.cancel_btn, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        alertDialog.dismiss();
                    }
                });

                alertDialog.show();
            }
        }
    }

    private void initViews() {
        TextView tvVersionInfo = findViewById(R.id.tvVersionInfo);
        tvVersionInfo.setText(getString(R.string.setting_version_info, "1.0.1"));

        pushAgreeToggle = findViewById(R.id.sPushAgree);
        nightPushToggle = findViewById(R.id.sPushNightAgree);

        pushAgreeToggle.setBackgroundResource(pushAgreed ? R.drawable.toggle_on : R.drawable.toggle_off);
        // Night push is drawn on only when push is also on. For example, with push off and the
        // stored night flag true it draws off, and it draws on again once push is re-enabled,
        // because the night flag is kept.
        nightPushToggle.setBackgroundResource(nightPushAgreed && pushAgreed ? R.drawable.toggle_on : R.drawable.toggle_off);

        loadingDialog = LoadingDialog.create(this, false);

        logoutButton = findViewById(R.id.btnLogOut);
        withdrawalButton=findViewById(R.id.btnWithdrawal);

        // Shows the signed-in Firebase account's e-mail when there is one; otherwise the id text
        // keeps its layout value.
        FirebaseAuth mFirebaseAuth = FirebaseAuth.getInstance();
        FirebaseUser mFirebaseUser = mFirebaseAuth.getCurrentUser();
        if(mFirebaseUser!=null){
            ((TextView)findViewById(R.id.tvUserId)).setText(mFirebaseUser.getEmail());
        }
    }

    private void setupListeners() {
        findViewById(R.id.ivBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            }
        });

        findViewById(R.id.tvServiceInfo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(NCCSettingsActivity.this, NCCServiceInfoActivity.class);
                // CLEAR_TOP reuses an existing service-info screen in this task by closing the
                // activities above it.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        });

        pushAgreeToggle.setOnClickListener(toggleClickListener);
        nightPushToggle.setOnClickListener(toggleClickListener);

        // Shared by every updateAgreement call. onError only reports through handleError, so the
        // local flags, preferences and drawables keep their previous state.
        agreementCallback = new ApiClient.ResponseCallback() {
            @Override
            public void onError(int errorCode, String errorText, ApiResponse apiResponse) {
                handleError(errorCode, errorText, false);
            }

            @Override
            public void onSuccess(ApiResponse apiResponse) {
                // Without a recorded toggle, there is no flag to flip.
                if (lastToggledView == null) {
                    return;
                }

                String toastMessage = null;
                if (lastToggledView.getId() == R.id.sPushAgree) {
                    // UpdateAgreementResult parses only a code, not the flags. Success is
                    // therefore taken to mean the sent value, which is the inverse of the current
                    // flag.
                    pushAgreed = !pushAgreed;
                    // Today's date, formatted as a four-digit year then two-digit month and day
                    // joined by dots, fills the format slot of the confirmation string.
                    SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd");
                    Date date = new Date();
                    toastMessage = String.format(getString(pushAgreed? R.string.toast_content_setting_push_on : R.string.toast_content_setting_push_off),
                            format.format(date));

                    preferences.setPushAgree(pushAgreed);
                    pushAgreeToggle.setBackgroundResource(pushAgreed ? R.drawable.toggle_on : R.drawable.toggle_off);
                    // The night drawable is redrawn too, because whether it shows on depends on
                    // pushAgreed.
                    nightPushToggle.setBackgroundResource(nightPushAgreed && pushAgreed ? R.drawable.toggle_on : R.drawable.toggle_off);
                } else if (lastToggledView.getId() == R.id.sPushNightAgree) {
                    nightPushAgreed = !nightPushAgreed;
                    SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd");
                    Date date = new Date();
                    toastMessage = String.format(getString(nightPushAgreed? R.string.toast_content_setting_night_push_on : R.string.toast_content_setting_night_push_off),
                            format.format(date));

                    preferences.setNightPushAgree(nightPushAgreed);
                    // Only the night drawable needs redrawing, since pushAgreed did not change.
                    nightPushToggle.setBackgroundResource(nightPushAgreed && pushAgreed ? R.drawable.toggle_on : R.drawable.toggle_off);
                }

                // toastMessage stays null when lastToggledView is neither toggle, so no toast is
                // shown.
                if (toastMessage != null) {
                    NCCToast.createWithText(NCCSettingsActivity.this, toastMessage, Toast.LENGTH_SHORT).show();
                }
            }
        };

        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    final CommonAlertDialog dialog = new CommonAlertDialog(NCCSettingsActivity.this);
                    dialog.setTitle(getResources().getString(R.string.alert));
                    dialog.setMessage(R.string.logout_alert_msg);
                    // Not cancelable, so only the two buttons close the confirmation.
                    dialog.setCancelable(false);
                    dialog.setPositiveButton(getResources().getString(R.string.logout_btn), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogInterface, int which) {
                            // The loading dialog shown here is dismissed in signOut's error or
                            // completion callback.
                            CommonUtils.showDialog(loadingDialog);
                            signOut();
                            dialog.dismiss();
                        }
                    });
                    dialog.setNegativeButton(R.string.cancel_btn, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogInterface, int which) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        withdrawalButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    final CommonAlertDialog dialog = new CommonAlertDialog(NCCSettingsActivity.this);
                    dialog.setTitle(getResources().getString(R.string.alert));
                    dialog.setMessage(R.string.withdrawal_alert_msg);
                    dialog.setCancelable(false);
                    dialog.setPositiveButton(getResources().getString(R.string.withdrawal), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogInterface, int which) {
                            // The loading dialog shown here is dismissed in withdraw's error or
                            // completion callback.
                            CommonUtils.showDialog(loadingDialog);
                            withdraw();
                            dialog.dismiss();
                        }
                    });
                    dialog.setNegativeButton(R.string.cancel_btn, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogInterface, int which) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Calls /user/signout first, and local sign-out happens only after the server reports success.
     * On error the loading dialog is closed and the Firebase and Google sessions are left as they
     * were.
     */
    private void signOut() {
        ApiClient<BasicResponse> apiClient = new ApiClient<BasicResponse>(NCCSettingsActivity.this, null, BasicResponse.class, ApiClient.EncryptMode.ENC);
        apiClient.requestWithTokenCheck("/user/signout", null, new ApiClient.ResponseCallback<BasicResponse>() {
            @Override
            public void onError(int errorCode, String errorText, BasicResponse apiResponse) {
                CommonUtils.dismissDialog(loadingDialog);
                handleError(errorCode, errorText, false);
            }

            @Override
            public void onSuccess(BasicResponse apiResponse) {
                GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestIdToken(getString(R.string.default_web_client_id))
                        .requestEmail()
                        .build();

                GoogleSignInClient mGoogleSignInClient = GoogleSignIn.getClient(NCCSettingsActivity.this, gso);
                // Firebase sign-out is immediate. The Google client's sign-out is asynchronous,
                // and the navigation below waits for it to complete.
                FirebaseAuth.getInstance().signOut();
                mGoogleSignInClient.signOut().addOnCompleteListener(NCCSettingsActivity.this, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        CommonUtils.dismissDialog(loadingDialog);
                        Intent logInIntent = new Intent();
                        logInIntent.setClass(NCCSettingsActivity.this, NCCLogInActivity.class);
                        // CLEAR_TOP reuses an existing log-in screen in this task by closing the
                        // activities above it.
                        logInIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(logInIntent);

                        Intent actionClose = new Intent();
                        // Broadcasts the app-defined finish action to any receiver registered for
                        // it, after the log-in screen has been started.
                        actionClose.setAction("com.bririria.coupon.coupong.action.finish_activity");
                        sendBroadcast(actionClose);

                        // User data is cleared only after the log-in screen is started and the
                        // broadcast is sent.
                        CommonUtils.clearUserData(NCCSettingsActivity.this);
                        CommonUtils.dismissDialog(loadingDialog);
                        finish();
                        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                    }
                });
            }
        });
    }

    /**
     * Follows the same sequence as signOut against /user/withdraw. The difference is that Google
     * access is revoked instead of only signed out, and a withdrawal toast is shown.
     */
    private void withdraw() {
        ApiClient<BasicResponse> apiClient = new ApiClient<BasicResponse>(NCCSettingsActivity.this, null, BasicResponse.class, ApiClient.EncryptMode.ENC);
        apiClient.requestWithTokenCheck("/user/withdraw", null, new ApiClient.ResponseCallback<BasicResponse>() {
            @Override
            public void onError(int errorCode, String errorText, BasicResponse apiResponse) {
                CommonUtils.dismissDialog(loadingDialog);
                handleError(errorCode, errorText, false);
            }

            @Override
            public void onSuccess(BasicResponse apiResponse) {
                GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestIdToken(getString(R.string.default_web_client_id))
                        .requestEmail()
                        .build();

                GoogleSignInClient mGoogleSignInClient = GoogleSignIn.getClient(NCCSettingsActivity.this, gso);
                FirebaseAuth.getInstance().signOut();
                // revokeAccess removes the app's grant on the Google account, unlike signOut,
                // which ends only the session.
                mGoogleSignInClient.revokeAccess().addOnCompleteListener(NCCSettingsActivity.this, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        CommonUtils.dismissDialog(loadingDialog);
                        NCCToast.createWithResId(NCCSettingsActivity.this, R.string.withdrawal_toast_msg, Toast.LENGTH_SHORT).show();
                        Intent logInIntent = new Intent();
                        logInIntent.setClass(NCCSettingsActivity.this, NCCLogInActivity.class);
                        logInIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(logInIntent);

                        Intent actionClose = new Intent();
                        actionClose.setAction("com.bririria.coupon.coupong.action.finish_activity");
                        sendBroadcast(actionClose);

                        CommonUtils.clearUserData(NCCSettingsActivity.this);
                        CommonUtils.dismissDialog(loadingDialog);
                        finish();
                        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                    }
                });
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Slides right, matching the back arrow's transition.
        super.onBackPressed();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }
}
