/*
 * Shows one notice fetched from the server by its number. onCreate reads the number from the
 * launching intent, builds an API client in encrypted mode with a loading dialog, binds the views
 * and then sends the request. A missing number closes the screen before any request is made. On
 * success, the title, the formatted start date and the HTML body fill the views, and links in the
 * body are made tappable. Errors go to the shared handleError.
 */
package com.bririria.coupon.coupong.notice;

import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.View;
import android.widget.TextView;

import com.bririria.coupon.coupong.NCCActivity;
import com.bririria.coupon.coupong.R;
import com.bririria.coupon.coupong.custom.LoadingDialog;
import com.bririria.coupon.coupong.api.ApiClient;
import com.bririria.coupon.coupong.util.CommonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class NCCNoticeDetailActivity extends NCCActivity {

    private ApiClient<NoticeDetail> apiClient;
    private TextView titleView;
    private TextView dateView;
    private TextView contentView;

    private int noticeId = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ncc_activity_notice_detail);

        if (getIntent() != null) {
            // -1 marks that no number was given; loadNotice checks for it before sending anything.
            noticeId = getIntent().getIntExtra("extra_key_detail_id", -1);
        }

        LoadingDialog loadingDialog = LoadingDialog.create(this, false);
        apiClient = new ApiClient<>(this, loadingDialog, NoticeDetail.class, ApiClient.EncryptMode.ENC);

        bindViews();
        setBackListener();
        loadNotice();
    }

    private void bindViews() {
        titleView = findViewById(R.id.tvTitle);
        dateView = findViewById(R.id.tvRegDate);
        contentView = findViewById(R.id.tvContents);
    }

    private void setBackListener() {
        findViewById(R.id.ivBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            }
        });
    }

    private void showNotice(NoticeDetail noticeDetail) {
        titleView.setText(noticeDetail.getTitle());
        dateView.setText(CommonUtils.formatDate(noticeDetail.getStartDate(), "yyyy.MM.dd"));
        // The description is HTML, so it is rendered as styled text rather than shown with its
        // tags.
        contentView.setText(Html.fromHtml(noticeDetail.getDescription()));

        contentView.setLinksClickable(true);
        // LinkMovementMethod makes taps on links in the rendered text open them; without it, links
        // would show but not respond.
        contentView.setMovementMethod(LinkMovementMethod.getInstance());
        contentView.setAutoLinkMask(Linkify.WEB_URLS);
    }

    private void loadNotice() {
        // With no notice number there is nothing to request, so the screen closes with the same
        // slide-out animation as the back button.
        if (noticeId == -1) {
            finish();
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            return;
        }

        JSONObject requestData = new JSONObject();
        try {
            requestData.put("NoticeNo", noticeId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        apiClient.requestWithTokenCheck("/cms/noticeDetail", requestData, new ApiClient.ResponseCallback<NoticeDetail>() {

            @Override
            public void onError(int resultCode, String message, NoticeDetail ncoupNoticeDetail) {
                // Passes true as the third argument, as the list screen does for its first load.
                handleError(resultCode, message, true);
            }

            @Override
            public void onSuccess(NoticeDetail ncoupNoticeDetail) {
                NCCNoticeDetailActivity.this.showNotice(ncoupNoticeDetail);
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Uses the same slide-out animation as the header back button.
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }
}
