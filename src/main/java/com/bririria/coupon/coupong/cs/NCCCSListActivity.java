/*
 * Shows the user's support inquiries in a paged ListView with pull-to-refresh, a write button and
 * a detail screen for each item. loadList sends a page size and a cursor to /cs/list. onSuccess
 * merges the result into the shared items list, moves the cursor to the last item's csNo and
 * records whether more exist, which the scroll listener checks before loading more. The first
 * load, a refresh and a successful write all start from cursor 0, which clears the list. A
 * broadcast from the viewer marks a single item answered without a reload.
 */
package com.bririria.coupon.coupong.cs;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.bririria.coupon.coupong.NCCActivity;
import com.bririria.coupon.coupong.R;
import com.bririria.coupon.coupong.api.ApiClient;
import com.bririria.coupon.coupong.custom.LoadingDialog;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class NCCCSListActivity extends NCCActivity {

    /**
     * Built once in onCreate with the loading dialog, so every page request goes through the same
     * client.
     */
    private ApiClient<CsListResponse> requester;

    private ListView listView;
    private SwipeRefreshLayout refreshLayout;
    private CsListAdapter adapter;
    private LoadingDialog loadingDialog;
    private View emptyView;
    private View loadingOverlay;

    private ArrayList<CsItem> items;
    /**
     * Holds 0 for the first page and otherwise the csNo of the last item received, which is sent
     * as pageIdx on the next request.
     */
    private int pageIndex = 0;
    private boolean hasMore = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ncc_activity_cs_list);
        items = new ArrayList<>();
        initViews();
        bindListeners();
        requester = new ApiClient<>(this, loadingDialog, CsListResponse.class, ApiClient.EncryptMode.ENC);
        loadList(true);
        // Paired with unregisterReceiver in onDestroy, which removes the same receiver field.
        registerReceiver(refreshReceiver, new IntentFilter("com.bririria.coupon.coupong.ACTION_ITEM_REFRESH"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(refreshReceiver);
    }

    private void initViews() {
        loadingDialog = LoadingDialog.create(this, false);
        refreshLayout = findViewById(R.id.srlRefresh);
        refreshLayout.setColorSchemeResources(R.color.default_loading);
        listView = findViewById(R.id.lvCsList);
        adapter = new CsListAdapter(items);
        listView.setAdapter(adapter);
        // tvEmpty serves both as the ListView's empty view and as emptyView, so both the ListView
        // and loadList change its visibility.
        listView.setEmptyView(findViewById(R.id.tvEmpty));
        loadingOverlay = findViewById(R.id.swipeRefreshOverlay);
        emptyView = findViewById(R.id.tvEmpty);
    }

    private void bindListeners() {
        findViewById(R.id.ivBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            }
        });
        findViewById(R.id.tvWriteCS).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(NCCCSListActivity.this, NCCCSWriteActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // Request code 2000 is matched in onActivityResult, which reloads from the first
                // page when the write screen returns RESULT_OK.
                startActivityForResult(intent, 2000);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        });
        refreshLayout.setOnRefreshListener(refreshListener);
        listView.setOnItemClickListener(itemClickListener);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // The next page loads only when scrolling stops with the last item visible and the
                // last response reported more. For example, with 20 items loaded, position 19 must
                // be visible.
                if (scrollState == SCROLL_STATE_IDLE && absListView.getLastVisiblePosition() == items.size() - 1 && hasMore) {
                    loadList(false);
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    private void loadList(final boolean isRefresh) {
        JSONObject params = new JSONObject();
        try {
            params.put("pageSize", 20);
            // pageIdx carries a cursor rather than a page number. After the first page it is the
            // last csNo received.
            params.put("pageIdx", pageIndex);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        requester.requestWithTokenCheck("/cs/list", params, new ApiClient.ResponseCallback<CsListResponse>() {
            @Override
            public void onError(int errCd, String errMsg, CsListResponse response) {
                refreshLayout.setRefreshing(false);
                emptyView.setVisibility(View.GONE);
                loadingOverlay.setVisibility(View.GONE);
                handleError(errCd, errMsg, isRefresh);
            }

            @Override
            public void onSuccess(CsListResponse response) {

                // A cursor of 0 marks a first page, so the old items are dropped before the new
                // ones are added; later pages append.
                if (pageIndex == 0) {
                    items.clear();
                }
                items.addAll(response.getItems());
                adapter.notifyDataSetChanged();
                if (response.getItems() != null && !response.getItems().isEmpty()) {
                    // For example, if the page ends with csNo 120, the next request sends pageIdx
                    // 120.
                    pageIndex = response.getItems().get(response.getItems().size()-1).getCsNo();
                }
                // Set only on success and read by the scroll listener; an error leaves the
                // previous value.
                hasMore = response.isNext();
                refreshLayout.setRefreshing(false);
                loadingOverlay.setVisibility(View.GONE);
                // The empty label appears only when a successful load leaves no items; onError
                // hides it instead.
                emptyView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
            }
        });
    }

    private final BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int csNo = intent.getIntExtra("extra_key_cs_no", -1);
            boolean isAnswered = intent.getBooleanExtra("extra_key_cs_status", false);
            if (csNo == -1 || !isAnswered) return;// 답변을 확인한 경우에만 업데이트
            for (CsItem item : items) {
                if (item.getCsNo() == csNo) {
                    item.setAnswered(true);
                    break;
                }
            }
            // The adapter is notified even when no item matches the number.
            adapter.notifyDataSetChanged();
        }
    };

    private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            loadingOverlay.setVisibility(View.VISIBLE);
            // Resetting to 0 makes onSuccess clear the list. The overlay covers the list until the
            // request ends, with either success or error.
            pageIndex = 0;
            loadList(false);
        }
    };

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            // An id of -1 opens nothing. Any other id is passed to the viewer as the inquiry
            // number.
            if (id == -1) return;
            Intent intent = new Intent(NCCCSListActivity.this, NCCCSViewerActivity.class);
            intent.putExtra("extra_key_cs_id", (int) id);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2000 && resultCode == RESULT_OK) {
            pageIndex = 0;
            loadList(false);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }
}
