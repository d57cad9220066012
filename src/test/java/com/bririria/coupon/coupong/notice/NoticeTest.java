/*
 * Checks the notice list and detail screens against the test server, plus the JSON parsing in
 * NoticeListResponse and NoticeDetail. The list test is one flow: load the first page of 20,
 * scroll to load 5 more, pull to refresh back to the first page, then open the second row and
 * compare its detail. The helpers text, item, scrollToEnd and pull come statically from
 * InventoryTest.
 */
package com.bririria.coupon.coupong.notice;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.bririria.coupon.coupong.R;
import com.bririria.coupon.coupong.TestSupport;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;

import static com.bririria.coupon.coupong.inventory.InventoryTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class NoticeTest extends TestSupport {

    @Test
    public void noticesPageRefreshAndOpenADetail() throws Exception {
        signIn();
        NCCNoticeListActivity notices = Robolectric.buildActivity(NCCNoticeListActivity.class).setup().get();
        ListView list = notices.findViewById(R.id.lvNoticeList);
        // Waiting for exactly 20 rows shows the first request returns a page of 20; scrolling to
        // the end appends the remaining 5, making 25 the total.
        assertTrue(waitFor(5000, () -> list.getCount() == 20));
        assertEquals("새해 인사", text(item(list, 0), R.id.tvTitle));
        assertTrue(text(item(list, 0), R.id.tvDate).matches("\\d{4}\\.\\d{2}\\.\\d{2}"));
        scrollToEnd(list);
        assertTrue(waitFor(5000, () -> list.getCount() == 25));
        assertEquals("주말 이벤트 안내", text(item(list, 19), R.id.tvTitle));
        assertEquals("서비스 오픈 안내", text(item(list, 24), R.id.tvTitle));

        pull(notices.findViewById(R.id.srlRefresh));
        // Refresh replaces the rows with the first page instead of appending, so the count drops
        // back to 20, and the overlay shown during refresh must be gone.
        assertTrue(waitFor(5000, () -> list.getCount() == 20));
        assertEquals("새해 인사", text(item(list, 0), R.id.tvTitle));
        assertEquals(View.GONE, notices.findViewById(R.id.swipeRefreshOverlay).getVisibility());

        list.performItemClick(item(list, 1), 1, list.getItemIdAtPosition(1));
        Intent open = shadowOf(notices).getNextStartedActivity();
        // Row 1 carries notice number 24, passed under extra_key_detail_id; the detail's date must
        // match the list row's formatted date.
        assertEquals(24, open.getIntExtra("extra_key_detail_id", -1));
        NCCNoticeDetailActivity detail = Robolectric.buildActivity(NCCNoticeDetailActivity.class, open).setup().get();
        View v = detail.getWindow().getDecorView();
        assertTrue(waitFor(5000, () -> text(v, R.id.tvTitle).equals("이벤트 당첨 발표")));
        assertEquals("이벤트 당첨 발표 내용입니다.", text(v, R.id.tvContents));
        assertEquals(text(item(list, 1), R.id.tvDate), text(v, R.id.tvRegDate));
    }

    @Test
    public void detailWithoutANumberCloses() throws Exception {
        signIn();
        NCCNoticeDetailActivity detail = Robolectric.buildActivity(NCCNoticeDetailActivity.class).setup().get();
        // With no extra_key_detail_id in the intent, the detail screen is finishing by the end of
        // setup.
        assertTrue(detail.isFinishing());
    }

    @Test
    public void responsesKeepDefaultsAndTurnSecondsIntoMilliseconds() throws Exception {
        NoticeListResponse page = new NoticeListResponse();
        // startDt arrives in seconds and getStartDate returns milliseconds, so 1500000000 becomes
        // 1500000000000. The empty second entry shows the defaults: number -1, empty title and
        // date 0.
        page.parseResponse(new JSONObject("{code:1,isNext:true,noticeList:[{noticeNo:3,title:a,startDt:1500000000},{}]}"));
        assertTrue(page.hasNext());
        NoticeItem full = page.getNotices().get(0), bare = page.getNotices().get(1);
        assertEquals(Arrays.asList(3, "a", 1500000000000L), Arrays.asList(full.getNoticeNo(), full.getTitle(), full.getStartDate()));
        assertEquals(Arrays.asList(-1, "", 0L), Arrays.asList(bare.getNoticeNo(), bare.getTitle(), bare.getStartDate()));
        // A second parse replaces rather than appends: with no noticeList the list is empty, and
        // with no isNext hasNext is false.
        page.parseResponse(new JSONObject("{code:1}"));
        assertTrue(page.getNotices().isEmpty());
        assertFalse(page.hasNext());

        NoticeDetail detail = new NoticeDetail();
        // The detail's number key is spelled NoticeNo with a capital N, and description keeps its
        // markup as raw text.
        detail.parseResponse(new JSONObject("{code:1,NoticeNo:3,title:b,description:'<b>c</b>',startDt:1500000000}"));
        assertEquals(Arrays.asList("b", "<b>c</b>", 1500000000000L),
                Arrays.asList(detail.getTitle(), detail.getDescription(), detail.getStartDate()));
        // Fields missing from a later response fall back to empty strings and 0 instead of keeping
        // the previous values.
        detail.parseResponse(new JSONObject("{code:1}"));
        assertEquals(Arrays.asList("", "", 0L), Arrays.asList(detail.getTitle(), detail.getDescription(), detail.getStartDate()));
    }
}
