/*
 * Terms-agreement screen for a signed-in user the server does not yet know. The user ticks the two
 * required boxes (service and personal information) and, if they choose, the event and night-event
 * push boxes, then registers. Both agree buttons lead to registerWithAgreements. It fetches a
 * fresh Firebase ID token, posts device details and push choices to /user/run, stores the returned
 * key, expiry and token in prefs and opens the main screen. The check boxes are the state shared
 * by the listeners, the request builder and the success handler. Back, from the button or the
 * system key, signs out and returns to login.
 */
package com.bririria.coupon.coupong.join;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Toast;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GetTokenResult;
import com.bririria.coupon.coupong.NCCActivity;
import com.bririria.coupon.coupong.R;
import com.bririria.coupon.coupong.api.ApiClient;
import com.bririria.coupon.coupong.custom.LoadingDialog;
import com.bririria.coupon.coupong.custom.NCCToast;
import com.bririria.coupon.coupong.main.NCCMainActivity;
import com.bririria.coupon.coupong.setting.ClauseType;
import com.bririria.coupon.coupong.setting.NCCUserClauseActivity;
import com.bririria.coupon.coupong.util.CommonUtils;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class NCCAuthTermsActivity extends NCCActivity {

    /**
     * Runs the delayed registration for the agree-all button. It holds the activity only weakly,
     * so a message handled after the activity is collected does nothing.
     */
    private static final class RegisterHandler extends Handler {
        private final WeakReference<NCCAuthTermsActivity> activityRef;

        private RegisterHandler(NCCAuthTermsActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        /**
         * Any message registers with agreeAll true, so both push flags go out as true whatever the
         * boxes show.
         */
        @Override
        public void handleMessage(Message msg) {
            final NCCAuthTermsActivity activity = this.activityRef.get();
            if (activity != null) {
                activity.registerWithAgreements(true);
            }
        }
    }

    /**
     * Shown by both agree buttons and dismissed when the token fetch fails or /user/run answers.
     */
    private LoadingDialog progressDialog;

    private View backButton;

    private View serviceAuthLayout;
    private View individualAuthLayout;
    private View eventAuthLayout;
    private View nightEventAuthLayout;
    private View serviceAuthDetailLayout;
    private View individualAuthDetailLayout;

    private CheckBox serviceCheckBox;
    private CheckBox individualCheckBox;
    private CheckBox eventCheckBox;
    private CheckBox nightEventCheckBox;

    private Button agreeButton;
    private Button allAgreeButton;

    /**
     * Built by the field initialiser, so it exists before the agree-all listener posts to it.
     */
    private final RegisterHandler handler = new RegisterHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initViews must run before setListeners, which dereferences every view it stored.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authterms_layout);

        initViews();
        setListeners();
    }

    private void initViews() {
        progressDialog = LoadingDialog.create(this, false);

        backButton = findViewById(R.id.ivBack);

        serviceAuthLayout = findViewById(R.id.service_auth_check_layout);
        individualAuthLayout = findViewById(R.id.individual_auth_check_layout);
        eventAuthLayout = findViewById(R.id.event_auth_check_layout);
        nightEventAuthLayout = findViewById(R.id.night_event_auth_check_layout);
        serviceAuthDetailLayout = findViewById(R.id.service_auth_detail_layout);
        individualAuthDetailLayout = findViewById(R.id.individual_auth_detail_layout);

        serviceCheckBox = findViewById(R.id.service_check_btn);
        individualCheckBox = findViewById(R.id.individual_check_btn);
        eventCheckBox = findViewById(R.id.event_check_btn);
        nightEventCheckBox = findViewById(R.id.night_event_check_btn);

        agreeButton = findViewById(R.id.btnAgree);
        allAgreeButton = findViewById(R.id.btnAllAgree);
    }

    /**
     * Keeps two rules among the boxes. The agree button goes ahead only with both required boxes
     * checked, and night-event push stays checked only while event push is checked.
     */
    private void setListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                signOutAndGoToLogin();
            }
        });

        serviceAuthLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // performClick toggles the box and runs its own listener, so tapping the row acts
                // exactly like tapping the box.
                serviceCheckBox.performClick();
            }
        });
        serviceCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button looks active only when both required boxes are checked, and flat gray
                // otherwise. This changes only its look, because the click handler checks the
                // boxes again itself.
                if (serviceCheckBox.isChecked() && individualCheckBox.isChecked()) {
                    agreeButton.setBackgroundResource(R.drawable.auth_agree_btn_selector);
                } else {
                    agreeButton.setBackgroundColor(Color.parseColor("#cfd3d6"));
                }
            }
        });

        individualAuthLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                individualCheckBox.performClick();
            }
        });
        individualCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same rule as the service box, so a change to either box updates the button.
                if (serviceCheckBox.isChecked() && individualCheckBox.isChecked()) {
                    agreeButton.setBackgroundResource(R.drawable.auth_agree_btn_selector);
                } else {
                    agreeButton.setBackgroundColor(Color.parseColor("#cfd3d6"));
                }
            }
        });

        eventAuthLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                eventCheckBox.performClick();
            }
        });
        eventCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unchecking event push also clears night-event push. Checking it leaves
                // night-event as it was.
                if (!eventCheckBox.isChecked()) {
                    nightEventCheckBox.setChecked(false);
                }
            }
        });

        nightEventAuthLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                nightEventCheckBox.performClick();
            }
        });
        nightEventCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A night-event tap while event push is off is undone at once. For example, with
                // event off, tapping night flips it on and then straight back off, so night-event
                // is never checked alone.
                if (!eventCheckBox.isChecked()) {
                    nightEventCheckBox.setChecked(false);
                }
            }
        });

        agreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without both required boxes the tap does nothing: no dialog and no message.
                if (serviceCheckBox.isChecked() && individualCheckBox.isChecked()) {

                    CommonUtils.showDialog(progressDialog);
                    // False makes the request send the event and night-event boxes as the push
                    // agreements.
                    registerWithAgreements(false);
                }
            }
        });
        allAgreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog goes up first so it covers the one-second wait before the handler
                // starts registration.
                CommonUtils.showDialog(progressDialog);

                // setChecked does not fire the boxes' click listeners, so the agree button's
                // background is not updated here.
                serviceCheckBox.setChecked(true);
                individualCheckBox.setChecked(true);
                eventCheckBox.setChecked(true);
                nightEventCheckBox.setChecked(true);

                // Registration runs after a short delay so the checked boxes are visible
                handler.sendEmptyMessageDelayed(0, 1000);
            }
        });

        serviceAuthDetailLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the clause screen with ClauseType.ACCESS_TERMS as its extra.
                Intent newIntent = new Intent(NCCAuthTermsActivity.this, NCCUserClauseActivity.class);
                newIntent.putExtra("extra_key_user_clause_info", ClauseType.ACCESS_TERMS);
                startActivity(newIntent);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        });

        individualAuthDetailLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same as the service detail row, but passes INFORMATION_POLICY.
                Intent newIntent = new Intent(NCCAuthTermsActivity.this, NCCUserClauseActivity.class);
                newIntent.putExtra("extra_key_user_clause_info", ClauseType.INFORMATION_POLICY);
                startActivity(newIntent);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        });
    }

    /**
     * True sends both push agreements as true; false reads them from the event and night-event
     * boxes. Location agreement is sent as false in both cases. Only a successful /user/run reply
     * leaves this screen.
     */
    private void registerWithAgreements(final boolean agreeAll) {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user == null) {
            NCCToast.createWithResId(this, R.string.login_failed_msg, Toast.LENGTH_SHORT).show();
            return;
        }

        // getIdToken(true) makes Firebase issue a new token instead of returning a cached one.
        user.getIdToken(true).addOnCompleteListener(new OnCompleteListener<GetTokenResult>() {
            @Override
            public void onComplete(Task<GetTokenResult> task) {
                if (task.isSuccessful()) {
                    String token = task.getResult().getToken();

                    JSONObject params = new JSONObject();
                    try {
                        // deviceUUID comes from Settings.Secure.ANDROID_ID, and osVer and model
                        // come from the running device's Build fields.
                        params.put("deviceUUID", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
                        params.put("fb_accessToken", token);
                        params.put("osType", "MOS100");
                        params.put("osVer", Build.VERSION.RELEASE);
                        params.put("model", Build.MODEL);
                        if (agreeAll) {
                            params.put("pushAgree", true);
                            params.put("nightPushAgree", true);
                        } else {
                            params.put("pushAgree", eventCheckBox.isChecked());
                            params.put("nightPushAgree", nightEventCheckBox.isChecked());
                        }
                        params.put("locationAgree", false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // The reply is parsed into LoginResponse, whose fields the success handler
                    // stores.
                    ApiClient<LoginResponse> apiClient = new ApiClient<>(NCCAuthTermsActivity.this,
                                                                        null,
                                                                        LoginResponse.class,
                                                                        ApiClient.EncryptMode.COMMON);
                    apiClient.requestWithTokenCheck("/user/run", params, new ApiClient.ResponseCallback<LoginResponse>() {
                        @Override
                        public void onError(int errCode, String errDesc, LoginResponse response) {
                            // Both callbacks dismiss the dialog before acting, so it does not stay
                            // up over an error or the next screen.
                            CommonUtils.dismissDialog(progressDialog);
                            handleError(errCode, errDesc, false);
                        }

                        @Override
                        public void onSuccess(LoginResponse response) {
                            CommonUtils.dismissDialog(progressDialog);

                            // Stores key, expiry and token. Any field missing from the reply
                            // reaches prefs as null or 0, since LoginResponse leaves it at its
                            // default.
                            prefs.setEncKey(response.encryptKey);

                            prefs.setAccessTokenExpireDate(response.expireTime);

                            prefs.setAccessToken(response.accessToken);

                            // The toast depends on the event box, which the agree-all path checked
                            // before registering. The message template receives the device's
                            // current date formatted as yyyy.MM.dd.
                            if (eventCheckBox.isChecked()) {
                                Date now = new Date(System.currentTimeMillis());
                                SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
                                String updateDate = sdf.format(now);
                                String pushAgreeMsg = String.format(getString(R.string.push_agree_msg), updateDate);

                                NCCToast.createWithText(NCCAuthTermsActivity.this, pushAgreeMsg, Toast.LENGTH_SHORT).show();
                            }

                            Intent goInIntent = new Intent();
                            goInIntent.setClass(NCCAuthTermsActivity.this, NCCMainActivity.class);
                            // finish removes this screen, and CLEAR_TOP removes anything above an
                            // existing main-screen instance in the task.
                            goInIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(goInIntent);
                            finish();
                            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                        }
                    });
                } else {
                    // A failed token fetch shows the login-failed toast and leaves the user on
                    // this screen.
                    CommonUtils.dismissDialog(progressDialog);
                    NCCToast.createWithResId(NCCAuthTermsActivity.this, R.string.login_failed_msg, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * The system back key signs out and returns to login, the same as the on-screen back button.
     */
    @Override
    public void onBackPressed() {
        signOutAndGoToLogin();
    }

    /**
     * Signs out of Firebase at once, then out of a Google client built with the same options as
     * the login screen's. The login screen opens only when the Google sign-out task completes,
     * whether it succeeds or fails. Passing the activity to addOnCompleteListener ties the
     * listener to it, so the listener is dropped if the activity stops first.
     */
    private void signOutAndGoToLogin() {
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestEmail()
                .build();
        GoogleSignInClient googleSignInClient = GoogleSignIn.getClient(this, gso);

        FirebaseAuth firebaseAuth = FirebaseAuth.getInstance();
        firebaseAuth.signOut();
        googleSignInClient.signOut().addOnCompleteListener(this, new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                Intent logInIntent = new Intent();
                logInIntent.setClass(NCCAuthTermsActivity.this, NCCLogInActivity.class);
                logInIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(logInIntent);
                finish();
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            }
        });
    }
}
