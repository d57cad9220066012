/*
 * Signs in a Google account the server does not know, which lands on the terms screen. Tests then
 * drive the agreement boxes and check where agreeing or going back leads. Push flags are verified
 * by asking the server through /app/init with the key that registration stored.
 */
package com.bririria.coupon.coupong;

import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;

import com.bririria.coupon.coupong.api.ApiClient;
import com.bririria.coupon.coupong.join.NCCAuthTermsActivity;
import com.bririria.coupon.coupong.join.NCCLogInActivity;
import com.bririria.coupon.coupong.main.AppInitResponse;
import com.bririria.coupon.coupong.main.NCCMainActivity;
import com.bririria.coupon.coupong.setting.ClauseType;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.OfflineUser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AuthTermsTest extends TestSupport {

    /**
     * Set by openTerms, which every test must call before click or checked.
     */
    private NCCAuthTermsActivity terms;

    private NCCAuthTermsActivity openTerms() throws Exception {
        // This account id differs from SEEDED_ID, so log-in routes to the terms screen, as the
        // next line asserts.
        Intent next = signIn("200000000000000000002", "new@example.com");
        assertEquals(NCCAuthTermsActivity.class.getName(), next.getComponent().getClassName());
        return terms = Robolectric.buildActivity(NCCAuthTermsActivity.class, next).setup().get();
    }

    /**
     * Clicks happen in the given order, which matters: the night box can only be checked after the
     * event box.
     */
    private void click(int... ids) {
        for (int id : ids) {
            terms.findViewById(id).performClick();
        }
    }

    private boolean checked(int id) {
        return ((CheckBox) terms.findViewById(id)).isChecked();
    }

    /**
     * Waits up to five seconds for any started screen, then consumes it from the queue.
     */
    private Intent nextStarted() throws Exception {
        assertTrue(waitFor(5000, () -> shadowOf(app).peekNextStartedActivity() != null));
        return shadowOf(app).getNextStartedActivity();
    }

    /** The push flags the server holds for the user the app signed in, as /app/init reports them. */
    private AppInitResponse serverFlags() throws Exception {
        final AppInitResponse[] got = new AppInitResponse[1];
        // ENC mode uses the key and token stored by registration, so this only works after a
        // successful agree. onError is ignored, so a failure shows up as the waitFor below
        // returning false.
        new ApiClient<>(app, null, AppInitResponse.class, ApiClient.EncryptMode.ENC).requestWithTokenCheck("/app/init", null,
                new ApiClient.ResponseCallback<AppInitResponse>() {
                    public void onError(int code, String message, AppInitResponse data) {
                    }

                    public void onSuccess(AppInitResponse data) {
                        got[0] = data;
                    }
                });
        assertTrue(waitFor(5000, () -> got[0] != null));
        return got[0];
    }

    @Test
    public void agreeRegistersWithTheCheckedPushFlags() throws Exception {
        openTerms();
        // Service, personal-information and event boxes are checked, but not night. The server
        // should therefore hold pushAgree true and nightPushAgree false.
        click(R.id.service_check_btn, R.id.individual_check_btn, R.id.event_check_btn, R.id.btnAgree);

        assertEquals(NCCMainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertFalse(prefs.getEncKey().isEmpty());
        // The toast carries today's date formatted as yyyy.MM.dd.
        assertEquals(String.format(app.getString(R.string.push_agree_msg), new SimpleDateFormat("yyyy.MM.dd").format(new Date())),
                LogInTest.toastText());
        AppInitResponse flags = serverFlags();
        assertTrue(flags.pushAgree);
        assertFalse(flags.nightPushAgree);
    }

    @Test
    public void boxRulesClauseLinksAndBack() throws Exception {
        openTerms();
        // Baseline count, so the check below proves agree opened no dialog while the second
        // required box was unchecked.
        int dialogs = ShadowDialog.getShownDialogs().size();
        // Clicking the row layout toggles the service box just as clicking the box does.
        click(R.id.service_auth_check_layout, R.id.btnAgree);
        assertTrue(checked(R.id.service_check_btn));
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());

        // The night box stays unchecked while the event box is off. Later, unchecking event also
        // clears night.
        click(R.id.night_event_check_btn);
        assertFalse(checked(R.id.night_event_check_btn));
        click(R.id.event_check_btn, R.id.night_event_check_btn);
        assertTrue(checked(R.id.night_event_check_btn));
        click(R.id.event_check_btn);
        assertFalse(checked(R.id.night_event_check_btn));

        // Each detail row starts the clause screen with its ClauseType under
        // extra_key_user_clause_info.
        click(R.id.service_auth_detail_layout);
        assertEquals(ClauseType.ACCESS_TERMS, shadowOf(app).getNextStartedActivity().getSerializableExtra("extra_key_user_clause_info"));
        click(R.id.individual_auth_detail_layout);
        assertEquals(ClauseType.INFORMATION_POLICY, shadowOf(app).getNextStartedActivity().getSerializableExtra("extra_key_user_clause_info"));

        // After OfflineUser.takeOver, agree is expected to fail with the log-in-failed toast and a
        // dismissed loading dialog.
        OfflineUser.takeOver();
        click(R.id.individual_check_btn, R.id.btnAgree);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.login_failed_msg), LogInTest.toastText());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // Back goes to log-in, leaves no Firebase user and finishes the terms screen.
        terms.onBackPressed();
        assertEquals(NCCLogInActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertTrue(terms.isFinishing());
    }

    @Test
    public void agreeAllChecksEveryBoxAndRegistersBothPushFlags() throws Exception {
        openTerms();
        int dialogs = ShadowDialog.getShownDialogs().size();
        // One click checks all four boxes and submits right away. That is why exactly one dialog
        // more is shown.
        click(R.id.btnAllAgree);
        assertTrue(checked(R.id.service_check_btn) && checked(R.id.individual_check_btn)
                && checked(R.id.event_check_btn) && checked(R.id.night_event_check_btn));
        assertEquals(dialogs + 1, ShadowDialog.getShownDialogs().size());

        assertEquals(NCCMainActivity.class.getName(), nextStarted().getComponent().getClassName());
        AppInitResponse flags = serverFlags();
        assertTrue(flags.pushAgree);
        assertTrue(flags.nightPushAgree);
    }
}
