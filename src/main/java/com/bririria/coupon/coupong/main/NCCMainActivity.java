/*
 * Hosts the main screen: a drawer menu and a content area that holds either the coupon list or the
 * inventory list. onCreate registers a broadcast receiver, binds the views and listeners, handles
 * any push-landing intent, then either loads the app-init data or sends the user to log in.
 * currentView is the shared tab state: menu clicks, the toggle button, loadAppInit and the saved
 * instance state all read it, and showCouponList and showInventoryList set it. Drawer menu choices
 * are posted to a weak-referenced handler so their work runs after a short delay. The receiver
 * reacts to app-wide finish and landing broadcasts.
 */
package com.bririria.coupon.coupong.main;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.iid.FirebaseInstanceId;
import com.bririria.coupon.coupong.BlankActivity;
import com.bririria.coupon.coupong.NCCActivity;
import com.bririria.coupon.coupong.NCCApplication;
import com.bririria.coupon.coupong.R;
import com.bririria.coupon.coupong.api.ApiClient;
import com.bririria.coupon.coupong.api.BasicResponse;
import com.bririria.coupon.coupong.coupon.NCCCouponDetailActivity;
import com.bririria.coupon.coupong.coupon.NCCCouponListFragment;
import com.bririria.coupon.coupong.cs.NCCCSListActivity;
import com.bririria.coupon.coupong.cs.NCCCSViewerActivity;
import com.bririria.coupon.coupong.custom.LoadingDialog;
import com.bririria.coupon.coupong.custom.NCCToast;
import com.bririria.coupon.coupong.inventory.NCCInventoryListFragment;
import com.bririria.coupon.coupong.join.NCCLogInActivity;
import com.bririria.coupon.coupong.notice.NCCNoticeDetailActivity;
import com.bririria.coupon.coupong.notice.NCCNoticeListActivity;
import com.bririria.coupon.coupong.setting.NCCSettingsActivity;
import com.bririria.coupon.coupong.util.CommonUtils;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 메인 액티비티.
 */
public class NCCMainActivity extends NCCActivity {

    /** 쿠폰 리스트 선택. */
    private final int tabCoupon = 0;
    /** 인벤토리 리스트 선택. */
    private final int tabInventory = 1;

    /**
     * Assigned in onCreate and used by showCouponList and showInventoryList to replace the content
     * fragment.
     */
    private FragmentManager fragmentManager;

    /** 로딩 다이얼로그. */
    private LoadingDialog loadingDialog;

    /** 서랍 레이아웃. */
    private DrawerLayout drawerLayout;
    /** 서랍 레이아웃이 열리도록 하는 인디케이터. */
    private View drawerIndicator;
    /** 유저 계정. */
    private TextView accountText;

    /** 메뉴 홈. */
    private View menuHome;
    /** 메뉴 인벤토리. */
    private View menuInventory;
    /** 메뉴 공지사항. */
    private View menuNotice;
    /** 메뉴 PC방 정보. */
    private View menuPc;
    /** 메뉴 고객 지원. */
    private View menuCs;
    /** 메뉴 설정. */
    private View menuSettings;

    /** 주요 토글버튼. */
    private ImageButton toggleButton;
    /** 메인 타이틀 이미지. */
    private ImageView mainTitleImage;
    /** 메인 타이틀 텍스트. */
    private TextView mainTitleText;

    /** 현재 화면. */
    private int currentView;

    /** 메인 리시버. */
    private MainReceiver mainReceiver;

