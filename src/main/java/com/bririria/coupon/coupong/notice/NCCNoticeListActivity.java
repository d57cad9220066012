/*
 * Lists notices in pages of 20, with pull-to-refresh and loading of further pages when the user
 * scrolls to the end. The notices list is shared with the adapter, so each response is added to it
 * in place and the adapter is notified. pageIndex and hasMore carry paging state between requests:
 * a pageIndex of 0 makes the next response replace the list, and after each non-empty response it
 * holds the number of the last notice received. Tapping a row opens the detail screen with that
 * row's id.
 */
package com.bririria.coupon.coupong.notice;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.bririria.coupon.coupong.NCCActivity;
import com.bririria.coupon.coupong.R;
import com.bririria.coupon.coupong.custom.LoadingDialog;
import com.bririria.coupon.coupong.api.ApiClient;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class NCCNoticeListActivity extends NCCActivity {

    private ApiClient<NoticeListResponse> apiClient;
    private SwipeRefreshLayout refreshLayout;
    private View overlayView;
    private ListView listView;
    private View emptyView;
    private NoticeAdapter adapter;
    private ArrayList<NoticeItem> notices;

    /**
     * 0 requests the first page and tells onSuccess to clear the list; after a response it holds a
     * notice number rather than a page count.
     */
    private int pageIndex = 0;
    /**
     * Set from each response; while false, scrolling to the end requests nothing.
     */
    private boolean hasMore = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ncc_activity_notice_list);

        LoadingDialog loadingDialog = LoadingDialog.create(this, false);
        apiClient = new ApiClient<>(this, loadingDialog, NoticeListResponse.class, ApiClient.EncryptMode.ENC);

        notices = new ArrayList<>();

        bindViews();
        setListeners();
        loadNotices(false);
    }

    private void bindViews() {
        refreshLayout = findViewById(R.id.srlRefresh);
        overlayView = findViewById(R.id.swipeRefreshOverlay);
        refreshLayout.setColorSchemeResources(R.color.default_loading);

        // Notice List
        listView = findViewById(R.id.lvNoticeList);
        // The adapter wraps the same list instance that onSuccess changes, so notifyDataSetChanged
        // is enough to update the rows.
        adapter = new NoticeAdapter(notices);
        listView.setAdapter(adapter);

        emptyView = findViewById(R.id.tvEmpty);
    }

    private void setListeners() {
        findViewById(R.id.ivBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            }
        });

        refreshLayout.setOnRefreshListener(refreshListener);
        listView.setOnItemClickListener(itemClickListener);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Loading happens only once scrolling stops with the last row in view.
                if (scrollState == SCROLL_STATE_IDLE) {
                    // Example: with 20 notices loaded, the last row is position 19, so stopping
                    // with row 19 visible requests the next page.
                    if (view.getLastVisiblePosition() == notices.size() - 1 && hasMore) {
                        loadNotices(true);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // The overlay is shown during the refresh and hidden again in both callbacks.
            overlayView.setVisibility(View.VISIBLE);
            // Resetting to 0 makes the response replace the list instead of appending to it.
            pageIndex = 0;
            loadNotices(true);
        }
    };

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(final AdapterView<?> view, final View clickedView,
                                final int position, final long id) {
            // A row whose id is INVALID_ROW_ID opens nothing.
            if (id == AdapterView.INVALID_ROW_ID) {
                return;
            }

            Intent intent = new Intent(NCCNoticeListActivity.this, NCCNoticeDetailActivity.class);
            // The row id, narrowed to int, is sent as the notice number that the detail screen
            // reads under this key.
            intent.putExtra("extra_key_detail_id", (int) id);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        }
    };

    private void loadNotices(final boolean loadMore) {

        JSONObject requestData = new JSONObject();
        try {
            // The page size is fixed at 20; pageIdx carries 0 or the last notice number seen.
            requestData.put("pageSize", 20);
            requestData.put("pageIdx", pageIndex);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        apiClient.requestWithTokenCheck("/cms/noticeList", requestData, new ApiClient.ResponseCallback<NoticeListResponse>() {

            @Override
            public void onError(int resultCode, String message, NoticeListResponse response) {
                // A first load (loadMore false) passes true to handleError; refresh and scroll
                // loads pass false.
                NCCNoticeListActivity.this.handleError(resultCode, message, !loadMore);
                // The refresh spinner and overlay are cleared on both outcomes, so neither stays
                // up after a failed request.
                refreshLayout.setRefreshing(false);
                overlayView.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(NoticeListResponse response) {

                // A pageIndex of 0 marks a first or refreshed page, whose rows replace the current
                // ones.
                if (pageIndex == 0) {
                    notices.clear();
                }
                notices.addAll(response.getNotices());
                adapter.notifyDataSetChanged();
                refreshLayout.setRefreshing(false);
                overlayView.setVisibility(View.GONE);
                // The next page starts after the number of the last notice received
                if (response.getNotices() != null && !response.getNotices().isEmpty()) {
                    pageIndex = response.getNotices().get(response.getNotices().size() - 1).getNoticeNo();
                }

                hasMore = response.hasNext();
                // The empty message shows only when the list holds no notices after the merge,
                // such as a first page with none.
                emptyView.setVisibility(notices.isEmpty() ? View.VISIBLE : View.GONE);
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }
}
