/*
 * Exercises the settings screen and the screens it opens against the test server: push and
 * night-push toggles, withdrawal, log-out, service-info clauses and the location-permission
 * dialog. Server-side effects are checked by calling the server directly through ask, which sends
 * an encrypted request with the stored session and returns the raw JSON whether the call succeeds
 * or fails. Toggle state is read from the drawable resource each toggle's background was created
 * from. Dialogs, toasts and started screens come from Robolectric's shadows.
 */
package com.bririria.coupon.coupong.setting;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.bririria.coupon.coupong.NCCActivity;
import com.bririria.coupon.coupong.R;
import com.bririria.coupon.coupong.TestSupport;
import com.bririria.coupon.coupong.api.ApiClient;
import com.bririria.coupon.coupong.api.ApiResponse;
import com.bririria.coupon.coupong.custom.LocationAlertDialog;
import com.bririria.coupon.coupong.join.NCCAuthTermsActivity;
import com.bririria.coupon.coupong.join.NCCLogInActivity;
import com.bririria.coupon.coupong.main.NCCMainActivity;
import com.google.firebase.auth.FirebaseAuth;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsTest extends TestSupport {

    /**
     * parseResponse only stores the object, so ask can return any field without a typed response
     * class.
     */
    public static class Raw extends ApiResponse {
        JSONObject json;

        @Override
        public void parseResponse(JSONObject o) {
            json = o;
        }
    }

    /** The answer the server gives the app on an ENC path with the stored session. */
    private JSONObject ask(String path) throws Exception {
        // A one-slot array lets the anonymous callback hand back its result; both callbacks store
        // data.json, so error answers such as an expired session can be asserted too. The wait
        // fails after 5000 ms if neither callback fires.
        final JSONObject[] out = new JSONObject[1];
        new ApiClient<>(app, null, Raw.class, ApiClient.EncryptMode.ENC).requestWithTokenCheck(path, null,
                new ApiClient.ResponseCallback<Raw>() {
                    public void onError(int code, String message, Raw data) {
                        out[0] = data.json;
                    }

                    public void onSuccess(Raw data) {
                        out[0] = data.json;
                    }
                });
        assertTrue(waitFor(5000, () -> out[0] != null));
        return out[0];
    }

    private NCCSettingsActivity open() {
        return Robolectric.buildActivity(NCCSettingsActivity.class).setup().get();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
    }

    private static int shown(View toggle) {
        // Returns the resource id the background drawable was inflated from, so tests can compare
        // it with toggle_on or toggle_off.
        return shadowOf(toggle.getBackground()).getCreatedFromResId();
    }

    private String nextScreen() {
        return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void pushToggleAndWithdrawalReachTheServer() throws Exception {
        signIn();
        prefs.setPushAgree(true);
        NCCSettingsActivity s = open();
        View root = s.getWindow().getDecorView();
        // The expected label is built from the installed versionName, the same source the screen
        // shows.
        assertEquals("현재 버전 " + app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName, text(root, R.id.tvVersionInfo));
        assertEquals(SEEDED_EMAIL, text(root, R.id.tvUserId));

        // Push starts agreed, so one click turns it off; the wait covers the server round trip
        // before the preference changes, and ask afterwards confirms the server stored pushAgree
        // false.
        s.findViewById(R.id.sPushAgree).performClick();
        assertTrue(waitFor(5000, () -> !prefs.isPushAgree()));
        assertTrue(toast().endsWith("푸시 알림 수신을 거부하셨습니다."));
        assertEquals(R.drawable.toggle_off, shown(s.findViewById(R.id.sPushAgree)));
        assertFalse(ask("/app/init").getBoolean("pushAgree"));

        s.findViewById(R.id.btnWithdrawal).performClick();
        // Withdrawal only proceeds after the confirm dialog's positive button; then the screen
        // finishes, log-in is next and the session token is emptied.
        click(ShadowDialog.getLatestDialog(), R.id.positive_button);
        assertTrue(waitFor(5000, s::isFinishing));
        assertEquals(NCCLogInActivity.class.getName(), nextScreen());
        assertEquals("탈퇴 처리되었습니다.", toast());
        assertEquals("", prefs.getAccessToken());

        // Clearing the common key makes signIn run from scratch; after withdrawal the seeded
        // account ends on the terms screen, whereas after log-out it reaches main.
        prefs.setCommonKey("");
        assertEquals(NCCAuthTermsActivity.class.getName(), signIn().getComponent().getClassName());
    }

    private static String toast() {
        // Unlike the helper in MainActivityTest, this assumes a toast exists and throws
        // NullPointerException otherwise.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString();
    }

    @Test
    public void nightPushChangesOnlyWhilePushIsOn() throws Exception {
        signIn();
        NCCSettingsActivity s = open();
        View push = s.findViewById(R.id.sPushAgree);
        View night = s.findViewById(R.id.sPushNightAgree);

        // While push is off, night push ignores clicks: no toast appears within 500 ms and the
        // toggle stays off.
        night.performClick();
        assertFalse(waitFor(500, () -> ShadowToast.shownToastCount() > 0));
        assertEquals(R.drawable.toggle_off, shown(night));

        push.performClick();
        assertTrue(waitFor(5000, () -> prefs.isPushAgree()));
        night.performClick();
        assertTrue(waitFor(5000, () -> prefs.isNightPushAgree()));
        assertEquals(R.drawable.toggle_on, shown(night));
        assertTrue(toast().endsWith("야간 푸시 알림 수신에 동의하셨습니다."));

        // Turning push off shows night push as off, yet its stored and server values stay true, so
        // the night setting reappears once push is on again, as the two freshly opened screens
        // below check.
        push.performClick();
        assertTrue(waitFor(5000, () -> !prefs.isPushAgree()));
        assertEquals(R.drawable.toggle_off, shown(night));
        assertTrue(prefs.isNightPushAgree());
        JSONObject server = ask("/app/init");
        assertFalse(server.getBoolean("pushAgree"));
        assertTrue(server.getBoolean("nightPushAgree"));

        assertEquals(R.drawable.toggle_off, shown(open().findViewById(R.id.sPushNightAgree)));
        prefs.setPushAgree(true);
        assertEquals(R.drawable.toggle_on, shown(open().findViewById(R.id.sPushNightAgree)));
    }

    @Test
    public void serviceInfoOpensEachClauseFromTheServer() throws Exception {
        signIn();
        open().findViewById(R.id.tvServiceInfo).performClick();
        NCCServiceInfoActivity info = Robolectric.buildActivity(NCCServiceInfoActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        int[] links = {R.id.tvAccessTerms, R.id.tvInformationPolicy, R.id.tvLicense};
        String[] titles = {"서비스 이용약관", "개인정보 처리방침", "오픈소스 라이선스"};
        // Each clause screen shows its title at once but loads its body from the server, so only
        // the body is awaited; the body must begin with the same title.
        for (int i = 0; i < 3; i++) {
            info.findViewById(links[i]).performClick();
            final NCCUserClauseActivity clause = Robolectric.buildActivity(NCCUserClauseActivity.class,
                    shadowOf(app).getNextStartedActivity()).setup().get();
            final String title = titles[i];
            assertEquals(title, text(clause.getWindow().getDecorView(), R.id.tvTitle));
            assertTrue(waitFor(5000, () -> text(clause.getWindow().getDecorView(), R.id.tvContents).startsWith(title)));
        }
    }

    @Test
    public void logOutEndsTheSessionAndClosesScreens() throws Exception {
        signIn();
        String session = prefs.getAccessToken();
        // A second screen is kept open to check that log-out closes screens other than settings as
        // well.
        NCCActivity other = Robolectric.buildActivity(NCCServiceInfoActivity.class).setup().get();
        NCCSettingsActivity s = open();

        s.findViewById(R.id.btnLogOut).performClick();
        click(ShadowDialog.getLatestDialog(), R.id.positive_button);
        assertTrue(waitFor(5000, s::isFinishing));
        assertEquals(NCCLogInActivity.class.getName(), nextScreen());
        assertTrue(waitFor(5000, other::isFinishing));
        assertEquals("", prefs.getAccessToken());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());

        // The old token no longer works after log-out: the server answers it with code 1002.
        prefs.setAccessToken(session);
        assertEquals(1002, ask("/app/init").getInt("code"));
        prefs.setCommonKey("");
        assertEquals(NCCMainActivity.class.getName(), signIn().getComponent().getClassName());
    }

    @Test
    public void deniedPermissionOffersTheAppSettings() {
        NCCSettingsActivity s = open();
        String[] perms = {"android.permission.ACCESS_FINE_LOCATION"};
        // A denial under request code 2 and a grant under code 1 show no dialog; an empty result
        // under code 1 counts as denied and does.
        s.onRequestPermissionsResult(2, perms, new int[]{PackageManager.PERMISSION_DENIED});
        s.onRequestPermissionsResult(1, perms, new int[]{PackageManager.PERMISSION_GRANTED});
        assertNull(ShadowDialog.getLatestDialog());

        s.onRequestPermissionsResult(1, new String[0], new int[0]);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof LocationAlertDialog && dialog.isShowing());
        assertEquals("취소", text(dialog.getWindow().getDecorView(), R.id.negative_button));
        // The negative button only dismisses; the positive one below dismisses and opens this
        // app's details page in the system settings.
        click(dialog, R.id.negative_button);
        assertFalse(dialog.isShowing());

        s.onRequestPermissionsResult(1, perms, new int[]{PackageManager.PERMISSION_DENIED});
        dialog = ShadowDialog.getLatestDialog();
        assertEquals("권한 설정", text(dialog.getWindow().getDecorView(), R.id.positive_button));
        click(dialog, R.id.positive_button);
        assertFalse(dialog.isShowing());
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, next.getAction());
        assertEquals("package:com.bririria.coupon.coupong", next.getDataString());
    }
}
