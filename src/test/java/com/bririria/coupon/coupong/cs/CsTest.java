/*
 * Exercises the customer-support screens against the test server: the inquiry list, the write
 * form, the viewer and the broadcast that links them, plus the two response parsers. Screens are
 * chained by taking the intent each one starts and building the next activity from it. Results are
 * fed back by hand with receiveResult. The server starts with two inquiries, and the counts and
 * row contents below are measured from that seed.
 */
package com.bririria.coupon.coupong.cs;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.bririria.coupon.coupong.R;
import com.bririria.coupon.coupong.TestSupport;
import com.bririria.coupon.coupong.api.ApiClient;
import com.bririria.coupon.coupong.api.BasicResponse;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static com.bririria.coupon.coupong.inventory.InventoryTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class CsTest extends TestSupport {
    /**
     * Broadcast action the viewer sends after loading an inquiry; extra_key_cs_no names the
     * inquiry and extra_key_cs_status carries whether it has been answered.
     */
    static final String ACTION = "com.bririria.coupon.coupong.ACTION_ITEM_REFRESH";

    @Test
    public void sentInquiryShowsInTheReloadedListAndOpensInTheViewer() throws Exception {
        signIn();
        NCCCSListActivity cs = Robolectric.buildActivity(NCCCSListActivity.class).setup().get();
        ListView list = cs.findViewById(R.id.lvCsList);
        // The list shows the newest inquiry first, each row as a title and an answer state.
        assertTrue(waitFor(5000, () -> list.getCount() == 2));
        assertEquals(Arrays.asList("사용 방법 문의", "답변 대기"), row(list, 0));
        assertEquals(Arrays.asList("쿠폰이 안 보여요", "답변 완료"), row(list, 1));

        cs.findViewById(R.id.tvWriteCS).performClick();
        // The write form is started for a result; its RESULT_OK is what later makes the list
        // reload.
        Intent write = shadowOf(cs).getNextStartedActivityForResult().intent;
        NCCCSWriteActivity form = Robolectric.buildActivity(NCCCSWriteActivity.class, write).setup().get();
        // The form fills in the signed-in user's email.
        assertEquals(SEEDED_EMAIL, text(form.getWindow().getDecorView(), R.id.tvUserId));
        ((EditText) form.findViewById(R.id.etTitle)).setText("환불 문의");
        ((EditText) form.findViewById(R.id.etContent)).setText("환불은 어떻게 하나요?");
        form.findViewById(R.id.tvWriteCS).performClick();
        // Sending finishes the form with RESULT_OK and a confirmation toast once the server
        // accepts the inquiry.
        assertTrue(waitFor(5000, form::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        assertTrue(ShadowToast.showedCustomToast("문의가 접수되었습니다.", R.id.text));
        // Handing the result to the list reloads it from the top, and the new inquiry heads the
        // list of 3.
        shadowOf(cs).receiveResult(write, Activity.RESULT_OK, null);
        assertTrue(waitFor(5000, () -> list.getCount() == 3));
        assertEquals(Arrays.asList("환불 문의", "답변 대기"), row(list, 0));

        // Position 2 is the older seeded inquiry; its viewer loads the title, content and reply
        // and shows the answer layout because the inquiry is answered.
        list.performItemClick(item(list, 2), 2, list.getItemIdAtPosition(2));
        Intent open = shadowOf(cs).getNextStartedActivity();
        NCCCSViewerActivity viewer = Robolectric.buildActivity(NCCCSViewerActivity.class, open).setup().get();
        View v = viewer.getWindow().getDecorView();
        assertTrue(waitFor(5000, () -> text(v, R.id.tvTitle).equals("쿠폰이 안 보여요")));
        assertEquals("받은 쿠폰이 쿠폰함에 없습니다.", text(v, R.id.tvContents));
        assertEquals("확인 후 다시 넣어 드렸습니다.", text(v, R.id.tvReply));
        assertEquals(View.VISIBLE, v.findViewById(R.id.llAnswerLayout).getVisibility());
    }

    @Test
    public void answeredBroadcastMarksOnlyItsRow() throws Exception {
        signIn();
        // Inquiry 302 is the unanswered seeded one; opening it hides the answer layout and
        // broadcasts its number with status false.
        NCCCSViewerActivity viewer = Robolectric.buildActivity(NCCCSViewerActivity.class,
                new Intent().putExtra("extra_key_cs_id", 302)).setup().get();
        View v = viewer.getWindow().getDecorView();
        assertTrue(waitFor(5000, () -> text(v, R.id.tvTitle).equals("사용 방법 문의")));
        assertEquals(View.GONE, v.findViewById(R.id.llAnswerLayout).getVisibility());
        Intent sent = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals(ACTION, sent.getAction());
        assertEquals(302, sent.getIntExtra("extra_key_cs_no", -1));
        assertFalse(sent.getBooleanExtra("extra_key_cs_status", true));

        NCCCSListActivity cs = Robolectric.buildActivity(NCCCSListActivity.class).setup().get();
        ListView list = cs.findViewById(R.id.lvCsList);
        assertTrue(waitFor(5000, () -> list.getCount() == 2));
        // Delivering the viewer's own broadcast, with the main looper idled, leaves the row
        // pending, since the status it carries is false.
        app.sendBroadcast(sent);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("답변 대기", row(list, 0).get(1));
        // A broadcast with status true for 302 turns that row to answered.
        app.sendBroadcast(new Intent(ACTION).putExtra("extra_key_cs_no", 302).putExtra("extra_key_cs_status", true));
        assertTrue(waitFor(5000, () -> row(list, 0).get(1).equals("답변 완료")));
    }

    @Test
    public void writeChecksFieldsCapsLengthsAndConfirmsLeaving() throws Exception {
        signIn();
        NCCCSWriteActivity form = Robolectric.buildActivity(NCCCSWriteActivity.class).setup().get();
        EditText title = form.findViewById(R.id.etTitle), content = form.findViewById(R.id.etContent);
        View send = form.findViewById(R.id.tvWriteCS);
        // Whitespace-only fields count as empty, and each send shows the toast for the empty
        // field.
        title.setText("   ");
        content.setText("내용");
        send.performClick();
        assertTrue(ShadowToast.showedCustomToast("제목을 입력해 주세요.", R.id.text));
        title.setText("제목");
        content.setText("   ");
        send.performClick();
        assertTrue(ShadowToast.showedCustomToast("내용을 입력해 주세요.", R.id.text));

        // Title input past 30 characters is cut to 30, with the cursor at the end and a toast;
        // content is cut the same way at 500.
        title.setText(repeat('가', 31));
        assertEquals(repeat('가', 30), title.getText().toString());
        assertEquals(30, title.getSelectionEnd());
        assertTrue(ShadowToast.showedCustomToast("제목은 30자까지 입력할 수 있습니다.", R.id.text));
        content.setText(repeat('나', 501));
        assertEquals(500, content.length());
        assertTrue(ShadowToast.showedCustomToast("내용은 500자까지 입력할 수 있습니다.", R.id.text));

        // Back on a form holding text asks first: the negative button closes the alert and keeps
        // the form, and the positive one finishes it.
        form.onBackPressed();
        alert().findViewById(R.id.negative_button).performClick();
        assertNull(alert());
        assertFalse(form.isFinishing());
        form.onBackPressed();
        alert().findViewById(R.id.positive_button).performClick();
        assertTrue(form.isFinishing());

        // A form whose fields are blank after trimming finishes on back without asking.
        NCCCSWriteActivity blank = Robolectric.buildActivity(NCCCSWriteActivity.class).setup().get();
        ((EditText) blank.findViewById(R.id.etContent)).setText("  ");
        blank.onBackPressed();
        assertTrue(blank.isFinishing());
    }

    @Test
    public void listPagesByTheLastCsNoAndRefreshesFromTheTop() throws Exception {
        signIn();
        int[] sent = {0};
        // Nineteen inquiries are posted straight through ApiClient; only successes are counted, so
        // any failure makes the wait time out.
        for (int i = 1; i <= 19; i++) {
            new ApiClient<>(app, null, BasicResponse.class, ApiClient.EncryptMode.ENC).requestWithTokenCheck("/cs/regist",
                    new JSONObject().put("title", "문의 " + i).put("contents", "내용"), new ApiClient.ResponseCallback<BasicResponse>() {
                        public void onError(int code, String message, BasicResponse data) { }

                        public void onSuccess(BasicResponse data) { sent[0]++; }
                    });
        }
        assertTrue(waitFor(5000, () -> sent[0] == 19));
        NCCCSListActivity cs = Robolectric.buildActivity(NCCCSListActivity.class).setup().get();
        ListView list = cs.findViewById(R.id.lvCsList);
        // 21 inquiries now exist and the first page holds 20, newest first, so the oldest seeded
        // one is left for the next page.
        assertTrue(waitFor(5000, () -> list.getCount() == 20));
        assertEquals("사용 방법 문의", row(list, 19).get(0));
        // Scrolling to the end requests the page after the last shown csNo, which adds the one
        // remaining row.
        scrollToEnd(list);
        assertTrue(waitFor(5000, () -> list.getCount() == 21));
        assertEquals("쿠폰이 안 보여요", row(list, 20).get(0));
        // A pull reloads only the first page, so the list drops back to 20 rather than keeping 21.
        pull(cs.findViewById(R.id.srlRefresh));
        assertTrue(waitFor(5000, () -> list.getCount() == 20));
        assertEquals(View.GONE, cs.findViewById(R.id.tvEmpty).getVisibility());
    }

    @Test
    public void responsesKeepDefaultsAndTurnSecondsIntoMilliseconds() throws Exception {
        CsListResponse page = new CsListResponse();
        // The second item has only isAnswered, and it is a string rather than a boolean.
        page.parseResponse(new JSONObject("{code:1,isNext:true,supportList:[{csNo:4,title:a,isAnswered:true,regDate:1500000000},"
                + "{isAnswered:'yes'}]}"));
        assertTrue(page.isNext());
        // Seconds become milliseconds; missing fields give -1, an empty title and 0, and the
        // non-boolean isAnswered reads as false.
        CsItem full = page.getItems().get(0), bare = page.getItems().get(1);
        assertEquals(Arrays.asList(4, "a", true, 1500000000000L),
                Arrays.asList(full.getCsNo(), full.getTitle(), full.isAnswered(), full.getRegDate()));
        assertEquals(Arrays.asList(-1, "", false, 0L),
                Arrays.asList(bare.getCsNo(), bare.getTitle(), bare.isAnswered(), bare.getRegDate()));
        // Reparsing the same object without a list clears the earlier items and resets isNext.
        page.parseResponse(new JSONObject("{code:1}"));
        assertTrue(page.getItems().isEmpty());
        assertFalse(page.isNext());

        CsDetail detail = new CsDetail();
        // Both dates are converted from seconds to milliseconds; reparsing without the fields
        // resets every value to its default.
        detail.parseResponse(new JSONObject("{code:1,title:t,contents:c,reply:r,isAnswered:true,regDate:1500000000,replyDate:1600000000}"));
        assertEquals(Arrays.asList("t", "c", "r", true, 1500000000000L, 1600000000000L), Arrays.asList(detail.getTitle(),
                detail.getContents(), detail.getReply(), detail.isAnswered(), detail.getRegDate(), detail.getReplyDate()));
        detail.parseResponse(new JSONObject("{code:1}"));
        assertEquals(Arrays.asList("", "", "", false, 0L, 0L), Arrays.asList(detail.getTitle(),
                detail.getContents(), detail.getReply(), detail.isAnswered(), detail.getRegDate(), detail.getReplyDate()));
    }

    /**
     * Returns the title and answer-state texts of the row view at the given position.
     */
    private static java.util.List<String> row(ListView list, int position) {
        View row = item(list, position);
        return Arrays.asList(text(row, R.id.tvTitle), text(row, R.id.tvState));
    }

    private static String repeat(char c, int n) {
        char[] chars = new char[n];
        Arrays.fill(chars, c);
        return new String(chars);
    }
}
