/*
 * Shows promotions in a RecyclerView, loaded from "/promotion/list" in pages of 20, with the last
 * received promotion number as a cursor for the next page. The first load runs from onViewCreated;
 * pull-to-refresh, the error reload button and reload() restart from cursor 0, while stopping a
 * scroll at the bottom fetches the next page. A request counter makes callbacks of superseded
 * loads return without touching anything. Row taps open NCCCouponDetailActivity with request code
 * 2000, and both direct downloads and the detail screen's result codes patch single rows of
 * coupons, the list the adapter shares.
 */
package com.bririria.coupon.coupong.coupon;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.bririria.coupon.coupong.R;
import com.bririria.coupon.coupong.api.ApiClient;
import com.bririria.coupon.coupong.custom.LoadingDialog;
import com.bririria.coupon.coupong.custom.NCCToast;
import com.bririria.coupon.coupong.main.NCCMainActivity;
import com.bririria.coupon.coupong.util.CommonUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class NCCCouponListFragment extends Fragment {

    public static final String TAG = NCCCouponListFragment.class.getSimpleName();

    /* RecyclerView - 1. 기프티콘 리스트 */
    private RecyclerView couponList;

    /* SwipeRefresh Layout - 1. 기프티콘 리스트 */
    private SwipeRefreshLayout refreshLayout;
    /**
     * Shown while a pull-to-refresh runs and hidden by the current load's callback, success or
     * error.
     */
    private View refreshOverlay;

    /* View - 1. 기프티콘 리스트 */
    private View emptyView;
    private View errorRefreshView;
    private View errorLayout;

    /* Data Bind - 1. 기프티콘 리스트 */
    private Activity activity;
    /**
     * Built over the same coupons list, so every change to coupons must be followed by a notify
     * call on it.
     */
    private CouponListAdapter adapter;
    /**
     * Created once in onCreate and only mutated in place (clear, addAll, remove), never
     * reassigned, because the adapter holds this exact object.
     */
    private ArrayList<Coupon> coupons;
    /**
     * Most recent successful page; its isHasNext decides whether reaching the bottom asks for
     * another page.
     */
    private CouponPage lastPage;
    private LoadingDialog loadingDialog;

    private int pageIndex = 0; // 마지막으로 받은 쿠폰의 promotionNo (다음 페이지 요청 기준)
    /**
     * Cleared only by the scroll listener after the end-of-list toast, so that toast shows once;
     * loadList sets it back to true whenever the cursor is 0.
     */
    private boolean hasMore = true;
    private int lastLoad = 0; // 마지막 요청 번호. 그 전에 보낸 요청의 응답은 버린다.

    public static NCCCouponListFragment newInstance() {
        return new NCCCouponListFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs before onViewCreated, so coupons and the dialog exist when bindViews
        // builds the adapter and loadList first shows the dialog.
        activity = getActivity();
        loadingDialog = LoadingDialog.create(activity, false);
        coupons = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_coupon_list_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        bindViews(view);
        setListeners();
        // First load of a newly created view, with the blocking dialog, starting from cursor 0.
        loadList(true);
    }

    /**
     * id값으로 View를 binding한다.
     *
     * @param mainView View를 반환받을 메인 View
     */
    private void bindViews(final View mainView) {
        if (mainView == null) {
            return;
        }

        couponList = mainView.findViewById(R.id.couponList);
        // The two listeners are final fields set when the fragment is constructed, so they are
        // non-null here.
        adapter = new CouponListAdapter(coupons, detailClickListener, downloadClickListener);
        couponList.setAdapter(adapter);

        refreshLayout = mainView.findViewById(R.id.srlRefresh);
        refreshLayout.setColorSchemeResources(R.color.default_loading);

        refreshOverlay = mainView.findViewById(R.id.swipeRefreshOverlay);
        emptyView = mainView.findViewById(R.id.tvEmpty);
        errorRefreshView = mainView.findViewById(R.id.tvErrorRefresh);
        errorLayout = mainView.findViewById(R.id.llErrorLayout);
    }

    /**
     * 기프티콘 목록에서의 listener 등록
     */
    private void setListeners() {
        /* 기프티콘 리스트 - 1. 기프티콘 리스트 Pull to Refresh */
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting the cursor to 0 makes loadList re-arm hasMore and lets the success
                // callback clear old rows; no dialog is used because the spinner and overlay
                // already show progress.
                refreshOverlay.setVisibility(View.VISIBLE);
                pageIndex = 0;
                loadList(false);
            }
        });

        /* 기프티콘 리스트 - 1. 기프티콘 목록 스크롤 */
        couponList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // lastPage가 null이면 이 목록은 최초 로딩이 끝나지 않았음을 의미한다.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (lastPage == null || !hasMore) {
                        return;
                    }

                    // The cast requires the RecyclerView's layout manager to be a
                    // LinearLayoutManager.
                    int lastVisibleItemPosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();

                    // The bottom counts as reached when the last visible position is at or beyond
                    // size - 1; with 20 coupons that is position 19 or higher.
                    if (lastVisibleItemPosition >= coupons.size() - 1) {
                        if(!lastPage.isHasNext()) {
                            // The end toast only appears when the list can scroll in some
                            // direction; a list shorter than the screen reaches its end silently
                            // and keeps hasMore true.
                            if(couponList.canScrollVertically(1) || couponList.canScrollVertically(-1)) {
                                hasMore = false;
                                NCCToast.createWithResId(getContext(), R.string.coupon_list_last_coupon_msg, Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            // onSuccess sets the adapter flag again from isHasNext, and onError
                            // always turns it off.
                            adapter.setHasMore(true);
                            adapter.notifyDataSetChanged();
                            // If a second idle event arrives before this page returns, a second
                            // request with the same cursor goes out and lastLoad makes the first
                            // response return unused, so the page is appended once.
                            loadList(false);
                        }
                    }
                }
            }
        });

        /* 기프티콘 리스트 - 1. 에러 레이아웃 리로드 버튼 */
        errorRefreshView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Restarts from cursor 0 with the blocking dialog after hiding the error layout.
                pageIndex = 0;
                errorLayout.setVisibility(View.GONE);
                loadList(true);
            }
        });
    }

    /**
     * 받을 수 있는 기프티콘 목록을 조회한다.
     * 무한 스크롤 방식으로 다음 페이지를 이어서 load한다.
     *
     * @param isShowDialog Dialog를 사용할 것인지에 대한 boolean 값
     */
    private void loadList(final boolean isShowDialog) {
        // pageIdx carries the cursor, which is a promotion number after the first page, not a page
        // count.
        JSONObject json = new JSONObject();
        try {
            json.put("pageSize", 20);
            json.put("pageIdx", pageIndex);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Cursor 0 means a fresh list, so the end-of-list flag is re-armed before the request
        // rather than in the callback.
        if(pageIndex == 0) {
            hasMore = true;
        }

        if (isShowDialog) {
            CommonUtils.showDialog(loadingDialog);
        }

        // Each call takes a new number that its callbacks compare with lastLoad. For example, a
        // page request gets 4 and a pull-to-refresh then gets 5; when the response for 4 arrives
        // it returns at once, so its rows are not appended to the refreshed list.
        final int load = ++lastLoad;
        new ApiClient<>(getContext(), null, CouponPage.class, ApiClient.EncryptMode.ENC)
                .requestWithTokenCheck("/promotion/list", json, new ApiClient.ResponseCallback<CouponPage>() {
                    @Override
                    public void onError(int errorCode, String errorMessage, CouponPage data) {
                        if (load != lastLoad) {
                            return;
                        }
                        if (isShowDialog) {
                            CommonUtils.dismissDialog(loadingDialog);
                        }

                        // With nothing loaded, the full error layout replaces the list; with rows
                        // already shown, the list stays and the error goes to the host, which the
                        // cast requires to be NCCMainActivity.
                        adapter.setHasMore(false);
                        adapter.notifyDataSetChanged();
                        emptyView.setVisibility(View.GONE);

                        if(coupons.isEmpty()){
                            errorLayout.setVisibility(View.VISIBLE);
                            couponList.setVisibility(View.GONE);
                        } else {
                            ((NCCMainActivity)activity).handleError(errorCode, errorMessage, false);
                            couponList.setVisibility(View.VISIBLE);
                        }

                        refreshLayout.setRefreshing(false);
                        refreshOverlay.setVisibility(View.GONE);
                    }

                    @Override
                    public void onSuccess(CouponPage data) {
                        if (load != lastLoad) {
                            return;
                        }
                        lastPage = data;

                        // Old rows are dropped only when the first page's response arrives, so
                        // they stay on screen during a refresh.
                        if (pageIndex == 0) {
                            coupons.clear();
                        }

                        if (data.getCoupons() != null && !data.getCoupons().isEmpty()) {
                            coupons.addAll(data.getCoupons());
                        }

                        adapter.setHasMore(data.isHasNext());

                        adapter.notifyDataSetChanged();

                        if (isShowDialog) {
                            CommonUtils.dismissDialog(loadingDialog);
                        }

                        if (data.getCoupons() != null && !data.getCoupons().isEmpty()) {
                            // The next cursor is the promotionNo of the page's last coupon, e.g. a
                            // page ending with promotion 1587 makes the next request send pageIdx
                            // 1587; an empty or null page leaves the cursor unchanged.
                            pageIndex = data.getCoupons().get(data.getCoupons().size() - 1).getPromotionNo();
                        }

                        // Exactly one of the empty text and the list is visible, decided by the
                        // merged list, not by this page alone.
                        emptyView.setVisibility(coupons.isEmpty() ? View.VISIBLE : View.GONE);
                        couponList.setVisibility(coupons.isEmpty() ? View.GONE : View.VISIBLE);
                        errorLayout.setVisibility(View.GONE);

                        refreshLayout.setRefreshing(false);
                        refreshOverlay.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * 원하는 기프티콘을 클릭 후 다운로드를 수행한다.
     *
     * @param promotionNo Promotion Number
     */
    private void downloadCoupon(final int promotionNo) {
        JSONObject json = new JSONObject();
        try {
            json.put("promotionNo", promotionNo);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The loading dialog is given to ApiClient here, and this method does not show or dismiss
        // it itself.
        new ApiClient<>(getContext(), loadingDialog, CouponRemain.class, ApiClient.EncryptMode.ENC)
                .requestWithTokenCheck("/promotion/download", json, new ApiClient.ResponseCallback<CouponRemain>() {
                    @Override
                    public void onError(int errorCode, String errorMessage, CouponRemain data) {
                        // 3004 skips the host's error handling and instead shows the server
                        // message as a toast below.
                        if (errorCode != 3004) {
                            ((NCCMainActivity)activity).handleError(errorCode, errorMessage, false);
                        }

                        // Each code sets a row status and enabled flag while keeping its remaining
                        // count, and 3006 drops the row; onActivityResult applies the same mapping
                        // for 3003, 3006 and 3007 when the detail screen returns those codes.
                        if(errorCode == 3003) {
                            updateItemStatus(promotionNo, "PIS300", true);
                        } else if(errorCode == 3004) {
                            updateItemStatus(promotionNo, Coupon.STATUS_ING, false);
                            NCCToast.createWithText(getContext(), errorMessage, Toast.LENGTH_SHORT).show();
                        } else if(errorCode == 3007) {
                            updateItemStatus(promotionNo, Coupon.STATUS_BEFORE, true);
                        } else if(errorCode == 3006) {
                            removeCoupon(promotionNo);
                        }
                    }

                    @Override
                    public void onSuccess(CouponRemain data) {
                        NCCToast.createWithResId(getContext(), R.string.coupon_down_complete_msg, Toast.LENGTH_SHORT).show();

                        // Only the first row with this promotion number is updated and redrawn; if
                        // the row is no longer listed nothing changes besides the toast.
                        for(Coupon c : coupons) {
                            if(c.getPromotionNo() == promotionNo) {
                                c.updateRemainCount(data.getRemainCount(), data.isDownload());
                                adapter.notifyItemChanged(coupons.indexOf(c));
                                break;
                            }
                        }
                    }
                });
    }

    /**
     * 해당 promotionNo의 기프티콘 상태를 갱신한다.
     */
    private void updateItemStatus(int promotionNo, String status, boolean isEnable) {
        // Passes the row's current remaining count back, so only status and enabled change; an
        // unknown promotion number changes nothing.
        for(Coupon c : coupons) {
            if(c.getPromotionNo() == promotionNo) {
                c.updateStatus(status, c.getRemainCount(), isEnable);
                adapter.notifyItemChanged(coupons.indexOf(c));
                break;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 2000 is the request code detailClickListener starts the detail screen with.
        if(requestCode == 2000) {
            if(resultCode == Activity.RESULT_OK) {
                if(data != null) {
                    int promotionNo = data.getIntExtra("extra_key_promotion_no", -1);
                    CouponRemain remainData = (CouponRemain)data.getSerializableExtra("extra_key_download_data");

                    // Both extras are needed; without either the result is ignored.
                    if(promotionNo != -1 && remainData != null) {
                        for(Coupon coupon : coupons) {
                            if(coupon.getPromotionNo() == promotionNo) {
                                coupon.updateRemainCount(remainData.getRemainCount(), remainData.isDownload());
                                adapter.notifyItemChanged(coupons.indexOf(coupon));
                                break;
                            }
                        }
                    }
                }
            } else if(resultCode == 3006) {
                // removeCoupon returns on -1, so a result without the promotion extra changes
                // nothing.
                removeCoupon(data.getIntExtra("extra_key_promotion_no", -1));
            } else if(resultCode == 3003) {
                int promotionNo = data.getIntExtra("extra_key_promotion_no", -1);

                if(promotionNo != -1) {
                    updateItemStatus(promotionNo, "PIS300", true);
                }
            } else if(resultCode == 3007) {
                int promotionNo = data.getIntExtra("extra_key_promotion_no", -1);

                if(promotionNo != -1) {
                    updateItemStatus(promotionNo, Coupon.STATUS_BEFORE, true);
                }
            }
        }
    }

    /**
     * Deletes the first row with this promotion number and redraws the whole list.
     */
    private void removeCoupon(int promotionNo) {
        if(promotionNo == -1) {
            return;
        }

        for(Coupon coupon : coupons) {
            if(coupon.getPromotionNo() == promotionNo) {
                // The break right after remove ends the for-each before its iterator advances
                // again, which would otherwise throw on the modified list.
                coupons.remove(coupon);
                adapter.notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * Restarts from the first page with the blocking dialog.
     */
    public void reload() {
        pageIndex = 0;
        loadList(true);
    }

    /**
     * The button's tag must hold the Coupon itself; only coupons in STATUS_ING are downloaded, any
     * other status is shown as a toast of its status text.
     */
    private final View.OnClickListener downloadClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Coupon data = (Coupon) v.getTag();
            if (Coupon.STATUS_ING.equals(data.getStatus())) {
                downloadCoupon(data.getPromotionNo());
            } else {
                NCCToast.createWithText(getContext(), data.getStatus(), Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * This listener expects an Integer promotion number as the tag, not a Coupon like
     * downloadClickListener, and starts with request code 2000 so onActivityResult can match the
     * result.
     */
    private final View.OnClickListener detailClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int promotionNo = (Integer) v.getTag();

            Intent intent = new Intent(getContext(), NCCCouponDetailActivity.class);
            intent.putExtra("extra_key_promotion_no", promotionNo);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivityForResult(intent, 2000);
            activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        }
    };
}
