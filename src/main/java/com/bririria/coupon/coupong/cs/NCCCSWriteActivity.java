/*
 * Screen for writing a support inquiry. It caps the title at 30 characters and the body at 500
 * while the user types, and checks both fields before sending. It posts them to /cs/regist through
 * ApiClient, then finishes with RESULT_OK on success. Backing out with any non-blank text first
 * asks for confirmation through CommonAlertDialog.
 */
package com.bririria.coupon.coupong.cs;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.bririria.coupon.coupong.NCCActivity;
import com.bririria.coupon.coupong.R;
import com.bririria.coupon.coupong.api.ApiClient;
import com.bririria.coupon.coupong.api.ApiResponse;
import com.bririria.coupon.coupong.api.BasicResponse;
import com.bririria.coupon.coupong.custom.CommonAlertDialog;
import com.bririria.coupon.coupong.custom.LoadingDialog;
import com.bririria.coupon.coupong.custom.NCCToast;

import org.json.JSONException;
import org.json.JSONObject;

public class NCCCSWriteActivity extends NCCActivity {

    /**
     * The dialog is passed to ApiClient, which owns showing it during the request. It is created
     * not cancelable.
     */
    private LoadingDialog loadingDialog;

    private TextView submitButton;

    private EditText titleEdit;
    private EditText contentEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ncc_activity_cs_write);

        initViews();
        bindListeners();
    }

    private void initViews() {
        loadingDialog = LoadingDialog.create(this, false);

        submitButton = findViewById(R.id.tvWriteCS);

        titleEdit = findViewById(R.id.etTitle);
        contentEdit = findViewById(R.id.etContent);

        // The signed-in account's email is shown when there is a current Firebase user; otherwise
        // the view keeps its layout text.
        TextView tvUserId = findViewById(R.id.tvUserId);
        FirebaseUser authUser = FirebaseAuth.getInstance().getCurrentUser();
        if (authUser != null) {
            tvUserId.setText(authUser.getEmail());
        }
    }

    private void bindListeners() {
        findViewById(R.id.ivBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });

        titleEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Pasting 35 characters keeps the first 30 and shows a toast. The setText call
                // fires this watcher again, but the new length is 30, so it stops there.
                if (s.length() > 30) {
                    NCCToast.createWithResId(NCCCSWriteActivity.this, R.string.cs_write_title_length_limit_msg, Toast.LENGTH_SHORT).show();
                    titleEdit.setText(s.subSequence(0, 30));
                    // setText moves the caret back to the start, so it is placed at the end of the
                    // shortened text.
                    titleEdit.setSelection(titleEdit.getText().length());
                }
            }
        });

        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // This uses the same truncate-and-refire pattern as the title, with a limit of 500
                // characters.
                if (s.length() > 500) {
                    NCCToast.createWithResId(NCCCSWriteActivity.this, R.string.cs_write_content_length_limit_msg, Toast.LENGTH_SHORT).show();
                    contentEdit.setText(s.subSequence(0, 500));
                    contentEdit.setSelection(contentEdit.getText().length());
                }
            }
        });
    }

    private void submit() {
        // The title is trimmed before both the empty check and sending, while the body is sent as
        // typed.
        String title = titleEdit.getText().toString().trim();
        String content = contentEdit.getText().toString();

        if (TextUtils.isEmpty(title)) {
            NCCToast.createWithText(this, "제목을 입력해 주세요.", Toast.LENGTH_SHORT).show();
            titleEdit.requestFocus();
            return;
        }

        // Only ' ' characters are removed for this check, so a body made only of spaces is
        // rejected, and the text sent is unchanged.
        if (TextUtils.isEmpty(content) || TextUtils.isEmpty(content.replace(" ", ""))) {
            NCCToast.createWithText(this, "내용을 입력해 주세요.", Toast.LENGTH_SHORT).show();
            contentEdit.requestFocus();
            return;
        }

        JSONObject body = new JSONObject();

        try {
            body.put("title", title);
            body.put("contents", content);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ApiClient<BasicResponse> apiClient = new ApiClient<>(NCCCSWriteActivity.this, loadingDialog, BasicResponse.class, ApiClient.EncryptMode.ENC);

        // requestWithTokenCheck is used so the call goes through ApiClient's token handling before
        // reaching the endpoint.
        apiClient.requestWithTokenCheck("/cs/regist", body, new ApiClient.ResponseCallback() {
            @Override
            public void onSuccess(ApiResponse response) {
                NCCToast.createWithResId(NCCCSWriteActivity.this, R.string.cs_write_send_complete, Toast.LENGTH_SHORT).show();
                // RESULT_OK lets the activity that launched this screen know a new inquiry exists,
                // for example to reload its list.
                setResult(RESULT_OK);
                finish();
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            }

            @Override
            public void onError(int code, String msg, ApiResponse response) {
                // Error code and message are handed to the inherited showMessage; the typed text
                // stays so the user can retry.
                showMessage(code, msg);
            }
        });
    }

    /**
     * The back arrow and the system back button both arrive here, so both share the unsaved-text
     * check.
     */
    @Override
    public void onBackPressed() {
        String title = titleEdit.getText().toString().trim();
        String content = contentEdit.getText().toString().trim();

        // Both fields are trimmed here, so whitespace-only input leaves without a prompt.
        if (TextUtils.isEmpty(title) && TextUtils.isEmpty(content)) {
            super.onBackPressed();
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        } else {
            CommonAlertDialog alertDialog = new CommonAlertDialog(this);
            alertDialog.setMessage(R.string.cs_write_cancel_message);

            alertDialog.setPositiveButton(R.string.confirm_btn, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // This calls the superclass directly so that confirming does not run this
                    // override's check again and reopen the dialog.
                    NCCCSWriteActivity.super.onBackPressed();
                    overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                }
            });

            // A null negative listener makes CommonAlertDialog simply dismiss itself, leaving the
            // user on the form.
            alertDialog.setNegativeButton(R.string.cancel_btn, null);

            alertDialog.show();
        }
    }
}
