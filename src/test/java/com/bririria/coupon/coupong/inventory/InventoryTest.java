/*
 * Covers the coupon inventory against the local coupon server: the list fragment reached through
 * main's toggle button, the detail activity with copy and delete, paging with a loading footer,
 * recovery from a failed first load, and parsing of the list and detail responses. The helpers at
 * the bottom lay views out at a fixed 1080x1920 so that RecyclerView and ListView create their
 * rows, fire a pull refresh through reflection, and find the newest showing CommonAlertDialog.
 * Server state persists between steps of a test: deleting a coupon or calling api() changes what
 * later requests return. The seeded user owns coupons 201 to 203, and row 0 of the list is 203.
 */
package com.bririria.coupon.coupong.inventory;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bririria.coupon.coupong.R;
import com.bririria.coupon.coupong.TestSupport;
import com.bririria.coupon.coupong.api.ApiClient;
import com.bririria.coupon.coupong.api.BasicResponse;
import com.bririria.coupon.coupong.coupon.NCCCouponListFragment;
import com.bririria.coupon.coupong.custom.CommonAlertDialog;
import com.bririria.coupon.coupong.main.NCCMainActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class InventoryTest extends TestSupport {
    /**
     * Titles of the seeded coupons in list order.
     */
    static final String WELCOME = "신규 가입 환영 쿠폰", PAST = "지난 이벤트 쿠폰", ONE = "1인 1매 쿠폰";

    @Test
    public void listOpensDetailAndDropsTheDeletedCoupon() throws Exception {
        NCCMainActivity main = main(signIn());
        View root = toggle(main);
        RecyclerView list = root.findViewById(R.id.listInventory);
        // The first page loads asynchronously, so the test waits until all three rows are present.
        assertTrue(waitFor(5000, () -> list.getAdapter().getItemCount() == 3));
        assertEquals(Arrays.asList(WELCOME, PAST, ONE), titles(list));
        // The second row belongs to the expired coupon and shows the expired period text.
        assertEquals("기간 만료", text(row(list, 1), R.id.txt_period));

        row(list, 0).performClick();
        // A row click starts the detail activity with that row's invenNo as an int extra.
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(203, open.getIntExtra("invenNo", 0));
        NCCInventoryDetailActivity detail = Robolectric.buildActivity(NCCInventoryDetailActivity.class, open).setup().get();
        assertTrue(waitFor(5000, () -> text(detail.getWindow().getDecorView(), R.id.txt_title).equals(WELCOME)));
        detail.findViewById(R.id.ivDel).performClick();
        alert().findViewById(R.id.positive_button).performClick();
        // Confirming the delete finishes the detail activity, and the list that is still attached
        // shrinks to two rows.
        assertTrue(waitFor(5000, () -> detail.isFinishing() && list.getAdapter().getItemCount() == 2));

        View overlay = root.findViewById(R.id.swipeRefreshOverlay);
        pull(root.findViewById(R.id.swipeRefreshLayout));
        // The overlay is visible while the refresh request is in flight and goes GONE once it
        // finishes, after which the list holds the two remaining coupons.
        assertEquals(View.VISIBLE, overlay.getVisibility());
        assertTrue(waitFor(5000, () -> overlay.getVisibility() == View.GONE));
        assertEquals(Arrays.asList(PAST, ONE), titles(list));
    }

    @Test
    public void detailCopiesThePinAndDeletesAfterConfirming() throws Exception {
        signIn();
        NCCInventoryDetailActivity detail = detail(203);
        View v = detail.getWindow().getDecorView();
        // The pin loads asynchronously; for a coupon that has not expired the pin is shown and the
        // expired label is GONE.
        assertTrue(waitFor(5000, () -> text(v, R.id.txt_couponpin).equals("ST34-UV56-WX78-YZ92")));
        assertEquals("별빛게임즈", text(v, R.id.txt_game));
        assertTrue(text(v, R.id.txt_expire_date).endsWith(" 까지"));
        assertEquals(View.GONE, v.findViewById(R.id.txt_couponpin_expired).getVisibility());

        detail.findViewById(R.id.btn_copy).performClick();
        // Copy puts the pin as the first clip item and shows the custom toast whose message sits
        // in R.id.text.
        assertEquals("ST34-UV56-WX78-YZ92", app.getSystemService(ClipboardManager.class)
                .getPrimaryClip().getItemAt(0).getText().toString());
        assertTrue(ShadowToast.showedCustomToast("쿠폰 번호가 복사되었습니다.", R.id.text));

        detail.findViewById(R.id.ivDel).performClick();
        CommonAlertDialog confirm = alert();
        assertEquals("쿠폰을 삭제하시겠습니까?", text(confirm.getWindow().getDecorView(), R.id.message_textview));
        confirm.findViewById(R.id.positive_button).performClick();
        assertTrue(waitFor(5000, detail::isFinishing));
        // The newest broadcast must be the delete action, carrying invenNo as the string "203"
        // rather than an int.
        Intent sent = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals("com.bririria.coupon.coupong.action.inventory_delete", sent.getAction());
        assertEquals("203", sent.getStringExtra("invenNo"));
        assertTrue(ShadowToast.showedCustomToast("쿠폰이 삭제되었습니다.", R.id.text));

        // Opening the deleted coupon again brings up a not-found alert, and its positive button
        // finishes the activity.
        NCCInventoryDetailActivity gone = detail(203);
        assertTrue(waitFor(5000, () -> alert() != null));
        assertEquals("쿠폰을 찾을 수 없습니다.", text(alert().getWindow().getDecorView(), R.id.message_textview));
        alert().findViewById(R.id.positive_button).performClick();
        assertTrue(gone.isFinishing());
    }

    @Test
    public void detailShowsExpiredStateAndClosesWithoutANumber() throws Exception {
        signIn();
        View v = detail(202).getWindow().getDecorView();
        // Coupon 202 is expired, so the expired label shows while the copy button and the pin are
        // GONE.
        assertTrue(waitFor(5000, () -> v.findViewById(R.id.txt_couponpin_expired).getVisibility() == View.VISIBLE));
        assertEquals(View.GONE, v.findViewById(R.id.btn_copy).getVisibility());
        assertEquals(View.GONE, v.findViewById(R.id.txt_couponpin).getVisibility());
        // Without an invenNo extra, the detail activity is already finishing after setup.
        assertTrue(Robolectric.buildActivity(NCCInventoryDetailActivity.class).setup().get().isFinishing());
    }

    @Test
    public void morePagesFollowTheLastInvenNoBehindALoadingFooter() throws Exception {
        NCCMainActivity main = main(signIn());
        JSONObject[] downloads = new JSONObject[20];
        // Arrays.fill places one shared JSONObject in all 20 slots, and each api call downloads
        // promotion 1001 again. The user then has 23 coupons, of which the first page shows 20.
        Arrays.fill(downloads, new JSONObject().put("promotionNo", 1001));
        api("/promotion/download", downloads);
        View root = toggle(main);
        RecyclerView list = root.findViewById(R.id.listInventory);
        RecyclerView.Adapter<?> adapter = list.getAdapter();
        assertTrue(waitFor(5000, () -> adapter.getItemCount() == 20));
        synchronized (server) { // the stand-in answers under this lock: the next page stays in flight
            // Laying out row 19 brings the last row into view, which requests the next page; the
            // adapter then appends a footer of view type 1 at position 20 that shows a
            // ProgressBar.
            row(list, 19);
            assertTrue(waitFor(5000, () -> adapter.getItemCount() == 21));
            assertEquals(1, adapter.getItemViewType(20));
            assertTrue(row(list, 20) instanceof ProgressBar);
        }
        // When the page arrives the footer is replaced by the three seeded coupons: 20 + 3 = 23
        // rows, and the seeded coupons come last.
        assertTrue(waitFor(5000, () -> adapter.getItemCount() == 23));
        assertEquals(Arrays.asList(WELCOME, PAST, ONE), titles(list).subList(20, 23));

        pull(root.findViewById(R.id.swipeRefreshLayout));
        // A refresh reloads from the first page, so the count drops back to 20, the list stays
        // visible and the empty text stays GONE.
        assertTrue(waitFor(5000, () -> adapter.getItemCount() == 20));
        assertEquals(View.GONE, root.findViewById(R.id.txt_emtpy_desc).getVisibility());
        assertEquals(View.VISIBLE, root.findViewById(R.id.swipeRefreshLayout).getVisibility());
    }

    @Test
    public void firstLoadFailureRetriesIntoTheEmptyView() throws Exception {
        NCCMainActivity main = main(signIn());
        String token = prefs.getAccessToken();
        // A bad token makes the first load fail; the real token is kept so it can be restored for
        // the retry.
        prefs.setAccessToken("stale");
        View root = toggle(main);
        View failed = root.findViewById(R.id.layout_first_load_fail), empty = root.findViewById(R.id.txt_emtpy_desc);
        assertTrue(waitFor(5000, () -> failed.getVisibility() == View.VISIBLE));
        assertEquals(View.GONE, empty.getVisibility());

        prefs.setAccessToken(token);
        // Removing all three seeded coupons makes the retry return an empty list.
        api("/inven/coupon/remove", new JSONObject().put("invenNo", 201), new JSONObject().put("invenNo", 202),
                new JSONObject().put("invenNo", 203));
        root.findViewById(R.id.btn_refresh).performClick();
        // After the retry, the empty text replaces both the failure layout and the swipe layout.
        assertTrue(waitFor(5000, () -> empty.getVisibility() == View.VISIBLE));
        assertEquals(View.GONE, failed.getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.swipeRefreshLayout).getVisibility());
    }

    @Test
    public void responsesKeepDefaultsAndTurnSecondsIntoMilliseconds() throws Exception {
        InventoryListResponse page = new InventoryListResponse();
        // org.json accepts the unquoted keys. Times in seconds become milliseconds, so 1500000000
        // turns into 1500000000000L, and the empty second entry gets the defaults: empty strings,
        // 0L and false.
        page.parseResponse(new JSONObject("{code:1,isNext:true,pageIdx:7,couponList:[{invenNo:7,title:t,"
                + "startDt:1500000000,endDt:1600000000,isExpired:true},{}]}"));
        assertTrue(page.hasNext);
        assertEquals(7, page.pageIdx);
        InventoryItem full = page.items.get(0), bare = page.items.get(1);
        assertEquals(1500000000000L, full.startDate);
        assertEquals(1600000000000L, full.endDate);
        assertTrue(full.isExpired);
        assertEquals(Arrays.asList("", "", "", 0L, false), Arrays.asList(bare.title, bare.companyName,
                bare.thumbNailImgURL, bare.endDate, bare.isExpired));

        InventoryListAdapter adapter = new InventoryListAdapter(app, null);
        List<InventoryItem> rows = new ArrayList<>(page.items);
        // A null entry stands for the loading footer: getItemViewType(2) must give a
        // LoadingViewHolder, while real items give an ItemViewHolder.
        rows.add(null);
        adapter.setItems(rows);
        FrameLayout parent = new FrameLayout(app);
        assertTrue(adapter.onCreateViewHolder(parent, adapter.getItemViewType(0)) instanceof InventoryListAdapter.ItemViewHolder);
        assertTrue(adapter.onCreateViewHolder(parent, adapter.getItemViewType(2)) instanceof InventoryListAdapter.LoadingViewHolder);

        InventoryListResponse noList = new InventoryListResponse();
        // With no couponList, items stay null and hasNext stays false. A code other than 1 gives
        // the same result even when isNext and a list are present.
        noList.parseResponse(new JSONObject("{code:1}"));
        assertNull(noList.items);
        assertFalse(noList.hasNext);
        InventoryListResponse failed = new InventoryListResponse();
        failed.parseResponse(new JSONObject("{code:9000,isNext:true,couponList:[{}]}"));
        assertNull(failed.items);
        assertFalse(failed.hasNext);

        InventoryDetailResponse detail = new InventoryDetailResponse();
        // A missing startDt becomes 0L and missing strings become empty, while the present endDt
        // is scaled from seconds to milliseconds.
        detail.parseResponse(new JSONObject("{code:1,invenNo:5,couponNo:9,endDt:1600000000,isExpired:true}"));
        InventoryItem item = detail.item;
        assertEquals(Arrays.asList(5, 9, 1600000000000L, 0L, true), Arrays.asList(item.invenNo, item.couponNo,
                item.endDate, item.startDate, item.isExpired));
        assertEquals(Arrays.asList("", "", "", "", ""), Arrays.asList(item.couponPinCode, item.title,
                item.companyName, item.description, item.detailImgURL));
        InventoryDetailResponse missing = new InventoryDetailResponse();
        // A failing code leaves item null even though invenNo is present.
        missing.parseResponse(new JSONObject("{code:9001,invenNo:5}"));
        assertNull(missing.item);
    }

    /**
     * Starts main with the sign-in intent and waits until the coupon list fragment is attached
     * under its TAG, so that the toggle can be used.
     */
    private NCCMainActivity main(Intent intent) throws Exception {
        NCCMainActivity main = Robolectric.buildActivity(NCCMainActivity.class, intent).setup().get();
        assertTrue(waitFor(5000, () -> main.getSupportFragmentManager().findFragmentByTag(NCCCouponListFragment.TAG) != null));
        return main;
    }

    private static View toggle(NCCMainActivity main) throws Exception {
        main.findViewById(R.id.toggle_btn).performClick();
        // A fragment commit is not immediate, so the wait covers both the fragment being attached
        // and its view existing.
        assertTrue(waitFor(5000, () -> main.getSupportFragmentManager().findFragmentByTag(NCCInventoryListFragment.TAG) != null
                && main.getSupportFragmentManager().findFragmentByTag(NCCInventoryListFragment.TAG).getView() != null));
        return main.getSupportFragmentManager().findFragmentByTag(NCCInventoryListFragment.TAG).getView();
    }

    private static NCCInventoryDetailActivity detail(int invenNo) {
        return Robolectric.buildActivity(NCCInventoryDetailActivity.class,
                new Intent().putExtra("invenNo", invenNo)).setup().get();
    }

    /**
     * Sends each body to path through an encrypted ApiClient with a token check, and counts only
     * successes. An error is ignored, so any failed call makes the final wait time out and the
     * assertion fail.
     */
    private void api(String path, JSONObject... bodies) throws Exception {
        int[] ok = {0};
        for (JSONObject body : bodies) {
            new ApiClient<>(app, null, BasicResponse.class, ApiClient.EncryptMode.ENC).requestWithTokenCheck(path, body,
                    new ApiClient.ResponseCallback<BasicResponse>() {
                        public void onError(int code, String message, BasicResponse data) { }

                        public void onSuccess(BasicResponse data) { ok[0]++; }
                    });
        }
        assertTrue(waitFor(5000, () -> ok[0] == bodies.length));
    }

    /** Fires the layout's refresh listener as a finished pull does. */
    public static void pull(SwipeRefreshLayout layout) throws Exception {
        // Reads the private mListener of the support SwipeRefreshLayout. setRefreshing(true) comes
        // first, so the spinner state matches a real pull before onRefresh is called directly.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        layout.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    private static View row(RecyclerView list, int position) {
        // Scrolls first, then measures and lays out the list so RecyclerView binds the target row.
        // If the row is still not laid out, findViewHolderForAdapterPosition returns null and the
        // call throws.
        list.scrollToPosition(position);
        list.measure(MeasureSpec.makeMeasureSpec(1080, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(1920, MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Each position is laid out in turn. A loading footer has no txt_title, so call this
            // only when no footer is present.
            titles.add(text(row(list, i), R.id.txt_title));
        }
        return titles;
    }

    /** Lays a list out with the row at position in view and returns that row. */
    public static View item(ListView list, int position) {
        // setSelection puts the position at the top where possible, so the child index is position
        // minus the first visible position.
        list.setSelection(position);
        list.measure(MeasureSpec.makeMeasureSpec(1080, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(1920, MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** Scrolls a list to its last row and lets the scrolling stop there. */
    public static void scrollToEnd(ListView list) {
        item(list, list.getCount() - 1);
        // Lays out the last row, then reports SCROLL_STATE_IDLE to the list's registered scroll
        // listener, as a scroll coming to rest would.
        shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    public static String text(View root, int id) {
        // Throws NullPointerException if the id is not found, and ClassCastException if the view
        // is not a TextView.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static CommonAlertDialog alert() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Scans from the newest shown dialog to the oldest and returns the first CommonAlertDialog
        // still showing. A null result lets callers poll until one appears.
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i) instanceof CommonAlertDialog && shown.get(i).isShowing()) {
                return (CommonAlertDialog) shown.get(i);
            }
        }
        return null;
    }
}
