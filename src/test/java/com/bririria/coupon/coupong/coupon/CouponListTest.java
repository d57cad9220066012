/*
 * Exercises the main screen's coupon list against the test server: rows, statuses, downloads from
 * a row, results returned by the detail screen, paging, and the error and empty views. The static
 * helpers reach into the server's private promotion list by reflection, so tests can change
 * promotions while the app runs; CouponDetailTest reuses promotion, text and toast. startMain must
 * run first in each test, because it sets main, which list, row and refresh all read. Rows are
 * found by the Integer promotion number that is set as each row view's tag.
 */
package com.bririria.coupon.coupong.coupon;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.bririria.coupon.coupong.R;
import com.bririria.coupon.coupong.TestSupport;
import com.bririria.coupon.coupong.inventory.InventoryTest;
import com.bririria.coupon.coupong.main.NCCMainActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import couponserver.CouponServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CouponListTest extends TestSupport {

    /**
     * Returns the server's own list, not a copy, so adding, removing or editing entries changes
     * what the next request sees.
     */
    @SuppressWarnings("unchecked")
    static List<JSONObject> promotions(CouponServer server) throws Exception {
        Field f = CouponServer.class.getDeclaredField("promotions");
        f.setAccessible(true);
        return (List<JSONObject>) f.get(server);
    }

    /**
     * Linear search by promotionNo; returns null when no promotion has that number, for example
     * after one has been removed.
     */
    static JSONObject promotion(CouponServer server, int no) throws Exception {
        for (JSONObject p : promotions(server)) {
            if (p.getInt("promotionNo") == no) {
                return p;
            }
        }
        return null;
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static String toast() {
        // Reads the text view inside the latest custom toast; returns null when no toast has been
        // shown yet.
        return ShadowToast.getLatestToast() == null ? null
                : ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString();
    }

    private NCCMainActivity main;

    private NCCMainActivity startMain() throws Exception {
        // signIn returns the intent the main screen is started with; the wait ends once the first
        // page has at least one item.
        main = Robolectric.buildActivity(NCCMainActivity.class, signIn()).setup().get();
        assertTrue(waitFor(5000, () -> list() != null && list().getAdapter().getItemCount() > 0));
        return main;
    }

    private RecyclerView list() {
        return main.findViewById(R.id.couponList);
    }

    private View row(int promotionNo) {
        RecyclerView list = list();
        // Measuring and laying out at 1080 by 20000 pixels gives the RecyclerView room to create
        // every row, so the loop over its children can find any promotion on the loaded pages; row
        // returns null when no child carries the tag.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (Integer.valueOf(promotionNo).equals(list.getChildAt(i).getTag())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private void refresh() throws Exception {
        // The overlay shows as soon as the pull starts and is gone once the reload has been
        // applied, so waiting for GONE means the list holds the new answer.
        InventoryTest.pull(main.findViewById(R.id.srlRefresh));
        final View overlay = main.findViewById(R.id.swipeRefreshOverlay);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        assertTrue(waitFor(5000, () -> overlay.getVisibility() == View.GONE));
    }

    @Test
    public void listShowsPromotionsAndDownloadsOne() throws Exception {
        startMain();
        View first = row(1001);
        assertEquals("신규 가입 환영 쿠폰", text(first, R.id.tvPromotionName));
        assertEquals("별빛게임즈", text(first, R.id.tvGameName));
        assertEquals("100", text(first, R.id.tvRemainCount));
        // Only the first three tags are shown; they are joined with spaces here so one assertion
        // can compare them.
        assertEquals("신규 인기 한정", text(first, R.id.tvTag1) + " " + text(first, R.id.tvTag2) + " " + text(first, R.id.tvTag3));
        assertEquals(View.VISIBLE, first.findViewById(R.id.llDownlayout).getVisibility());
        assertEquals(View.GONE, first.findViewById(R.id.tvCouponStatus).getVisibility());
        // Seeded promotions 1004 to 1007 cover the reserve state, the ended state (two of them)
        // and the already-downloaded state.
        assertEquals(app.getString(R.string.coupon_list_status_open_reserve), text(row(1004), R.id.tvCouponStatus));
        assertEquals(app.getString(R.string.coupon_list_status_end), text(row(1005), R.id.tvCouponStatus));
        assertEquals(app.getString(R.string.coupon_list_status_end), text(row(1006), R.id.tvCouponStatus));
        assertEquals(app.getString(R.string.coupon_list_status_already_down), text(row(1007), R.id.tvCouponStatus));

        // Tapping a row's download area downloads straight from the list; the toast signals that
        // the answer arrived, after which the row shows 99.
        first.findViewById(R.id.llDownlayout).performClick();
        assertTrue(waitFor(5000, () -> app.getString(R.string.coupon_down_complete_msg).equals(toast())));
        assertEquals("99", text(row(1001), R.id.tvRemainCount));
        // After a pull refresh the count is still 99, so it came from the server.
        refresh();
        assertEquals("99", text(row(1001), R.id.tvRemainCount));
    }

    @Test
    public void downloadErrorCodesFromTheList() throws Exception {
        startMain();
        // These edits happen after the list has loaded, so the rows still show the old states and
        // each tap's server answer is what changes them.
        promotion(server, 1001).put("limitPerPerson", 1);
        promotion(server, 1002).put("remainCount", 0);
        promotion(server, 1003).put("startDt", System.currentTimeMillis() / 1000 + 86400);
        promotions(server).remove(promotion(server, 1007));

        // A reserve-state row answers at once with a toast of its status code; it is asserted
        // without waiting because it appears synchronously.
        row(1004).findViewById(R.id.llDownlayout).performClick();
        assertEquals("PIS100", toast());
        // The server's per-person-limit message becomes the toast, and the row switches to already
        // downloaded.
        row(1001).findViewById(R.id.llDownlayout).performClick();
        assertTrue(waitFor(5000, () -> "1인당 1장까지 받을 수 있습니다.".equals(toast())));
        assertEquals(app.getString(R.string.coupon_list_status_already_down), text(row(1001), R.id.tvCouponStatus));
        row(1002).findViewById(R.id.llDownlayout).performClick();
        assertTrue(waitFor(5000, () -> row(1002).findViewById(R.id.tvCouponStatus).getVisibility() == View.VISIBLE));
        assertEquals(app.getString(R.string.coupon_list_status_end), text(row(1002), R.id.tvCouponStatus));
        row(1003).findViewById(R.id.llDownlayout).performClick();
        assertTrue(waitFor(5000, () -> row(1003).findViewById(R.id.tvCouponStatus).getVisibility() == View.VISIBLE));
        assertEquals(app.getString(R.string.coupon_list_status_open_reserve), text(row(1003), R.id.tvCouponStatus));
        // Downloading a promotion the server no longer has removes its row, leaving 6 of the 7
        // seeded items, and shows an alert.
        row(1007).findViewById(R.id.llDownlayout).performClick();
        assertTrue(waitFor(5000, () -> row(1007) == null));
        assertEquals(6, list().getAdapter().getItemCount());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    private Intent openDetail(int promotionNo) {
        // Tapping a row starts the detail screen for a result, with the promotion number as
        // extra_key_promotion_no.
        row(promotionNo).performClick();
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(NCCCouponDetailActivity.class.getName(), request.getComponent().getClassName());
        assertEquals(promotionNo, request.getIntExtra("extra_key_promotion_no", 0));
        return request;
    }

    @Test
    public void detailIsOpenedAndItsResultsApplied() throws Exception {
        startMain();
        Intent request = openDetail(1001);
        final NCCCouponDetailActivity detail = Robolectric.buildActivity(NCCCouponDetailActivity.class, request).setup().get();
        assertTrue(waitFor(5000, () -> text(detail.getWindow().getDecorView(), R.id.tvRemainCount).equals("100")));
        detail.findViewById(R.id.tvBtnCoupon).performClick();
        assertTrue(waitFor(5000, () -> shadowOf(detail).getResultCode() == Activity.RESULT_OK));
        // The detail screen's real result intent is handed to the main screen, whose row then
        // shows 99 without a reload.
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, shadowOf(detail).getResultIntent());
        assertEquals("99", text(row(1001), R.id.tvRemainCount));

        // Results 3003 and 3007 mark the row ended and reserved; 3006 removes the row altogether.
        shadowOf(main).receiveResult(openDetail(1002), 3003, new Intent().putExtra("extra_key_promotion_no", 1002));
        assertEquals(app.getString(R.string.coupon_list_status_end), text(row(1002), R.id.tvCouponStatus));
        shadowOf(main).receiveResult(openDetail(1003), 3007, new Intent().putExtra("extra_key_promotion_no", 1003));
        assertEquals(app.getString(R.string.coupon_list_status_open_reserve), text(row(1003), R.id.tvCouponStatus));
        shadowOf(main).receiveResult(openDetail(1005), 3006, new Intent().putExtra("extra_key_promotion_no", 1005));
        assertNull(row(1005));
    }

    @Test
    public void pagesFollowTheLastPromotionNo() throws Exception {
        // Adds 23 copies of the first promotion, numbered 1008 to 1030, for 30 in total, before
        // the list is first loaded.
        List<JSONObject> all = promotions(server);
        for (int no = 1008; no <= 1030; no++) {
            all.add(new JSONObject(all.get(0).toString()).put("promotionNo", no));
        }
        startMain();
        final RecyclerView list = list();
        // The first page holds 20 promotions plus a loading footer at index 20.
        assertEquals(21, list.getAdapter().getItemCount());
        assertEquals(Coupon.VIEW_TYPE_FOOTER_LOADING, list.getAdapter().getItemViewType(20));

        // Scrolling to the footer requests the page after the last shown promotion number; the
        // remaining 10 arrive, no further page follows, and the last row becomes the last-item
        // type.
        list.smoothScrollToPosition(20);
        assertTrue(waitFor(5000, () -> list.getAdapter().getItemCount() == 30));
        assertEquals(Coupon.VIEW_TYPE_LAST_ITEM, list.getAdapter().getItemViewType(29));
        list.smoothScrollToPosition(29);
        // Scrolling to the last item shows the last-coupon toast.
        assertTrue(waitFor(5000, () -> app.getString(R.string.coupon_list_last_coupon_msg).equals(toast())));

        // A refresh starts again from the first page, so the 30 rows drop back to 20 plus the
        // footer.
        refresh();
        assertEquals(21, list.getAdapter().getItemCount());
        assertEquals(Coupon.VIEW_TYPE_FOOTER_LOADING, list.getAdapter().getItemViewType(20));

        // Pulled again while the first pull is answered, the list still holds the first page once.
        InventoryTest.pull(main.findViewById(R.id.srlRefresh));
        InventoryTest.pull(main.findViewById(R.id.srlRefresh));
        Thread.sleep(1000); // both answers wait for the main looper
        assertTrue(waitFor(5000, () -> main.findViewById(R.id.swipeRefreshOverlay).getVisibility() == View.GONE));
        assertEquals(21, list.getAdapter().getItemCount());
    }

    @Test
    public void errorAndEmptyViews() throws Exception {
        startMain();
        String key = prefs.getEncKey();
        // With a wrong ENC key the refresh fails with an alert, and after the alert is dismissed
        // the already loaded list stays visible.
        prefs.setEncKey("AAAAAAAAAAAAAAAAAAAAAA==");
        refresh();
        Dialog alert = ShadowDialog.getLatestDialog();
        assertTrue(alert.isShowing());
        alert.findViewById(R.id.positive_button).performClick();
        assertEquals(View.VISIBLE, list().getVisibility());

        prefs.setEncKey(key);
        List<JSONObject> saved = new ArrayList<>(promotions(server));
        // An emptied server list makes the answer empty: the empty text shows and the list is
        // hidden.
        promotions(server).clear();
        refresh();
        assertEquals(View.VISIBLE, main.findViewById(R.id.tvEmpty).getVisibility());
        assertEquals(View.GONE, list().getVisibility());

        // A failure while nothing is listed shows the error layout instead of the empty text.
        prefs.setEncKey("AAAAAAAAAAAAAAAAAAAAAA==");
        refresh();
        assertEquals(View.VISIBLE, main.findViewById(R.id.llErrorLayout).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.tvEmpty).getVisibility());

        prefs.setEncKey(key);
        promotions(server).addAll(saved);
        // The error layout's refresh button reloads; the 7 seeded items return with no footer and
        // the error layout hides.
        main.findViewById(R.id.tvErrorRefresh).performClick();
        assertTrue(waitFor(5000, () -> list().getAdapter().getItemCount() == 7));
        assertEquals(View.GONE, main.findViewById(R.id.llErrorLayout).getVisibility());
        assertEquals(View.VISIBLE, list().getVisibility());
    }
}
