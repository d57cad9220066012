/*
 * Login screen that first fetches a common encryption key, then runs Google sign-in, trades the
 * Google account for a Firebase session and registers the device with the server. Callbacks chain
 * the steps in order: requestEncryptKey, the Google intent with onActivityResult,
 * firebaseAuthWithGoogle, checkUserExist against /user/exist, and registerWithToken posting to
 * /user/run. If /user/exist answers with error 2008, the user goes to the terms screen instead. On
 * success the returned key, expiry and access token are saved to prefs and the main screen opens.
 * Two back presses within three seconds close the screen.
 */
package com.bririria.coupon.coupong.join;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GetTokenResult;
import com.google.firebase.auth.GoogleAuthProvider;
import com.bririria.coupon.coupong.NCCActivity;
import com.bririria.coupon.coupong.R;
import com.bririria.coupon.coupong.api.ApiClient;
import com.bririria.coupon.coupong.api.BasicResponse;
import com.bririria.coupon.coupong.custom.LoadingDialog;
import com.bririria.coupon.coupong.custom.NCCToast;
import com.bririria.coupon.coupong.main.NCCMainActivity;
import com.bririria.coupon.coupong.util.CommonUtils;

import org.json.JSONObject;

public class NCCLogInActivity extends NCCActivity {

    /**
     * Tags the Google sign-in launch so onActivityResult can pick out its result.
     */
    private static final int RC_SIGN_IN = 9001;

    private LoadingDialog progressDialog;

    private GoogleSignInClient googleSignInClient;
    private FirebaseAuth firebaseAuth;

    private Button signInButton;

    /**
     * True from a first back press until resetExitRunnable clears it 3000 ms later.
     */
    private boolean exitPending = false;
    private final Handler handler = new Handler();
    private final Runnable resetExitRunnable = new Runnable() {
        @Override
        public void run() {
            exitPending = false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_layout);

        // Views are found first because requestEncryptKey shows progressDialog straight away.
        initViews();

        requestEncryptKey();
    }

    /**
     * Fetched with EncryptMode.NONE, unlike the later COMMON-mode requests. The sign-in button
     * gets its listener only on success, so until then taps do nothing and googleSignInClient
     * stays null.
     */
    private void requestEncryptKey() {
        CommonUtils.showDialog(progressDialog);

        ApiClient<EncryptKeyResponse> apiClient = new ApiClient<>(this,
                null,
                EncryptKeyResponse.class,
                ApiClient.EncryptMode.NONE);
        apiClient.requestWithTokenCheck("/app/common/encrypt", null, new ApiClient.ResponseCallback<EncryptKeyResponse>() {
            @Override
            public void onError(int errCode, String errDesc, EncryptKeyResponse response) {
                CommonUtils.dismissDialog(progressDialog);
                handleError(errCode, errDesc, true);
            }

            @Override
            public void onSuccess(EncryptKeyResponse response) {
                CommonUtils.dismissDialog(progressDialog);

                // The key is stored before the listener is set, so it is in prefs before any
                // sign-in request can start.
                prefs.setCommonKey(response.encryptKey);

                initGoogleClient();

                setSignInListener();
            }
        });
    }

    private void initViews() {
        progressDialog = LoadingDialog.create(this, false);
        signInButton = findViewById(R.id.singIn);
    }

    private void initGoogleClient() {
        // Asks for an ID token for the web client id, which firebaseAuthWithGoogle passes to
        // GoogleAuthProvider, and for the account email.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestEmail()
                .build();

        googleSignInClient = GoogleSignIn.getClient(this, gso);

        firebaseAuth = FirebaseAuth.getInstance();
    }

