/*
 * Shows one promotion's detail screen: onCreate reads the promotion number from the launching
 * intent, wires views and listeners, then fetches "/promotion/detail" and binds the result. A
 * download click posts to "/promotion/download" and updates the remaining count and button in
 * place, while pull-to-refresh repeats the fetch without the blocking dialog. Outcomes the opening
 * screen must react to are returned through setResult with the promotion number: a successful
 * download, or error codes 3003, 3006 and 3007. The back icon and the back key both leave with the
 * same right-slide animation.
 */
package com.bririria.coupon.coupong.coupon;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.bririria.coupon.coupong.NCCActivity;
import com.bririria.coupon.coupong.R;
import com.bririria.coupon.coupong.api.ApiClient;
import com.bririria.coupon.coupong.custom.LoadingDialog;
import com.bririria.coupon.coupong.custom.NCCToast;
import com.bririria.coupon.coupong.util.CommonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class NCCCouponDetailActivity extends NCCActivity {

    /**
     * Promotion whose detail is shown. It is -1 when the intent lacks the extra, and both network
     * methods then close the screen instead of sending a request.
     */
    private int promotionNo;
    /* SwipeRefresh Layout - 1. 기프티콘 상세 정보 */
    private SwipeRefreshLayout refreshLayout;

    /* View - 1. 기프티콘 상세 정보 */
    private ImageView promotionImage;
    private TextView gameNameView;
    private TextView promotionNameView;
    private TextView couponStatusView;
    private TextView remainCountTitleView;
    private TextView remainCountView;
    private TextView expirationDateView;
    private TextView directionsView;
    private TextView downloadButton;

    /* Data Bind - 1. 기프티콘 상세 정보 */
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ncc_activity_coupon_detail);

        // -1 is the missing-extra sentinel; loadDetail checks it right away and finishes before
        // any request is built.
        promotionNo = getIntent().getIntExtra("extra_key_promotion_no", -1);

        // initViews must come first, because initListeners attaches to downloadButton and
        // refreshLayout, which stay null until initViews assigns them; the first fetch runs last
        // with refresh false so it shows the blocking dialog rather than the swipe spinner.
        initViews();
        initListeners();
        loadDetail(false);
    }

    private void initViews() {
        // Created before the first loadDetail call, which shows it; downloadCoupon also passes
        // this same dialog to ApiClient.
        loadingDialog = LoadingDialog.create(this, false);

        promotionImage = findViewById(R.id.ivPromotionImage);
        gameNameView = findViewById(R.id.tvGameName);
        promotionNameView = findViewById(R.id.tvPromotionName);
        couponStatusView = findViewById(R.id.tvCouponStatus);
        remainCountTitleView = findViewById(R.id.tvRemainCountTitle);
        remainCountView = findViewById(R.id.tvRemainCount);
        expirationDateView = findViewById(R.id.tvExpirationDate);
        directionsView = findViewById(R.id.tvDirections);
        downloadButton = findViewById(R.id.tvBtnCoupon);
        refreshLayout = findViewById(R.id.srlRefresh);

        refreshLayout.setColorSchemeResources(R.color.default_loading);
    }

    private void initListeners() {
        /* 기프티콘 상세 정보 - 1. 공유하기 Click */
        findViewById(R.id.ivShare).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareCoupon();
            }
        });

        /* 기프티콘 상세 정보 - 3. 다운로드 Click */
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloadCoupon();
            }
        });

        findViewById(R.id.ivBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                // Uses the same exit animation as onBackPressed and the -1 guards in loadDetail
                // and downloadCoupon.
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            }
        });

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // true skips the blocking dialog because the swipe spinner already shows progress;
                // the callbacks then stop the spinner instead of dismissing the dialog.
                loadDetail(true);
            }
        });
    }

    /**
     * Fills the text fields, then picks one of three layouts for the status line and download
     * button. Every combination of the two flags lands in exactly one branch: isDownload false
     * takes the first whatever isPromotion is, true with isPromotion true takes the second, and
     * true with isPromotion false takes the third.
     */
    private void bindCoupon(CouponDetail item) {
        gameNameView.setText(item.getCompanyName());
        promotionNameView.setText(item.getTitle());
        // Grouped with thousands separators by CommonUtils.formatNumber, for example 12345 becomes
        // "12,345".
        remainCountView.setText(CommonUtils.formatNumber(item.getRemainCount()));
        expirationDateView.setText(item.getEndDateText());
        // Html.fromHtml renders the description's markup, and the LinkMovementMethod set below is
        // what makes links inside it respond to taps.
        directionsView.setText(Html.fromHtml(item.getDescription()));
        directionsView.setLinksClickable(true);
        directionsView.setMovementMethod(LinkMovementMethod.getInstance());

        if(!item.isDownload()) { // 이미 받은 쿠폰일 때
            remainCountTitleView.setVisibility(View.INVISIBLE);
            remainCountView.setVisibility(View.INVISIBLE);
            couponStatusView.setVisibility(View.VISIBLE);
            couponStatusView.setText(R.string.coupon_detail_already_down);

            downloadButton.setEnabled(false);
            downloadButton.setText(R.string.coupon_detail_down_complete);
        } else if(item.isDownload() && item.isPromotion()) { // 진행중인 이벤트일 때
            remainCountTitleView.setVisibility(View.VISIBLE);
            remainCountView.setVisibility(View.VISIBLE);
            couponStatusView.setVisibility(View.INVISIBLE);

            downloadButton.setEnabled(true);
            downloadButton.setText(R.string.coupon_detail_download);
        } else if(!item.isPromotion()) { // 발급중지 또는 발급완료된 이벤트일 때
            if(!TextUtils.isEmpty(item.getNoticeMsg())) {
                remainCountTitleView.setVisibility(View.INVISIBLE);
                remainCountView.setVisibility(View.INVISIBLE);
                couponStatusView.setVisibility(View.VISIBLE);
                couponStatusView.setText(item.getNoticeMsg());
            } else {
                remainCountTitleView.setVisibility(View.VISIBLE);
                remainCountView.setVisibility(View.VISIBLE);
                couponStatusView.setVisibility(View.INVISIBLE);
            }

            downloadButton.setEnabled(false);
            downloadButton.setText(R.string.coupon_detail_download);
        }

        // ImageLoader fills promotionImage asynchronously, so the text can appear before the
        // picture.
        ImageLoader.getInstance().displayImage(item.getDetailImgUrl(), promotionImage);
    }

    /**
     * 기프티콘 상세정보를 조회한다.
     * 기프티콘 상세 정보페이지의 “이미지, 쿠폰이름, 업체명, 잔여쿠폰수,
     * 주의사항 , 유효기간” 정보(이미지, 텍스트) 노출
     */
    private void loadDetail(final boolean refresh) {
        // A missing promotion number closes the screen instead of sending a request without a
        // valid number.
        if (promotionNo == -1) {
            finish();
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            return;
        }

        JSONObject json = new JSONObject();
        try {
            json.put("promotionNo", promotionNo);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The same refresh flag later decides whether the callbacks dismiss this dialog or stop
        // the swipe spinner, so the two must stay paired.
        if(!refresh) {
            CommonUtils.showDialog(loadingDialog);
        }

        // The dialog slot is null, so this method shows and dismisses its own dialog according to
        // refresh; downloadCoupon instead hands its dialog to ApiClient.
        new ApiClient<>(this, null, CouponDetail.class, ApiClient.EncryptMode.ENC)
                .requestWithTokenCheck("/promotion/detail", json, new ApiClient.ResponseCallback<CouponDetail>() {
                    @Override
                    public void onError(int errorCode, String errorMessage, CouponDetail data) {
                        // The third argument is true for any error on the initial load, and on a
                        // refresh only for 3006; for example a refresh failing with 3006 passes
                        // true, while one failing with any other code passes false.
                        handleError(errorCode, errorMessage, (!refresh || errorCode == 3006));

                        // 3006 is returned with the promotion number;
                        // NCCCouponListFragment.onActivityResult removes that promotion's row when
                        // it sees this code.
                        if(errorCode == 3006) {
                            Intent intent = new Intent();
                            intent.putExtra("extra_key_promotion_no", promotionNo);
                            setResult(errorCode, intent);
                        }

                        if(!refresh) {
                            CommonUtils.dismissDialog(loadingDialog);
                        } else {
                            refreshLayout.setRefreshing(false);
                        }
                    }

                    @Override
                    public void onSuccess(CouponDetail data) {
                        // Binds before closing the progress indicator, so the dialog or spinner
                        // stays up until the views hold the new data.
                        bindCoupon(data);

                        if(!refresh) {
                            CommonUtils.dismissDialog(loadingDialog);
                        } else {
                            refreshLayout.setRefreshing(false);
                        }
                    }
                });
    }

    /**
     * 기프티콘 상세정보에서 공유하기 기능을 이용한다.
     */
    private void shareCoupon() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.coupon_detail_share_msg));

        startActivity(Intent.createChooser(intent, getString(R.string.coupon_detail_share_title)));
    }

    /**
     * 다운로드 버튼 클릭 시 쿠폰 다운로드를 한다.
     */
    private void downloadCoupon() {
        // Same guard as loadDetail: without a valid promotion number the screen closes instead of
        // requesting a download.
        if (promotionNo == -1) {
            finish();
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            return;
        }

        JSONObject json = new JSONObject();
        try {
            json.put("promotionNo", promotionNo);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The loading dialog is handed to ApiClient here, and this method never shows or dismisses
        // it itself.
        new ApiClient<>(this, loadingDialog, CouponRemain.class, ApiClient.EncryptMode.ENC)
                .requestWithTokenCheck("/promotion/download", json, new ApiClient.ResponseCallback<CouponRemain>() {
                    @Override
                    public void onError(int errorCode, String errorMessage, CouponRemain data) {
                        boolean handled = true;

                        // 3003, 3006 and 3007 each return their own code with the promotion number
                        // so the list can react: 3003 and 3007 restyle the row, 3006 removes it.
                        // Any other code leaves the result as it was and passes handled false to
                        // handleError.
                        if(errorCode == 3003) {
                            Intent intent = new Intent();
                            intent.putExtra("extra_key_promotion_no", promotionNo);
                            setResult(errorCode, intent);
                        } else if(errorCode == 3006) {
                            Intent intent = new Intent();
                            intent.putExtra("extra_key_promotion_no", promotionNo);
                            setResult(errorCode, intent);
                        } else if(errorCode == 3007){
                            Intent intent = new Intent();
                            intent.putExtra("extra_key_promotion_no", promotionNo);
                            setResult(errorCode, intent);
                        } else {
                            handled = false;
                        }

                        handleError(errorCode, errorMessage, handled);
                    }

                    @Override
                    public void onSuccess(CouponRemain data) {
                        NCCToast.createWithResId(NCCCouponDetailActivity.this, R.string.coupon_down_complete_msg, Toast.LENGTH_SHORT).show();

                        // isDownload false switches to the same layout as bindCoupon's first
                        // branch; otherwise only the count changes, and the button is disabled
                        // once the count is zero or below, e.g. remainCount 0 disables it while 5
                        // leaves it as it was.
                        if(!data.isDownload()) {
                            remainCountTitleView.setVisibility(View.INVISIBLE);
                            remainCountView.setVisibility(View.INVISIBLE);
                            couponStatusView.setVisibility(View.VISIBLE);
                            couponStatusView.setText(R.string.coupon_detail_already_down);

                            downloadButton.setEnabled(false);
                            downloadButton.setText(R.string.coupon_detail_down_complete);
                        } else {
                            if(data.getRemainCount() <= 0) {
                                downloadButton.setEnabled(false);
                            }

                            remainCountView.setText(CommonUtils.formatNumber(data.getRemainCount()));
                        }

                        // RESULT_OK carries the CouponRemain so the list can update that row's
                        // count without reloading; a later download in the same visit that ends in
                        // 3003, 3006 or 3007 replaces this result, since only the last setResult
                        // reaches the caller.
                        Intent intent = new Intent();
                        intent.putExtra("extra_key_promotion_no", promotionNo);
                        intent.putExtra("extra_key_download_data", data);
                        setResult(Activity.RESULT_OK, intent);
                    }
                });
    }

    @Override
    public void onBackPressed() {
        // The animation is set after super so it applies to the finish that the back key triggers.
        super.onBackPressed();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }
}
