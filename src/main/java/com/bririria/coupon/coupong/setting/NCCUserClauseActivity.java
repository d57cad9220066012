/*
 * Fetches and shows one legal document chosen by the ClauseType passed in the intent. onCreate
 * sets the title from the type, creates the loading dialog and content view, then posts the type's
 * number to /user/clause. The reply's HTML is rendered into the content view with tappable links.
 * initViews must run before loadClause, whose callbacks use both fields it sets.
 */
package com.bririria.coupon.coupong.setting;

import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.View;
import android.widget.TextView;

import com.bririria.coupon.coupong.NCCActivity;
import com.bririria.coupon.coupong.R;
import com.bririria.coupon.coupong.api.ApiClient;
import com.bririria.coupon.coupong.custom.LoadingDialog;
import com.bririria.coupon.coupong.util.CommonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class NCCUserClauseActivity extends NCCActivity {
    private LoadingDialog loadingDialog;
    private TextView contentView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ncc_activity_user_clause);

        if (getIntent() != null) {
            // The key must match the one NCCServiceInfoActivity uses when putting the extra.
            ClauseType type = (ClauseType) getIntent().getSerializableExtra("extra_key_user_clause_info");

            // Without a type the screen stays blank, and the early return also skips registering
            // the back-arrow listener below; the system back key still works.
            if (type == null) {
                return;
            }

            showTitle(type.getTitleRes());

            initViews();

            int clauseType = type.getClauseType();
            // Every current constant has a positive type (1, 3 or 5), so the finish branch applies
            // only to a non-positive value.
            if (clauseType > 0) {
                loadClause(clauseType);
            } else {
                finish();
            }
        }

        findViewById(R.id.ivBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            }
        });
    }

    private void initViews() {
        loadingDialog = LoadingDialog.create(this, false);
        contentView = findViewById(R.id.tvContents);
    }

    private void showTitle(int resId) {
        // Non-positive resource ids are skipped, leaving the layout's own title.
        if (resId <= 0) {
            return;
        }

        TextView titleView = findViewById(R.id.tvTitle);
        titleView.setText(resId);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    private void loadClause(int clauseType) {
        JSONObject data = new JSONObject();
        try {
            data.put("clauseType", clauseType);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        CommonUtils.showDialog(loadingDialog);
        ApiClient<UserClauseResult> client = new ApiClient<>(this, null, UserClauseResult.class, ApiClient.EncryptMode.COMMON);
        client.requestWithTokenCheck("/user/clause", data, new ApiClient.ResponseCallback<UserClauseResult>() {
            @Override
            public void onError(int errorCode, String errorText, UserClauseResult userClauseResult) {
                CommonUtils.dismissDialog(loadingDialog);

                handleError(errorCode, errorText, true);
            }

            @Override
            public void onSuccess(UserClauseResult userClauseResult) {
                // Html.fromHtml turns the clause markup into styled text, and LinkMovementMethod
                // makes its links respond to taps. An empty clauseContent, which the parser
                // substitutes for null, shows nothing.
                contentView.setText(Html.fromHtml(userClauseResult.getClauseContent()));
                contentView.setLinksClickable(true);
                contentView.setMovementMethod(LinkMovementMethod.getInstance());
                contentView.setAutoLinkMask(Linkify.WEB_URLS);
                CommonUtils.dismissDialog(loadingDialog);
            }
        });
    }
}
