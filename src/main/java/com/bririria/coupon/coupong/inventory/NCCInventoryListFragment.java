/*
 * Shows the inventory as a paged list with pull-to-refresh, loading on scroll, an empty-state
 * message and a retry view. loadInventory requests the first page (pageIdx 0) from
 * /inven/coupon/list and replaces the rows. onLoadMore, called from the adapter's scroll listener,
 * requests the following page and appends its rows, sending the last received item's invenNo as
 * pageIdx. Both paths share hasNext, nextPageIdx, firstPageLoads and the items buffer. A receiver
 * registered in onCreate removes rows for delete broadcasts until onDestroy unregisters it, and a
 * row click opens the detail screen.
 */
package com.bririria.coupon.coupong.inventory;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.bririria.coupon.coupong.R;
import com.bririria.coupon.coupong.api.ApiClient;
import com.bririria.coupon.coupong.custom.LoadingDialog;
import com.bririria.coupon.coupong.custom.NCCSwipeRefreshLayout;
import com.bririria.coupon.coupong.main.NCCMainActivity;
import com.bririria.coupon.coupong.util.CommonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class NCCInventoryListFragment extends Fragment implements InventoryListAdapter.InventoryListener {
    public static final String TAG = "NCCInventoryListFragment";

    private Activity activity;
    private View rootView;
    private LoadingDialog loadingDialog;

    private NCCSwipeRefreshLayout swipeRefreshLayout;
    private View overlayView;
    private RecyclerView recyclerView;
    private TextView emptyDescView;

    /**
     * Scratch buffer that both callbacks use to hand a page to the adapter. The adapter copies its
     * entries, so clearing the buffer leaves the shown rows intact.
     */
    private List<InventoryItem> items;
    private InventoryListAdapter adapter;
    private InventoryReceiver receiver;

    /**
     * Gate for onLoadMore. It is false while a first page is pending and otherwise mirrors the
     * last reply.
     */
    private boolean hasNext;
    /**
     * This is not a page number but the invenNo of the last item received. It is sent as pageIdx
     * for the next page.
     */
    private int nextPageIdx;
    // Counts the first pages received, so a next page asked for before the latest one is dropped.
    private int firstPageLoads;
    private final int pageSize = 20;

    private View firstLoadFailView;
    private Button refreshButton;

    public NCCInventoryListFragment() { }

    public static NCCInventoryListFragment newInstance() {
        return new NCCInventoryListFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();

        receiver = new InventoryReceiver();
        IntentFilter ifilter = new IntentFilter();
        // Only the delete action is received, and onReceive matches that action string.
        ifilter.addAction("com.bririria.coupon.coupong.action.inventory_delete");

        try {
            // The receiver is registered on the activity rather than the fragment. A failure here
            // is only logged, and the unregister in onDestroy is guarded the same way.
            activity.registerReceiver(receiver, ifilter);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_inventory_list_layout, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        loadingDialog = LoadingDialog.create(activity, false);
        emptyDescView = view.findViewById(R.id.txt_emtpy_desc);

        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        recyclerView = view.findViewById(R.id.listInventory);
        overlayView = view.findViewById(R.id.swipeRefreshOverlay);

        firstLoadFailView = view.findViewById(R.id.layout_first_load_fail);
        refreshButton = view.findViewById(R.id.btn_refresh);
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A retry goes through the non-refresh path, so the loading dialog is shown again.
                loadInventory(false);
            }
        });

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The overlay stays up until the response arrives and is hidden in either
                // callback. loadInventory asks for the first page again.
                overlayView.setVisibility(View.VISIBLE);
                loadInventory(true);
            }
        });

        swipeRefreshLayout.setColorSchemeColors(Color.parseColor("#16d6cb"));

        items = new ArrayList<>();
        adapter = new InventoryListAdapter(activity, this);
        LinearLayoutManager llmanager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(llmanager);

        // The override only calls super, so this behaves as the standard vertical divider drawn
        // with the drawable set below.
        final DividerItemDecoration itemDecoration = new DividerItemDecoration(
                activity, DividerItemDecoration.VERTICAL) {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
            }
        };
        itemDecoration.setDrawable(ContextCompat.getDrawable(
                getActivity(), R.drawable.horizontal_divider));
        recyclerView.addItemDecoration(itemDecoration);

        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);

        // This must precede the first scroll event, because the listener attached next reads the
        // layout manager.
        adapter.setLayoutManager(llmanager);
        adapter.attachRecyclerView(recyclerView);

        // The initial load shows the dialog rather than the swipe spinner.
        loadInventory(false);
    }

    private void loadInventory(final boolean refresh) {
        // A pull refresh already shows the swipe spinner and overlay, so the dialog is shown only
        // for other loads.
        if (!refresh) {
            CommonUtils.showDialog(loadingDialog);
        }

        // Kept false until the response arrives, so scroll-driven onLoadMore calls do nothing in
        // the meantime. A failed load puts back the value of the list still shown.
        final boolean hadNext = hasNext;
        hasNext = false;

        // Clears the adapter's flag so that scrolling after the new first page can call onLoadMore
        // again.
        adapter.setLoading(false);
        // Only the buffer is emptied. The rows on screen stay until a successful reply replaces
        // them.
        items.clear();

        JSONObject inObj = new JSONObject();
        try {
            inObj.put("pageSize", pageSize);
            // pageIdx 0 asks for the first page, whereas onLoadMore sends an invenNo.
            inObj.put("pageIdx", 0);
        } catch (Exception e) {
            e.printStackTrace();
        }

        ApiClient<InventoryListResponse> apiClient = new ApiClient<InventoryListResponse>(activity,
                null,
                InventoryListResponse.class,
                ApiClient.EncryptMode.ENC);
        apiClient.requestWithTokenCheck("/inven/coupon/list", inObj, new ApiClient.ResponseCallback<InventoryListResponse>() {
            @Override
            public void onError(int errCode, String errMsg, InventoryListResponse result) {
                hasNext = hadNext;
                if (refresh) {
                    swipeRefreshLayout.setRefreshing(false);
                    overlayView.setVisibility(View.GONE);
                } else {
                    CommonUtils.dismissDialog(loadingDialog);
                }

                // With no rows on screen, the retry view is shown. Otherwise the error goes to the
                // activity, which must be an NCCMainActivity for the cast to succeed.
                if (adapter.getItemCount() == 0) {
                    firstLoadFailView.setVisibility(View.VISIBLE);
                } else {
                    ((NCCMainActivity) activity).handleError(errCode, errMsg, false);
                }

                emptyDescView.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(InventoryListResponse result) {
                // Incremented first, so any next-page request started before this reply sees a
                // different count and drops its result.
                firstPageLoads++;
                firstLoadFailView.setVisibility(View.GONE);

                List<InventoryItem> list = result.items;
                if(list!=null && list.size() > 0) {
                    // For example, a page ending with invenNo 1043 makes the next request send
                    // pageIdx 1043. An empty page leaves the previous value.
                    nextPageIdx = list.get(list.size()-1).invenNo;
                }

                hasNext = result.hasNext;

                if(list!=null && list.size() > 0) {
                    // A next page that answered meanwhile used the same buffer.
                    items.clear();
                    items.addAll(list);

                    adapter.setItems(items);

                    emptyDescView.setVisibility(View.GONE);
                    swipeRefreshLayout.setVisibility(View.VISIBLE);

                } else {
                    // An empty first page hides the list and shows the empty message instead.
                    swipeRefreshLayout.setVisibility(View.GONE);
                    emptyDescView.setVisibility(View.VISIBLE);
                }

                if (refresh) {
                    swipeRefreshLayout.setRefreshing(false);
                    overlayView.setVisibility(View.GONE);
                } else {
                    CommonUtils.dismissDialog(loadingDialog);
                }
            }
        });
    }

    @Override
    public void onLoadMore() {
        if (hasNext) {
            adapter.showLoadingFooter(true);
            // Snapshot taken when the request starts and compared in both callbacks.
            final int firstPageLoad = firstPageLoads;

            JSONObject inObj = new JSONObject();

            try {
                inObj.put("pageSize", pageSize);
                inObj.put("pageIdx", nextPageIdx);
            } catch (Exception e) {
                e.printStackTrace();
            }

            ApiClient<InventoryListResponse> apiClient = new ApiClient<InventoryListResponse>(activity,
                    null,
                    InventoryListResponse.class,
                    ApiClient.EncryptMode.ENC);
            apiClient.requestWithTokenCheck("/inven/coupon/list", inObj, new ApiClient.ResponseCallback<InventoryListResponse>() {

                @Override
                public void onError(int errCode, String errMsg, InventoryListResponse result) {
                    // A first page received since then has taken the place of the rows and footer.
                    if (firstPageLoad != firstPageLoads) {
                        return;
                    }
                    adapter.showLoadingFooter(false);
                    ((NCCMainActivity) activity).handleError(errCode, errMsg, false);
                }

                @Override
                public void onSuccess(InventoryListResponse result) {
                    if (firstPageLoad != firstPageLoads) {
                        return;
                    }
                    // Without this, the previous page's entries still in the buffer would be
                    // appended a second time.
                    items.clear();
                    List<InventoryItem> list = result.items;
                    if (list != null && list.size() > 0) {
                        nextPageIdx = list.get(list.size()-1).invenNo;
                    }

                    hasNext = result.hasNext;

                    if(list!=null && list.size() > 0) {
                        items.addAll(list);

                        // The footer is removed before appending so that the new rows follow the
                        // last real row.
                        adapter.showLoadingFooter(false);
                        adapter.appendItems(items);
                        adapter.setLoading(false);          // 다 보여줬으니 이제 끝났다고 생각하게끔.
                    } else {
                        // An empty page still removes the footer and reopens scroll loading.
                        // hasNext from the reply decides whether a later onLoadMore sends another
                        // request.
                        adapter.showLoadingFooter(false);
                        adapter.setLoading(false);
                    }
                }
            });
        }
    }

    @Override
    public void onItemClick(int invenNo) {
        Intent i = new Intent();
        i.setClass(activity, NCCInventoryDetailActivity.class);
        i.putExtra("invenNo", invenNo);
        // If a detail screen is already in the task, the activities above it are cleared and it is
        // brought forward.
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(i);
        activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    protected class InventoryReceiver extends BroadcastReceiver {
        public InventoryReceiver() { }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(action != null) {
                if(action.equals("com.bririria.coupon.coupong.action.inventory_delete")) {

                    // The extra is a string holding the number. Integer.parseInt throws
                    // NumberFormatException if it is absent or not numeric.
                    int invenNo = Integer.parseInt(intent.getStringExtra("invenNo"));

                    adapter.removeItem(invenNo);

                    // Deleting the last row switches the screen to the empty message.
                    if (adapter.getItemCount() == 0) {
                        swipeRefreshLayout.setVisibility(View.GONE);
                        emptyDescView.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        try {
            if (receiver != null) {
                // The receiver was registered on the activity in onCreate, so it is unregistered
                // there before super.onDestroy. A failure, for example after a failed
                // registration, is only logged.
                activity.unregisterReceiver(receiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
}
