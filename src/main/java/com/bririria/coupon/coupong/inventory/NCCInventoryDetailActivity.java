/*
 * Shows one coupon from the inventory, fetched by its number from "/inven/coupon/detail", and
 * supports pull-to-refresh, copying the PIN and deleting the coupon. The number comes from the
 * "invenNo" intent extra, and saved instance state overrides it on recreation. A number of 0
 * closes the screen before any view is bound. loadDetail serves both the first load, which uses
 * the loading dialog, and refreshes, which use the swipe spinner plus an overlay; each callback
 * undoes whichever indicator was shown. Deleting asks for confirmation, posts to
 * "/inven/coupon/remove", broadcasts an inventory-delete action carrying the number, shows a toast
 * and finishes.
 */
package com.bririria.coupon.coupong.inventory;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.bririria.coupon.coupong.NCCActivity;
import com.bririria.coupon.coupong.R;
import com.bririria.coupon.coupong.api.ApiClient;
import com.bririria.coupon.coupong.custom.CommonAlertDialog;
import com.bririria.coupon.coupong.custom.LoadingDialog;
import com.bririria.coupon.coupong.custom.NCCSwipeRefreshLayout;
import com.bririria.coupon.coupong.custom.NCCToast;
import com.bririria.coupon.coupong.util.CommonUtils;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Coupon Pin Detail
 */

public class NCCInventoryDetailActivity extends NCCActivity {
    private NCCSwipeRefreshLayout swipeRefresh;
    private LoadingDialog loadingDialog;
    /**
     * Made visible when a swipe refresh starts and hidden again when that request ends, whether it
     * succeeds or fails.
     */
    private View overlayView;

    private ImageView backButton;
    private ImageView deleteButton;

    private Button copyButton;
    private TextView couponPinText;
    private TextView couponPinExpiredText ;
    private TextView titleText;
    private TextView gameText;
    private TextView expireDateText;
    private ImageView couponImage;
    private TextView descText;

