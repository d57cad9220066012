/*
 * Shows one support inquiry and its answer, loaded from /cs/detail using the number passed in the
 * starting Intent. loadDetail runs once from onCreate with the loading dialog, and again on each
 * pull-to-refresh with only the swipe indicator. Whichever indicator it showed is hidden on
 * success or error. After a successful load it broadcasts the inquiry number and answered flag,
 * which NCCCSListActivity uses to mark the matching row answered.
 */
package com.bririria.coupon.coupong.cs;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.TextView;

import com.bririria.coupon.coupong.NCCActivity;
import com.bririria.coupon.coupong.R;
import com.bririria.coupon.coupong.api.ApiClient;
import com.bririria.coupon.coupong.custom.LoadingDialog;
import com.bririria.coupon.coupong.util.CommonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class NCCCSViewerActivity extends NCCActivity {

    private LoadingDialog loadingDialog;

    private SwipeRefreshLayout refreshLayout;
    private TextView titleView;
    private TextView regDateView;
    private TextView contentsView;
    private TextView replyView;
    private TextView replyDateView;
    private View answerLayout;

    /**
     * Defaults to -1 when the Intent lacks the extra, and is sent in the request either way.
     */
    private int csNo;
    private boolean isPushLanding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ncc_activity_cs_viewer);
        csNo = getIntent().getIntExtra("extra_key_cs_id", -1);
        isPushLanding = getIntent().getBooleanExtra("extra_key_is_push_landing", false);
        initViews();
        // The views and the dialog must exist before loadDetail, because loadDetail and its
        // callbacks use them.
        bindListeners();
        loadDetail(false);
    }

    private void initViews() {
        loadingDialog = LoadingDialog.create(this, false);
        titleView = findViewById(R.id.tvTitle);
        regDateView = findViewById(R.id.tvRegDate);
        contentsView = findViewById(R.id.tvContents);
        replyView = findViewById(R.id.tvReply);
        replyDateView = findViewById(R.id.tvReplyDate);
        answerLayout = findViewById(R.id.llAnswerLayout);
        refreshLayout = findViewById(R.id.srlRefresh);
    }

    private void bindListeners() {
        findViewById(R.id.ivBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            }
        });
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadDetail(true);
            }
        });
    }

    /**
     * The reply fields are set in every case, but the answer block is visible only for answered
     * inquiries.
     */
    private void bindDetail(CsDetail response) {
        titleView.setText(response.getTitle());
        regDateView.setText(CommonUtils.formatDate(response.getRegDate(), "yyyy.MM.dd"));
        contentsView.setText(response.getContents());
        replyView.setText(response.getReply());
        replyDateView.setText(CommonUtils.formatDate(response.getReplyDate(), "yyyy.MM.dd"));
        answerLayout.setVisibility(response.isAnswered() ? View.VISIBLE : View.GONE);
    }

    private void loadDetail(final boolean isRefresh) {
        JSONObject params = new JSONObject();
        try {
            params.put("csNo", csNo);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // An initial load shows the dialog. A refresh already shows the swipe indicator, so it
        // skips the dialog.
        if (!isRefresh) {
            CommonUtils.showDialog(loadingDialog);
        }

        // A new client is built for each call with a null dialog, so the dialog shown above is
        // opened and closed only by this method.
        new ApiClient<CsDetail>(this, null, CsDetail.class, ApiClient.EncryptMode.ENC)
                .requestWithTokenCheck("/cs/detail", params, new ApiClient.ResponseCallback<CsDetail>() {
                    @Override
                    public void onError(int errCd, String errMsg, CsDetail response) {
                        // The third argument is true for the initial load and false for a refresh.
                        handleError(errCd, errMsg, !isRefresh);
                        if (!isRefresh) {
                            CommonUtils.dismissDialog(loadingDialog);
                        } else {
                            refreshLayout.setRefreshing(false);
                        }
                    }

                    @Override
                    public void onSuccess(CsDetail response) {
                        bindDetail(response);
                        if (!isRefresh) {
                            CommonUtils.dismissDialog(loadingDialog);
                        } else {
                            refreshLayout.setRefreshing(false);
                        }
                        // Sent after every successful load; the list's receiver ignores it unless
                        // the inquiry is answered.
                        sendRefreshBroadcast(response.isAnswered());
                    }
                });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    private void sendRefreshBroadcast(boolean isAnswered) {
        Intent intent = new Intent("com.bririria.coupon.coupong.ACTION_ITEM_REFRESH");
        intent.putExtra("extra_key_cs_no", csNo);
        intent.putExtra("extra_key_cs_status", isAnswered);
        sendBroadcast(intent);
    }
}