    private void setSignInListener() {
        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startGoogleSignIn();
            }
        });
    }

    private void startGoogleSignIn() {
        Intent signInIntent = googleSignInClient.getSignInIntent();
        // The chooser's result comes back to onActivityResult under RC_SIGN_IN.
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Result returned from launching the Intent from GoogleSignInClient.getSignInIntent(...);
        if (requestCode == RC_SIGN_IN) {
            // getResult returns the account, or throws ApiException when sign-in was cancelled or
            // failed.
            Task<GoogleSignInAccount> signInTask = GoogleSignIn.getSignedInAccountFromIntent(data);

            try {
                final GoogleSignInAccount account = signInTask.getResult(ApiException.class);
                firebaseAuthWithGoogle(account);
            } catch (final ApiException e) {
                // The Play Services check shows a dialog only when the services are unavailable.
                // The failure toast follows in either case.
                showPlayServicesError();
                // Sign in was unsuccessful
                NCCToast.createWithResId(this, R.string.login_failed_msg, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Keeps the progress dialog up through Firebase sign-in. Each failure branch dismisses it and
     * shows login-failed, while success hands the dialog on to checkUserExist.
     */
    private void firebaseAuthWithGoogle(final GoogleSignInAccount acct) {
        try {
            CommonUtils.showDialog(progressDialog);

            // firebaseAuth is assigned only after the encrypt-key request succeeds, so it is
            // fetched here if still null.
            if (firebaseAuth == null) {
                firebaseAuth = FirebaseAuth.getInstance();
            }

            // Only the Google ID token builds the credential; the access-token argument is null.
            AuthCredential credential = GoogleAuthProvider.getCredential(acct.getIdToken(), null);

            firebaseAuth.signInWithCredential(credential).addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                @Override
                public void onComplete(Task<AuthResult> task) {
                    if (task.isSuccessful()) {
                        FirebaseUser user = firebaseAuth.getCurrentUser();
                        if (user != null) {
                            // The Google account id and the Firebase user's email identify the
                            // user to /user/exist.
                            String channelId = acct.getId();
                            String channelEmail = user.getEmail();

                            checkUserExist(channelId, channelEmail);
                        } else {
                            CommonUtils.dismissDialog(progressDialog);
                            NCCToast.createWithResId(NCCLogInActivity.this, R.string.login_failed_msg, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        CommonUtils.dismissDialog(progressDialog);
                        NCCToast.createWithResId(NCCLogInActivity.this, R.string.login_failed_msg, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } catch (Exception e) {
            // Exceptions thrown while starting sign-in end in the same failure toast. Failures
            // reported later arrive in the listener instead.
            e.printStackTrace();

            CommonUtils.dismissDialog(progressDialog);

            NCCToast.createWithResId(this, R.string.login_failed_msg, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * On success the progress dialog stays up, and registerWithToken dismisses it when /user/run
     * completes or no fresh ID token comes.
     */
    private void checkUserExist(String channelId, String channelEmail) {
        JSONObject params = new JSONObject();
        // A JSONException is only logged, so the request still goes out with the keys already set.
        try {
            params.put("channelType", "CHT100");
            params.put("channelID", channelId);
            params.put("channelEMail", channelEmail);
        } catch (Exception e) {
            e.printStackTrace();
        }

        ApiClient<BasicResponse> apiClient = new ApiClient<>(NCCLogInActivity.this,
                                                                null,
                                                                BasicResponse.class,
                                                                ApiClient.EncryptMode.COMMON);
        apiClient.requestWithTokenCheck("/user/exist", params, new ApiClient.ResponseCallback<BasicResponse>() {
            @Override
            public void onError(int errCode, String errDesc, BasicResponse response) {
                CommonUtils.dismissDialog(progressDialog);

                // Error code 2008 leads to the terms agreement screen
                if (errCode == 2008) {
                    Intent goTermsAuthIntent = new Intent();
                    goTermsAuthIntent.setClass(NCCLogInActivity.this, NCCAuthTermsActivity.class);
                    goTermsAuthIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(goTermsAuthIntent);
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

                    finish();
                } else {
                    handleError(errCode, errDesc, false);
                }
            }

            @Override
            public void onSuccess(BasicResponse response) {
                registerWithToken();
            }
        });
    }

    /**
     * Unlike the terms screen, this path sends push and night-push agreement as true and location
     * as false without asking the user.
     */
    private void registerWithToken() {
        FirebaseUser user = firebaseAuth.getCurrentUser();
        if (user == null) {
            NCCToast.createWithResId(this, R.string.login_failed_msg, Toast.LENGTH_SHORT).show();
            return;
        }

        // Forces a freshly issued ID token, which is sent as fb_accessToken.
        user.getIdToken(true).addOnCompleteListener(new OnCompleteListener<GetTokenResult>() {
            @Override
            public void onComplete(Task<GetTokenResult> task) {
                if (task.isSuccessful()) {
                    String token = task.getResult().getToken();

                    JSONObject params = new JSONObject();
                    try {
                        params.put("deviceUUID", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
                        params.put("fb_accessToken", token);
                        params.put("osType", "MOS100");
                        params.put("osVer", Build.VERSION.RELEASE);
                        params.put("model", Build.MODEL);
                        params.put("pushAgree", true);
                        params.put("locationAgree", false);
                        params.put("nightPushAgree", true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    ApiClient<LoginResponse> apiClient = new ApiClient<>(NCCLogInActivity.this,
                                                                        null,
                                                                        LoginResponse.class,
                                                                        ApiClient.EncryptMode.COMMON);
                    apiClient.requestWithTokenCheck("/user/run", params, new ApiClient.ResponseCallback<LoginResponse>() {
                        @Override
                        public void onError(int errCode, String errDesc, LoginResponse response) {
                            CommonUtils.dismissDialog(progressDialog);
                            handleError(errCode, errDesc, false);
                        }

                        @Override
                        public void onSuccess(LoginResponse response) {
                            // Disabling the button first stops a second tap from starting another
                            // sign-in before this screen finishes.
                            signInButton.setEnabled(false);
                            CommonUtils.dismissDialog(progressDialog);

                            // Same storage order as the terms screen: encryption key, expiry in
                            // UTC millis, then access token.
                            prefs.setEncKey(response.encryptKey);

                            prefs.setAccessTokenExpireDate(response.expireTime);

                            prefs.setAccessToken(response.accessToken);

                            Intent goMainIntent = new Intent();
                            goMainIntent.setClass(NCCLogInActivity.this, NCCMainActivity.class);
                            // CLEAR_TOP together with finish opens the main screen without this
                            // login screen left beneath it.
                            goMainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(goMainIntent);
                            finish();
                        }
                    });
                } else {
                    CommonUtils.dismissDialog(progressDialog);
                    NCCToast.createWithResId(NCCLogInActivity.this, R.string.login_failed_msg, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Two presses within 3000 ms close the screen. Presses at 0 s and 2 s exit, but presses at
        // 0 s and 4 s only show the toast twice, because the reset ran at 3 s.
        if (!exitPending) {
            exitPending = true;
            handler.postDelayed(resetExitRunnable, 3000);

            NCCToast.createWithResId(this, R.string.application_finish_toast_message, Toast.LENGTH_SHORT).show();
        } else {
            exitPending = false;
            // Cancels the scheduled reset so nothing stays queued on the handler after the screen
            // closes.
            handler.removeCallbacks(resetExitRunnable);

            super.onBackPressed();
        }
    }

    /**
     * Acts only when Play Services report a problem. The error dialog uses request code 0, and
     * cancelling it finishes this activity.
     */
    private void showPlayServicesError() {
        final int issue = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);
        if (issue != ConnectionResult.SUCCESS) {
            GoogleApiAvailability.getInstance().showErrorDialogFragment(this, issue, 0, new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(final DialogInterface dialog) {
                    finish();
                }
            });
        }
    }
}