    /** Activity 종료 방지 flag. */
    private boolean backPressedOnce = false;
    /** 핸들러. */
    private final Handler handler = new Handler();
    /** 메뉴 선택 후 처리 지연 시간(ms). */
    private final int menuDelayMillis = 300;
    private final int secondaryTab = 1;
    /** runnable for exit reset task. */
    private final Runnable exitResetTask = new Runnable() {
        @Override
        public void run() {
            // 뒤로가기 버튼을 이벤트 처리를 위한 flag 해제.
            backPressedOnce = false;
        }
    };
    /**
     * Menu clicks post delayed messages here; handleMessage turns each message back into a call on
     * this activity.
     */
    private MainHandler mainHandler = new MainHandler(this);
    /** 메인에서 보낸 종료 브로드캐스트임을 표시하는 Extra key. */
    private final String finishActionExtraKey = "sendActionFinishActivityFromMain";

    /** 메인 핸들러. 액티비티를 약한 참조로 가진다. */
    private static final class MainHandler extends Handler {
        /** Activity 약한 참조. */
        private final WeakReference<NCCMainActivity> activityRef;
        /** 메뉴 인벤토리 클릭 시. */
        public static final int CLICK_MENU_INVENTORY = 2;
        /** 메뉴 홈 클릭 시. */
        public static final int CLICK_MENU_HOME = 1;
        /** 그 외 클릭. */
        public static final int CLICK_OTHERS = 0;

        /**
         * MainHandler.
         *
         * @param activity Activity.
         */
        public MainHandler(NCCMainActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // The weak reference lets the activity be collected while messages are still queued.
            // If it already has been, the message is dropped without doing anything.
            NCCMainActivity activity = activityRef.get();
            switch (msg.what) {
                case CLICK_OTHERS:
                    if (activity != null) {
                        activity.drawerLayout.closeDrawer(Gravity.START);
                    }
                    break;
                case CLICK_MENU_HOME:
                    if (activity != null) {
                        activity.showCouponList();
                    }
                    break;
                case CLICK_MENU_INVENTORY:
                    if (activity != null) {
                        activity.showInventoryList();
                    }
                    break;
            }
        }
    }