    /**
     * 0 means no coupon was given, and onCreate then closes the screen.
     */
    private int inventoryNo;
    /**
     * A single key is used for the intent extra, the saved-state entry, the JSON request field and
     * the broadcast extra.
     */
    private final String inventoryNoKey = "invenNo";
    /**
     * Stays null until a load succeeds with an item. Each successful refresh replaces it, with
     * null if the response has no item.
     */
    private InventoryItem couponInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inventory_detail_layout);

        // The intent is read first so that saved state, checked next, wins after a recreation.
        if(getIntent() != null  &&getIntent().hasExtra(inventoryNoKey)) {
            inventoryNo = getIntent().getIntExtra(inventoryNoKey, 0);
        }

        if(savedInstanceState != null)
        {
            // If the bundle lacks the key, this resets the number to 0 and the screen closes.
            inventoryNo = savedInstanceState.getInt(inventoryNoKey,0);
        }

        // Returning here skips view lookup and listener setup, so none of the handlers below can
        // run with an invalid number.
        if(inventoryNo == 0) {
            finish();
            // The same slide-right animation is used on every exit from this screen.
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            return;
        }

        // Created before loadDetail(false) at the end of onCreate, which shows it right away.
        loadingDialog = LoadingDialog.create(this, false);

        swipeRefresh = findViewById(R.id.swipeRefreshLayout);
        overlayView = findViewById(R.id.swipeRefreshOverlay);

        backButton = findViewById(R.id.ivBack);
        deleteButton = findViewById(R.id.ivDel);

        copyButton = findViewById(R.id.btn_copy);
        couponImage = findViewById(R.id.img_coupon);
        gameText = findViewById(R.id.txt_game);
        titleText = findViewById(R.id.txt_title);
        couponPinText = findViewById(R.id.txt_couponpin);
        couponPinExpiredText = findViewById(R.id.txt_couponpin_expired) ;
        descText = findViewById(R.id.txt_desc);
        expireDateText = findViewById(R.id.txt_expire_date);


        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The overlay is shown before the request and is hidden in both callbacks of
                // loadDetail.
                overlayView.setVisibility(View.VISIBLE);
                loadDetail(true);
            }
        });
        swipeRefresh.setColorSchemeColors(Color.parseColor("#16d6cb"));

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDelete();
            }
        });

        copyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                copyCouponPin();
            }
        });

        // The first load uses the blocking dialog rather than the swipe spinner.
        loadDetail(false);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Keeps the coupon number so that a recreated activity reloads the same coupon.
        outState.putInt(inventoryNoKey, inventoryNo);
        super.onSaveInstanceState(outState);
    }

    /**
     * load detail data
     */
    private void loadDetail(boolean isRefresh) {
        // isRefresh selects which indicator to show here and which one the callbacks tear down.
        // Refreshes rely on the spinner that the swipe gesture already started.
        if(!isRefresh) {
            CommonUtils.showDialog(loadingDialog);
        }

        JSONObject objRequest = new JSONObject();
        try {
            objRequest.put(inventoryNoKey, inventoryNo);
        } catch(Exception e) {
            e.printStackTrace();
        }

        ApiClient<InventoryDetailResponse> inventoryDetailClient = new ApiClient<>(
                this,
                null,
                InventoryDetailResponse.class,
                ApiClient.EncryptMode.ENC);

        inventoryDetailClient.requestWithTokenCheck("/inven/coupon/detail",
                objRequest,
                new ApiClient.ResponseCallback<InventoryDetailResponse>() {
                    @Override
                    public void onError(int code, String message, InventoryDetailResponse result) {
                        if(isRefresh) {
                            swipeRefresh.setRefreshing(false);
                            overlayView.setVisibility(View.GONE);
                        } else {
                            CommonUtils.dismissDialog(loadingDialog);
                        }

                        // handleError receives true for a failed first load and false for a failed
                        // refresh.
                        if(isRefresh) {
                            handleError(code, message, false);
                        } else {
                            handleError(code, message, true);
                        }
                    }

                    @SuppressLint("SetTextI18n")
                    @Override
                    public void onSuccess(InventoryDetailResponse result) {
                        // A null item leaves the views showing their earlier values, but the
                        // indicator below is still dismissed.
                        couponInfo = result.item;
                        if(couponInfo != null) {

                            // 만료 일자가 지났으면 쿠폰 만료 설정
                            if( couponInfo.isExpired ) {
                                copyButton.setVisibility(View.GONE);
                                couponPinText.setVisibility(View.GONE);
                                couponPinExpiredText.setVisibility(View.VISIBLE);
                            } else {
                                couponPinExpiredText.setVisibility(View.GONE);
                                copyButton.setVisibility(View.VISIBLE);
                                couponPinText.setVisibility(View.VISIBLE);
                            }

                            gameText.setText(couponInfo.companyName);
                            titleText.setText(couponInfo.title);
                            couponPinText.setText(couponInfo.couponPinCode);
                            // The description is HTML. The movement method makes its links
                            // tappable inside the TextView.
                            descText.setText(Html.fromHtml(couponInfo.description));
                            descText.setLinksClickable(true);
                            descText.setMovementMethod(LinkMovementMethod.getInstance());
                            // The end date is formatted with a fixed pattern, and a fixed suffix
                            // is appended.
                            expireDateText.setText(CommonUtils.formatDate(couponInfo.endDate,"yyyy년 MM월 dd일") + " 까지");

                            // An empty URL shows the placeholder at once, and a failed download
                            // falls back to the same placeholder.
                            if(!TextUtils.isEmpty(couponInfo.detailImgURL)) {
                                ImageLoader.getInstance().displayImage(couponInfo.detailImgURL, couponImage, new ImageLoadingListener() {
                                    @Override
                                    public void onLoadingStarted(String imageUri, View view) {}

                                    @Override
                                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                        couponImage.setImageResource(R.drawable.detail_noimg);
                                    }

                                    @Override
                                    public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {}

                                    @Override
                                    public void onLoadingCancelled(String imageUri, View view) {}
                                });
                            } else {
                                couponImage.setImageResource(R.drawable.detail_noimg);
                            }
                        }

                        // The indicator is removed only after the views are bound, so the user
                        // does not see stale content without any progress shown.
                        if(isRefresh) {
                            swipeRefresh.setRefreshing(false);
                            overlayView.setVisibility(View.GONE);
                        } else {
                            CommonUtils.dismissDialog(loadingDialog);
                        }
                    }
                });
    }

    /**
     * delete button click listen and action (ask delete)
     */
    private void confirmDelete() {
        // Not cancelable, so only the two buttons can close the dialog.
        final CommonAlertDialog dialog = new CommonAlertDialog(this);
        dialog.setMessage(getResources().getString(R.string.inventory_del_confirm));
        dialog.setCancelable(false);
        dialog.setNegativeButton(R.string.cancel_btn, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                dialog.dismiss();
            }
        });

        dialog.setPositiveButton(getResources().getString(R.string.confirm_btn), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                // The confirmation closes first so that the loading dialog is the only dialog
                // visible during the request.
                dialog.dismiss();
                CommonUtils.showDialog(loadingDialog);

                JSONObject objRequest = new JSONObject();
                try {
                    objRequest.put(inventoryNoKey, inventoryNo);
                } catch(Exception e) {
                    e.printStackTrace();
                }

                // The detail response type is reused for deletion. Its body is never read.
                ApiClient<InventoryDetailResponse> inventoryDelClient = new ApiClient<>(
                        NCCInventoryDetailActivity.this,
                        null,
                        InventoryDetailResponse.class,
                        ApiClient.EncryptMode.ENC);

                inventoryDelClient.requestWithTokenCheck("/inven/coupon/remove",
                        objRequest,
                        new ApiClient.ResponseCallback<InventoryDetailResponse>() {
                            @Override
                            public void onError(int code, String message, InventoryDetailResponse result) {
                                CommonUtils.dismissDialog(loadingDialog);

                                // On failure the loading dialog is dismissed and the screen stays
                                // open, so the coupon can still be viewed.
                                handleError(code,message,false);
                            }

                            @Override
                            public void onSuccess(InventoryDetailResponse result) {
                                HashMap<String, String> extras = new HashMap<>() ;
                                // The map holds strings, so the number is sent as text, for
                                // example 42 becomes "42".
                                extras.put(inventoryNoKey, inventoryNo + "");
                                CommonUtils.broadcastActionWithExtras(NCCInventoryDetailActivity.this, "com.bririria.coupon.coupong.action.inventory_delete", extras) ;

                                NCCToast.createWithText(
                                        NCCInventoryDetailActivity.this,
                                        getResources().getString(R.string.inventory_del_succ),
                                        Toast.LENGTH_SHORT
                                ).show();

                                // The dialog is dismissed before finish so that it is not left
                                // attached to a finishing activity.
                                CommonUtils.dismissDialog(loadingDialog);

                                finish();
                                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                            }
                        }) ;
            }
        }) ;
        dialog.show() ;
    }

    /**
     * coupon pin copy to clipBoard
     *
     */
    private void copyCouponPin() {
        try {
            // couponInfo is null before the first successful load or when the server returned no
            // item, and then nothing is copied and no toast appears.
            if(couponInfo != null)
            {
                CommonUtils.copyToClipboard(this,couponInfo.couponPinCode);
                NCCToast.createWithText(
                        this,
                        getResources().getString(R.string.copy_clipboard),
                        Toast.LENGTH_SHORT
                ).show();
            }
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Back navigation uses the same exit animation as the back button and the other closing
        // paths.
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }
}
