/*
 * Tests Coupon's status rules, CouponListAdapter's row counting and view types, and the defaults
 * the coupon-related parsers fill in, all without a server. The coupon helper builds a Coupon from
 * a JSON object the way the list parser would, so each test sets the status, download flag and
 * tags directly.
 */
package com.bririria.coupon.coupong.coupon;

import android.support.v7.widget.RecyclerView;
import android.widget.FrameLayout;

import com.bririria.coupon.coupong.R;
import com.bririria.coupon.coupong.TestSupport;
import com.bririria.coupon.coupong.main.AppInitResponse;
import com.bririria.coupon.coupong.util.CommonUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;

import static com.bririria.coupon.coupong.coupon.CouponListTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class CouponRulesTest extends TestSupport {

    /**
     * Every coupon gets promotionNo 1 and remainCount 5, and each tag becomes an object holding
     * only displayText.
     */
    private static Coupon coupon(String status, boolean download, String... tags) throws Exception {
        JSONArray list = new JSONArray();
        for (String t : tags) {
            list.put(new JSONObject().put("displayText", t));
        }
        return new Coupon(new JSONObject().put("promotionNo", 1).put("remainCount", 5).put("status", status)
                .put("isDownload", download).put("tagList", list));
    }

    @Test
    public void couponStatusUpdates() throws Exception {
        Coupon open = coupon("PIS200", true);
        // A positive count keeps the status and takes the download flag as given.
        open.updateRemainCount(3, false);
        assertEquals("PIS200", open.getStatus());
        assertFalse(open.isDownload());
        // A count of 0 turns PIS200 into PIS300 but leaves PIS100 unchanged.
        open.updateRemainCount(0, true);
        assertEquals("PIS300", open.getStatus());
        Coupon early = coupon("PIS100", true);
        early.updateRemainCount(0, true);
        assertEquals("PIS100", early.getStatus());
        // updateStatus with a null status keeps the current status but still takes the count; a
        // non-null status replaces it.
        early.updateStatus(null, 7, false);
        assertEquals("PIS100", early.getStatus());
        assertEquals(7, early.getRemainCount());
        early.updateStatus("PIS200", 7, true);
        assertEquals("PIS200", early.getStatus());
    }

    @Test
    public void adapterRowsFooterAndRecycledTags() throws Exception {
        ArrayList<Coupon> coupons = new ArrayList<>();
        // The adapter reads the list it was given, so coupons added afterwards are counted without
        // any notify call.
        CouponListAdapter adapter = new CouponListAdapter(coupons, null, null);
        // An empty list gets no footer, so the count is 0.
        assertEquals(0, adapter.getItemCount());
        coupons.addAll(Arrays.asList(coupon("PIS100", false, "a", "b", "c", "d"), coupon("PIS200", true, "e")));
        // Two coupons plus a loading footer give 3; after setHasMore(false) the footer is gone and
        // the last coupon becomes VIEW_TYPE_LAST_ITEM.
        assertEquals(3, adapter.getItemCount());
        assertEquals(Coupon.VIEW_TYPE_ITEM, adapter.getItemViewType(1));
        assertEquals(Coupon.VIEW_TYPE_FOOTER_LOADING, adapter.getItemViewType(2));
        adapter.setHasMore(false);
        assertEquals(2, adapter.getItemCount());
        assertEquals(Coupon.VIEW_TYPE_LAST_ITEM, adapter.getItemViewType(1));

        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(app), 0);
        // A coupon whose download flag is false binds the already-downloaded status even though
        // its status is PIS100, and only the first three of its four tags are shown.
        adapter.onBindViewHolder(holder, 0);
        String already = app.getString(R.string.coupon_list_status_already_down);
        assertEquals(already, text(holder.itemView, R.id.tvCouponStatus));
        assertEquals("abc", text(holder.itemView, R.id.tvTag1) + text(holder.itemView, R.id.tvTag2) + text(holder.itemView, R.id.tvTag3));
        // Rebinding the same holder to a one-tag coupon empties the second and third tag views, so
        // a recycled row keeps no stale tags.
        adapter.onBindViewHolder(holder, 1);
        assertEquals("e", text(holder.itemView, R.id.tvTag1) + text(holder.itemView, R.id.tvTag2) + text(holder.itemView, R.id.tvTag3));
    }

    @Test
    public void parserDefaultsAndSeconds() throws Exception {
        JSONObject empty = new JSONObject();
        CouponPage page = new CouponPage();
        // Missing isNext and promotionList give no next page and an empty list; missing promotion
        // fields default to -1, an empty status, download true and no tags.
        page.parseResponse(empty);
        assertFalse(page.isHasNext());
        assertTrue(page.getCoupons().isEmpty());
        page.parseResponse(new JSONObject().put("isNext", true).put("promotionList", new JSONArray().put(empty)));
        assertTrue(page.isHasNext());
        Coupon c = page.getCoupons().get(0);
        assertEquals(-1, c.getPromotionNo());
        assertEquals("", c.getStatus());
        assertTrue(c.isDownload());
        assertTrue(c.getTags().isEmpty());

        CouponDetail detail = new CouponDetail();
        // endDt is in seconds and is multiplied by 1000 before formatting; absent flags default to
        // false and noticeMsg to an empty string.
        detail.parseResponse(new JSONObject().put("endDt", 1700000000L));
        assertEquals(CommonUtils.formatDate(1700000000000L, "yyyy년 MM월 dd일 까지"), detail.getEndDateText());
        assertFalse(detail.isDownload());
        assertFalse(detail.isPromotion());
        assertEquals("", detail.getNoticeMsg());

        CouponRemain remain = new CouponRemain();
        // CouponRemain keeps the code and message of an error answer and reports not downloaded.
        remain.parseResponse(new JSONObject().put("code", 3003).put("message", "m"));
        assertEquals(3003, remain.code);
        assertEquals("m", remain.message);
        assertFalse(remain.isDownload());

        AppInitResponse init = new AppInitResponse();
        // bannerFrom is stored as given, still in seconds, unlike the date fields above; absent
        // strings become empty and the flags false.
        init.parseResponse(new JSONObject().put("code", 1).put("bannerFrom", 1700000000L));
        assertEquals(1700000000L, init.bannerFrom);
        assertEquals(0, init.bannerId);
        assertEquals("", init.banner + init.bannerActionUrl + init.splashBackground + init.splashLogo + init.netcafeUrl);
        assertFalse(init.pushAgree || init.nightPushAgree);
    }
}