    /**
     * 푸시 랜딩 인텐트를 처리한다.
     *
     * @param intent 인텐트.
     * @param isMainShown 메인 화면이 떠 있는 상태에서 호출되었는지 여부.
     */
    private void handleLandingIntent(Intent intent, boolean isMainShown) {
        // Only intents that carry the landing bundle do anything; a null intent or a missing
        // bundle returns without effect.
        Bundle pushBundle = null;
        if (intent != null) {
            pushBundle = intent.getBundleExtra("com.bririria.coupon.coupong.app_landing_bundle_key");
        }
        if (pushBundle != null) {
            // A missing pushType reads as 0, which matches no case, so nothing happens.
            final int pushType = pushBundle.getInt("pushType", 0);
            HashMap<String, String> extra = new HashMap<>();
            // The "Y" extra marks the finish broadcast as coming from this screen, so MainReceiver
            // finishes the other screens but keeps this one open.
            extra.put(finishActionExtraKey, "Y");

            switch (pushType) {
                case 2:
                    final int promotionNoForPush = pushBundle.getInt("promotionNoForPush");
                    Intent promotionIntent = new Intent(NCCMainActivity.this, NCCCouponDetailActivity.class);
                    promotionIntent.putExtra("extra_key_promotion_no", promotionNoForPush);
                    // CLEAR_TOP reuses an existing instance of the target screen in the task and
                    // drops the screens above it.
                    promotionIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(promotionIntent);
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    break;
                case 4:
                    final int csNoForPush = pushBundle.getInt("csNoForPush");
                    Intent csViewIntent = new Intent(NCCMainActivity.this, NCCCSViewerActivity.class);
                    csViewIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    csViewIntent.putExtra("extra_key_cs_id", csNoForPush);
                    csViewIntent.putExtra("extra_key_is_push_landing", true);
                    startActivity(csViewIntent);
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    break;
                case 3:
                    final int noticeNoForPush = pushBundle.getInt("noticeNoForPush");
                    Intent noticeDetailIntent = new Intent(NCCMainActivity.this, NCCNoticeDetailActivity.class);
                    noticeDetailIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    noticeDetailIntent.putExtra("extra_key_detail_id", noticeNoForPush);
                    startActivity(noticeDetailIntent);
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    break;
                case 1:
                    // Case 1 closes every other screen through the finish broadcast. The extra
                    // prevents this activity from finishing itself.
                    CommonUtils.broadcastActionWithExtras(NCCMainActivity.this,
                            "com.bririria.coupon.coupong.action.finish_activity", extra);
                    // Main 화면에서는 Tab 을 변경한다.
                    if (isMainShown) {
                        // When the main screen is already showing, it switches to the coupon tab
                        // and rebuilds the list with a fresh fragment.
                        setTitleMode(false);
                        showCouponList();
                    } else {
                        // 쿠폰 리스트 새로고침
                        NCCCouponListFragment fragment = (NCCCouponListFragment) getSupportFragmentManager().findFragmentByTag(NCCCouponListFragment.TAG);
                        if (fragment != null) {
                            fragment.reload();
                        }
                    }
                    break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        fragmentManager = getSupportFragmentManager();
        mainReceiver = new MainReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.bririria.coupon.coupong.action.finish_activity");
        intentFilter.addAction("com.bririria.coupon.coupong.action.APP_LANDING");
        // The permission argument means only senders that hold that permission can deliver these
        // two actions to the receiver.
        registerReceiver(mainReceiver, intentFilter, "com.bririria.coupon.coupong.permission.APP_BROADCAST", null);

        // 메인 실행.
        ((NCCApplication) getApplicationContext()).setAppReady(true);

        // saved state 가 있다면 데이터 복구
        if (savedInstanceState != null) {
            // The restored tab decides which list loadAppInit shows once it succeeds.
            if (savedInstanceState.containsKey("currentView")) {
                currentView = savedInstanceState.getInt("currentView");
            }
        }

        // bindViews must run before setClickListeners and handleLandingIntent, because both use
        // the view fields it fills.
        bindViews();

        setClickListeners();

        // 푸시에서 넘어온 경우 처리.
        handleLandingIntent(getIntent(), false);

        // 로그인한 사용자가 없으면 로그아웃 처리.
        if (FirebaseAuth.getInstance().getCurrentUser() != null) {
            loadAppInit();
            uploadAdvertisingId();
        } else {
            // The finish broadcast here carries no "Y" extra, so every open screen closes, and
            // finish() below ends this one directly.
            CommonUtils.clearUserData(this);

            // Clear activities
            CommonUtils.broadcastAction(this, "com.bririria.coupon.coupong.action.finish_activity");

            // 로그인 화면으로 이동
            Intent logInIntent = new Intent();
            logInIntent.setClass(this, NCCLogInActivity.class);
            logInIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(logInIntent);
            finish();
        }
    }

    private void bindViews() {
        loadingDialog = LoadingDialog.create(this, false);

        drawerLayout = findViewById(R.id.drawer_layout);
        drawerIndicator = findViewById(R.id.drawerIndicator);
        accountText = findViewById(R.id.account_text);

        menuHome = findViewById(R.id.menu_home);
        menuInventory = findViewById(R.id.menu_inventory);
        menuNotice = findViewById(R.id.menu_notice);
        menuPc = findViewById(R.id.menu_pc);
        menuCs = findViewById(R.id.menu_cs);
        menuSettings = findViewById(R.id.menu_settings);

        toggleButton = findViewById(R.id.toggle_btn);
        mainTitleImage = findViewById(R.id.img_main_title);
        mainTitleText = findViewById(R.id.txt_main_title);

        // The drawer shows the signed-in user's email; it stays unset when no user is signed in.
        FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        if (firebaseUser != null) {
            accountText.setText(firebaseUser.getEmail());
        }
    }

    private void setClickListeners() {
        // 드로어 인디케이터 클릭
        drawerIndicator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The drawer is opened only if it is closed, so repeated taps have no further
                // effect.
                if (!drawerLayout.isDrawerOpen(Gravity.START)) {
                    drawerLayout.openDrawer(Gravity.START);
                }
            }
        });

