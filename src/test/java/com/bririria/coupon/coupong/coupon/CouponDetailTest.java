/*
 * Runs NCCCouponDetailActivity on the test server's seeded promotions and checks what it shows,
 * what a download does and what result it hands back. The open helper starts the screen for a
 * promotion number. It waits until either the name is filled or the screen has set result 3006,
 * which is what an unknown number produces here. Tests that need a failed download change the
 * server's promotion after the screen has loaded. The screen therefore still offers the button,
 * and only the server's answer decides the result code.
 */
package com.bririria.coupon.coupong.coupon;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.bririria.coupon.coupong.R;
import com.bririria.coupon.coupong.TestSupport;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static com.bririria.coupon.coupong.coupon.CouponListTest.promotion;
import static com.bririria.coupon.coupong.coupon.CouponListTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CouponDetailTest extends TestSupport {

    private NCCCouponDetailActivity open(int promotionNo) throws Exception {
        final NCCCouponDetailActivity detail = Robolectric.buildActivity(NCCCouponDetailActivity.class,
                new Intent(app, NCCCouponDetailActivity.class).putExtra("extra_key_promotion_no", promotionNo)).setup().get();
        // Waiting on either condition lets open serve both loadable and unknown promotions without
        // timing out.
        assertTrue(waitFor(5000, () -> text(detail, R.id.tvPromotionName).length() > 0
                || shadowOf(detail).getResultCode() == 3006));
        return detail;
    }

    private static String text(Activity a, int id) {
        return CouponListTest.text(a.getWindow().getDecorView(), id);
    }

    @Test
    public void detailLoadsAndDownloads() throws Exception {
        signIn();
        final NCCCouponDetailActivity detail = open(1001);
        assertEquals("신규 가입 환영 쿠폰", text(detail, R.id.tvPromotionName));
        assertEquals("별빛게임즈", text(detail, R.id.tvGameName));
        assertEquals("100", text(detail, R.id.tvRemainCount));
        assertTrue(text(detail, R.id.tvDirections).contains("골드 1,000"));
        assertTrue(text(detail, R.id.tvExpirationDate).endsWith("까지"));
        // An open promotion the user has not downloaded shows no status text.
        assertEquals(View.INVISIBLE, detail.findViewById(R.id.tvCouponStatus).getVisibility());

        detail.findViewById(R.id.tvBtnCoupon).performClick();
        // A successful download sets RESULT_OK, shows the completion toast and lowers the shown
        // count from 100 to 99.
        assertTrue(waitFor(5000, () -> shadowOf(detail).getResultCode() == Activity.RESULT_OK));
        assertEquals(app.getString(R.string.coupon_down_complete_msg), toast());
        assertEquals("99", text(detail, R.id.tvRemainCount));
        // The result intent carries the promotion number and a CouponRemain with the new count and
        // downloaded flag; CouponListTest shows the list applying it to its row without a reload.
        Intent result = shadowOf(detail).getResultIntent();
        assertEquals(1001, result.getIntExtra("extra_key_promotion_no", 0));
        CouponRemain remain = (CouponRemain) result.getSerializableExtra("extra_key_download_data");
        assertEquals(99, remain.getRemainCount());
        assertTrue(remain.isDownload());
        // A freshly opened screen also shows 99, so the download changed the server's count and
        // not just this screen.
        assertEquals("99", text(open(1001), R.id.tvRemainCount));
    }

    @Test
    public void statesAndShare() throws Exception {
        signIn();
        // Promotion 1007 is already held by the signed-in user: the status and button both say so,
        // the button is disabled and the count is hidden.
        NCCCouponDetailActivity held = open(1007);
        assertEquals(app.getString(R.string.coupon_detail_already_down), text(held, R.id.tvCouponStatus));
        assertEquals(app.getString(R.string.coupon_detail_down_complete), text(held, R.id.tvBtnCoupon));
        assertFalse(held.findViewById(R.id.tvBtnCoupon).isEnabled());
        assertEquals(View.INVISIBLE, held.findViewById(R.id.tvRemainCount).getVisibility());
        NCCCouponDetailActivity ended = open(1005);
        assertEquals("발급이 종료된 쿠폰입니다.", text(ended, R.id.tvCouponStatus));
        assertFalse(ended.findViewById(R.id.tvBtnCoupon).isEnabled());

        // Promotion 1003 has one coupon left; taking it drops the count to 0 and disables the
        // button.
        final NCCCouponDetailActivity last = open(1003);
        last.findViewById(R.id.tvBtnCoupon).performClick();
        assertTrue(waitFor(5000, () -> "0".equals(text(last, R.id.tvRemainCount))));
        assertFalse(last.findViewById(R.id.tvBtnCoupon).isEnabled());
        // For promotion 1002 the button stays enabled after the first download (count 30 to 29),
        // but the second click ends with it disabled and the already-downloaded status.
        final NCCCouponDetailActivity limited = open(1002);
        limited.findViewById(R.id.tvBtnCoupon).performClick();
        assertTrue(waitFor(5000, () -> "29".equals(text(limited, R.id.tvRemainCount))));
        limited.findViewById(R.id.tvBtnCoupon).performClick();
        assertTrue(waitFor(5000, () -> !limited.findViewById(R.id.tvBtnCoupon).isEnabled()));
        assertEquals(app.getString(R.string.coupon_detail_already_down), text(limited, R.id.tvCouponStatus));

        // Clearing earlier started activities makes getNextStartedActivity return the share
        // chooser and not something queued before it.
        shadowOf(app).clearNextStartedActivities();
        last.findViewById(R.id.ivShare).performClick();
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(app.getString(R.string.coupon_detail_share_msg), send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void closesOrHandsErrorsBack() throws Exception {
        // Without a promotion number extra, the screen finishes during setup.
        assertTrue(Robolectric.buildActivity(NCCCouponDetailActivity.class).setup().get().isFinishing());
        signIn();
        assertHandedBack(open(9999), 9999, 3006);

        NCCCouponDetailActivity closed = open(1001);
        // Setting the server's remaining count to 0 after loading makes the download answer 3003;
        // moving startDt a day ahead, in seconds, makes it answer 3007.
        promotion(server, 1001).put("remainCount", 0);
        closed.findViewById(R.id.tvBtnCoupon).performClick();
        assertTrue(waitFor(5000, () -> shadowOf(closed).getResultCode() == 3003));
        assertHandedBack(closed, 1001, 3003);

        NCCCouponDetailActivity early = open(1002);
        promotion(server, 1002).put("startDt", System.currentTimeMillis() / 1000 + 86400);
        early.findViewById(R.id.tvBtnCoupon).performClick();
        assertTrue(waitFor(5000, () -> shadowOf(early).getResultCode() == 3007));
        assertHandedBack(early, 1002, 3007);
    }

    /**
     * Checks the result code and promotion number handed back, then confirms that the latest
     * alert's positive button finishes the screen.
     */
    private static void assertHandedBack(Activity detail, int promotionNo, int code) {
        assertEquals(code, shadowOf(detail).getResultCode());
        assertEquals(promotionNo, shadowOf(detail).getResultIntent().getIntExtra("extra_key_promotion_no", 0));
        Dialog alert = ShadowDialog.getLatestDialog();
        alert.findViewById(R.id.positive_button).performClick();
        assertTrue(detail.isFinishing());
    }
}