        // 메뉴 화면 이동.
        menuHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Choosing the tab already shown only closes the drawer; no fragment is rebuilt.
                if (currentView == tabCoupon) {
                    drawerLayout.closeDrawer(Gravity.START);
                } else {
                    // The title changes at once, but the fragment swap is posted 300 ms later, so
                    // it runs while the drawer closes.
                    mainHandler.sendEmptyMessageDelayed(MainHandler.CLICK_MENU_HOME, menuDelayMillis);
                    drawerLayout.closeDrawer(Gravity.START);
                    setTitleMode(false);
                }
            }
        });
        // 인벤토리 탭.
        menuInventory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentView == tabInventory) {
                    drawerLayout.closeDrawer(Gravity.START);
                } else {
                    mainHandler.sendEmptyMessageDelayed(MainHandler.CLICK_MENU_INVENTORY, menuDelayMillis);
                    drawerLayout.closeDrawer(Gravity.START);
                    setTitleMode(true);
                }
            }
        });
        // 공지사항 화면.
        menuNotice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // These menu items start a new screen at once and close the drawer 300 ms later
                // through CLICK_OTHERS.
                mainHandler.sendEmptyMessageDelayed(MainHandler.CLICK_OTHERS, menuDelayMillis);
                Intent noticeListIntent = new Intent(NCCMainActivity.this, NCCNoticeListActivity.class);
                noticeListIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(noticeListIntent);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        });
        // PC방 찾기.
        menuPc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mainHandler.sendEmptyMessageDelayed(MainHandler.CLICK_OTHERS, menuDelayMillis);
                // The URL is the one loadAppInit stored from the server. An empty value falls back
                // to the built-in address.
                String pcbangUrl = prefs.getNexonNetcafeUrl();
                if (TextUtils.isEmpty(pcbangUrl)) {
                    pcbangUrl = "http://pcbang.example/promotion/pcbangfind?serviceCode=-1";
                }
                // ACTION_VIEW hands the URL to whatever app on the device handles it, usually a
                // browser.
                Intent pcInfoIntent = new Intent(Intent.ACTION_VIEW);
                pcInfoIntent.setData(Uri.parse(pcbangUrl));
                startActivity(pcInfoIntent);
            }
        });
        // 고객지원(CS)
        menuCs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mainHandler.sendEmptyMessageDelayed(MainHandler.CLICK_OTHERS, menuDelayMillis);
                Intent csIntent = new Intent(NCCMainActivity.this, NCCCSListActivity.class);
                csIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(csIntent);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        });
        // 설정.
        menuSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mainHandler.sendEmptyMessageDelayed(MainHandler.CLICK_OTHERS, menuDelayMillis);
                Intent settingIntent = new Intent(NCCMainActivity.this, NCCSettingsActivity.class);
                settingIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(settingIntent);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        });
        // 메인 토글 버튼 클릭.
        toggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toggle flips tabs at once, with no handler delay, because the drawer is not
                // involved.
                if (currentView == tabCoupon) {
                    setTitleMode(true);
                    showInventoryList();
                } else {
                    setTitleMode(false);
                    showCouponList();
                }
            }
        });
    }

    /**
     * 타이틀이 인벤토리인지 여부를 설정합니다.
     *
     * @param isInventory 인벤토리 여부.
     */
    public void setTitleMode(boolean isInventory) {
        // The inventory tab shows a text title; the coupon tab shows the title image. Exactly one
        // of the two is visible.
        if (isInventory) {
            mainTitleImage.setVisibility(View.GONE);
            mainTitleText.setVisibility(View.VISIBLE);
        } else {
            mainTitleText.setVisibility(View.GONE);
            mainTitleImage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 앱 초기 설정을 가져온다.
     */
    private void loadAppInit() {
        // Every path out of the request dismisses this dialog: on error, on a null result and on
        // success.
        CommonUtils.showDialog(loadingDialog);

        ApiClient<AppInitResponse> appInitRequest = new ApiClient<>(this, null,
                AppInitResponse.class, ApiClient.EncryptMode.ENC);
        appInitRequest.requestWithTokenCheck("/app/init", null, new ApiClient.ResponseCallback<AppInitResponse>() {
            @Override
            public void onError(int errorCode, String errorMessage, AppInitResponse resultData) {
                CommonUtils.dismissDialog(loadingDialog);
                // The final true argument is passed through to the shared error handler in
                // NCCActivity.
                handleError(errorCode, errorMessage, true);
            }

            @Override
            public void onSuccess(AppInitResponse res) {
                // A null result dismisses the dialog without attaching any list fragment, so the
                // content area stays empty.
                if (res == null) {
                    CommonUtils.dismissDialog(loadingDialog);
                    return;
                }

                // The content fragment is attached only here, after a successful init, using the
                // tab saved in currentView.
                if (currentView == tabCoupon) {
                    showCouponList();
                } else {
                    showInventoryList();
                }
                CommonUtils.dismissDialog(loadingDialog);

                // 스플래쉬 배경/로고
                saveSplashAssets(res.splashBackground, res.splashLogo);

                // 푸시 동의여부.
                prefs.setPushAgree(res.pushAgree);
                // 야간 푸시 받을지 여부.
                prefs.setNightPushAgree(res.nightPushAgree);
                // PC방 정보 URL...
                prefs.setNexonNetcafeUrl(res.netcafeUrl);

                // FCM 토큰
                uploadPushToken(FirebaseInstanceId.getInstance().getToken());
                // 배너 불러오기
                showBannerIfNeeded(res);

            }
        });
    }

    /**
     * 단말의 Advertising id 를 서버에 전송한다.
     */
    private void uploadAdvertisingId() {
        // getAdvertisingIdInfo blocks and must not be called on the main thread, so the lookup
        // runs on a new thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                AdvertisingIdClient.Info adInfo = null;
                try {
                    adInfo = AdvertisingIdClient.getAdvertisingIdInfo(NCCMainActivity.this);
                } catch (GooglePlayServicesNotAvailableException e) {
                    e.printStackTrace();
                } catch (GooglePlayServicesRepairableException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }

                // If any of the caught failures occurred, adInfo stays null and nothing is sent.
                if (adInfo != null) {
                    final String adId = adInfo.getId();
                    // 광고아이디가 변경된 경우에만 요청한다.
                    if (!adId.equals(prefs.getGoogleAdid())) {
                        JSONObject body = new JSONObject();
                        try {
                            body.put("adid", adId);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        ApiClient<BasicResponse> uploadAdIdApiClient =
                                new ApiClient<>(NCCMainActivity.this, null, BasicResponse.class, ApiClient.EncryptMode.ENC);
                        uploadAdIdApiClient.requestWithTokenCheck("/user/adid", body, new ApiClient.ResponseCallback<BasicResponse>() {
                            @Override
                            public void onSuccess(BasicResponse resultData) {
                                prefs.setGoogleAdid(adId);
                            }

                            @Override
                            public void onError(int errorCode, String errorMessage, BasicResponse resultData) {
                                // NOP
                            }
                        });
                    }
                }
            }
        }).start();
    }

    /**
     * 단말의 푸시토큰 정보를 서버에 전송한다.
     *
     * @param pushToken 푸시 토큰.
     */
    private void uploadPushToken(String pushToken) {
        // A null or empty token is skipped. Otherwise the token is sent on every successful init,
        // because the result is not recorded.
        if (!TextUtils.isEmpty(pushToken)) {
            // Upload push token.
            JSONObject body = new JSONObject();
            try {
                body.put("pushToken", pushToken);
            } catch (Exception e) {
                e.printStackTrace();
            }
            ApiClient<BasicResponse> uploadTokenApiClient =
                    new ApiClient<>(NCCMainActivity.this, null, BasicResponse.class, ApiClient.EncryptMode.ENC);
            uploadTokenApiClient.requestWithTokenCheck("/user/pushtoken", body, new ApiClient.ResponseCallback<BasicResponse>() {
                @Override
                public void onSuccess(BasicResponse resultData) {
                    // 성공/실패 여부는 상관하지 않는다.
                }

                @Override
                public void onError(int errorCode, String errorMessage, BasicResponse resultData) {
                    // 성공/실패 여부는 상관하지 않는다.
                }
            });
        }
    }

    private void showBannerIfNeeded(final AppInitResponse res) {
        // Date 로 변환
        long from = CommonUtils.toUtcMillis(res.bannerFrom * 1000);
        long to = CommonUtils.toUtcMillis(res.bannerTo * 1000);
        long now = System.currentTimeMillis();

        // 유효한 배너가 아닌 경우 return
        if (res.bannerId <= 0 || TextUtils.isEmpty(res.banner) || now < from || now > to) {
            return;
        }

        // 해당 배너 show 한적 있나?
        boolean isShown = false;
        // The stored value ends with an 8-character yyyyMMdd stamp, and one separator character
        // comes before it. For a 12-character value, the last 8 characters are the stamp and the
        // first 3 are parsed as the banner id.
        String pref = prefs.getBannerStopToday();
        if (pref.length() > 9) {
            String showSlug = pref.substring(pref.length() - 8, pref.length());
            String bannerId = pref.substring(0, pref.length() - 9);

            // The stamp is formatted in the device's default time zone, so "today" follows local
            // midnight.
            final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd");
            final String strNow = simpleDateFormat.format(new Date(now));

            // The banner is suppressed only when the stored id matches this banner and the stored
            // day is today. A different banner, or a later day, shows it again.
            isShown = res.bannerId == Integer.parseInt(bannerId) && strNow.equalsIgnoreCase(showSlug);
        }

        // 배너 이미지를 불러온 뒤 다이얼로그를 보여준다.
        if (!isShown) {
            // The dialog opens only after the image has loaded; a failed or cancelled load shows
            // nothing.
            ImageLoader.getInstance().loadImage(res.banner, new ImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    // 이미지 로드 성공 시 보여줌
                    try {
                        // Any exception from building or showing the dialog is printed and
                        // swallowed, so the banner is simply not shown.
                        new CouponBannerDialog(NCCMainActivity.this, res).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onLoadingStarted(String imageUri, View view) {
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                }
            });
        }
    }

    /**
     * 인벤토리를 보여준다.
     */
    private void showInventoryList() {
        try {
            // The toggle background switches to the coupon-list image, because the next tap leads
            // back there.
            toggleButton.setBackgroundResource(R.drawable.main_toggle_coupon_list_selector);
            // currentView is set before the transaction, so a later save or menu check sees the
            // new tab even if the commit fails.
            currentView = tabInventory;
            NCCInventoryListFragment inventoryListFragment = NCCInventoryListFragment.newInstance();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.mainContentLayout, inventoryListFragment,
                    NCCInventoryListFragment.TAG);
            // commitAllowingStateLoss lets the swap run after the state has been saved, at the
            // cost of the change being lost if the activity is restored. Each call also replaces
            // the old list with a new instance.
            fragmentTransaction.commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 쿠폰 리스트를 보여준다.
     */
    public void showCouponList() {
        try {
            // This mirrors showInventoryList with the roles reversed: the toggle shows the
            // inventory image and currentView becomes tabCoupon.
            toggleButton.setBackgroundResource(R.drawable.main_toggle_inventory_list_selector);
            currentView = tabCoupon;
            NCCCouponListFragment couponListFragment = NCCCouponListFragment.newInstance();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.mainContentLayout, couponListFragment,
                    NCCCouponListFragment.TAG);
            fragmentTransaction.commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 스플래쉬 배경, 로고 URL 을 저장한다.
     *
     * @param background 배경 URL.
     * @param logo 로고 URL.
     */
    private void saveSplashAssets(String background, String logo) {
        // A non-empty URL is stored, and its image is loaded into the image cache with no
        // listener. A null or empty URL stores an empty string.
        if (background != null && background.length() > 0) {
            prefs.setIntroBgUrl(background);
            // 이미지를 다운로드하여 캐시에 보관한다.
            ImageLoader.getInstance().loadImage(background, null);
        } else {
            prefs.setIntroBgUrl("");
        }
        if (logo != null && logo.length() > 0) {
            prefs.setIntroLogoUrl(logo);
            // 이미지를 다운로드하여 캐시에 보관한다.
            ImageLoader.getInstance().loadImage(logo, null);
        } else {
            prefs.setIntroLogoUrl("");
        }
    }

    @Override
    protected void onDestroy() {
        // mainReceiver is null only if onCreate did not reach the registration, so the unregister
        // call matches the registerReceiver in onCreate.
        if (mainReceiver != null) {
            unregisterReceiver(mainReceiver);
        }
        // 메인 실행 종료 처리.
        ((NCCApplication) getApplicationContext()).setAppReady(false);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer, and only then counts toward exiting.
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        } else {
            // The first press shows a toast and arms the flag for 3000 ms. A second press inside
            // that time exits; after that, exitResetTask clears the flag.
            if (!backPressedOnce) {
                backPressedOnce = true;
                handler.postDelayed(exitResetTask, 3000);
                NCCToast.createWithResId(this, R.string.application_finish_toast_message, Toast.LENGTH_SHORT).show();
            } else {
                backPressedOnce = false;
                // The pending reset is removed so it cannot clear the flag after the activity has
                // gone.
                handler.removeCallbacks(exitResetTask);
                super.onBackPressed();
            }
        }
    }

    protected class MainReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // Intents without an action are ignored.
            if (action == null) return;
            switch (action) {
                case "com.bririria.coupon.coupong.action.finish_activity":
                    // 종료 액션에서, 종료 소환 주체가 MainActivity 인 경우, flag 를 체크하여 처리한다.
                    if (intent.hasExtra(finishActionExtraKey)) {
                        if (!intent.getStringExtra(finishActionExtraKey).equals("Y")) {
                            finish();
                        }
                    } else {
                        finish();
                    }
                    break;
                case "com.bririria.coupon.coupong.action.APP_LANDING":
                    // The received intent is retargeted at BlankActivity and launched through a
                    // PendingIntent built from it.
                    intent.setClass(NCCMainActivity.this, BlankActivity.class);
                    PendingIntent pendingIntent = PendingIntent.getActivity(
                            NCCMainActivity.this, 0, intent,
                            PendingIntent.FLAG_CANCEL_CURRENT);

                    // On KITKAT and later the first PendingIntent is cancelled and built again
                    // with the same arguments, so send uses a fresh token.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        pendingIntent.cancel();
                        pendingIntent = PendingIntent.getActivity(
                                NCCMainActivity.this, 0, intent,
                                PendingIntent.FLAG_CANCEL_CURRENT);
                    }

                    try {
                        // If sending fails, the failure is printed, and the landing is still
                        // handled below.
                        pendingIntent.send();
                    } catch (PendingIntent.CanceledException e) {
                        e.printStackTrace();
                    }

                    // App Landing 처리.
                    handleLandingIntent(intent, true);
                    break;
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The tab is written before super so onCreate can restore it from the same key.
        outState.putInt("currentView", currentView);
        super.onSaveInstanceState(outState);
    }
}
