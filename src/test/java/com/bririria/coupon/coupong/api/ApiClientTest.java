/*
 * Drives ApiClient.requestWithTokenCheck against the test server in each encrypt mode and checks
 * which callback fires and with what. The call helper turns the asynchronous callback into a
 * three-slot array and polls for it, so every test reads code, message and data the same way.
 * Tests force each outcome by writing keys and token expiry straight into prefs or by stopping the
 * server. The last test feeds JSON directly to the response parsers to pin their conversions and
 * defaults.
 */
package com.bririria.coupon.coupong.api;

import com.bririria.coupon.coupong.R;
import com.bririria.coupon.coupong.TestSupport;
import com.bririria.coupon.coupong.join.EncryptKeyResponse;
import com.bririria.coupon.coupong.join.LoginResponse;
import com.bririria.coupon.coupong.notice.NoticeListResponse;

import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class ApiClientTest extends TestSupport {
    /**
     * Fixed key written into prefs when a test needs ENC or COMMON keys present without signing
     * in; the key test also uses it as a replacement common key.
     */
    private static final String KEY = "AAAAAAAAAAAAAAAAAAAAAA==";

    /** code, message and data the callback got; code 1 for onSuccess. */
    private <T extends ApiResponse> Object[] call(Class<T> type, ApiClient.EncryptMode mode, String path, JSONObject body)
            throws Exception {
        final Object[] got = new Object[3];
        new ApiClient<>(app, null, type, mode).requestWithTokenCheck(path, body, new ApiClient.ResponseCallback<T>() {
            public void onError(int code, String message, T data) {
                got[1] = message;
                got[2] = data;
                // got[0] is written last in both callbacks because waitFor polls only that slot;
                // once it is non-null, the message and data are already stored.
                got[0] = code;
            }

            public void onSuccess(T data) {
                got[2] = data;
                got[0] = 1;
            }
        });
        // Fails the test if no callback arrives within 5000 ms, rather than returning a
        // half-filled array.
        assertTrue(waitFor(5000, () -> got[0] != null));
        return got;
    }

    private static JSONObject user(String id) throws Exception {
        return new JSONObject().put("channelType", "CHT100").put("channelID", id);
    }

    private static JSONObject firstPage() throws Exception {
        return new JSONObject().put("pageIdx", 0).put("pageSize", 20);
    }

    @Test
    public void expiredTokenStopsEncRequestsBeforeSending() throws Exception {
        // With the server stopped, any request that actually goes out ends in NETWORK_ERROR, so a
        // different code here shows the ENC call was refused before sending because the token
        // expired a second ago.
        server.stop();
        prefs.setCommonKey(KEY);
        prefs.setEncKey(KEY);
        prefs.setAccessTokenExpireDate(System.currentTimeMillis() - 1000);
        Object[] got = call(NoticeListResponse.class, ApiClient.EncryptMode.ENC, "/cms/noticeList", firstPage());
        assertEquals(-999999998, got[0]);
        assertEquals(app.getString(R.string.api_session_expired_msg), got[1]);

        // The COMMON request still reaches the network under the same expired token and fails
        // there, so the expiry check does not stop this mode.
        got = call(BasicResponse.class, ApiClient.EncryptMode.COMMON, "/user/exist", user(SEEDED_ID));
        assertEquals(ApiClient.NETWORK_ERROR, got[0]);
        // Once expiry is a minute ahead, the ENC request is sent as well, and the dead server
        // gives NETWORK_ERROR with the network message and no data.
        prefs.setAccessTokenExpireDate(System.currentTimeMillis() + 60000);
        got = call(NoticeListResponse.class, ApiClient.EncryptMode.ENC, "/cms/noticeList", firstPage());
        assertEquals(ApiClient.NETWORK_ERROR, got[0]);
        assertEquals(app.getString(R.string.api_network_error_msg), got[1]);
        assertNull(got[2]);
    }

    @Test
    public void serverCodesAndUnreadableAnswersReachOnError() throws Exception {
        // NONE mode needs no stored key, so it fetches the common key first; the later COMMON
        // bodies are encrypted with that key.
        Object[] got = call(EncryptKeyResponse.class, ApiClient.EncryptMode.NONE, "/app/common/encrypt", null);
        assertEquals(1, got[0]);
        prefs.setCommonKey(((EncryptKeyResponse) got[2]).encryptKey);

        // An unregistered channel ID makes the server answer 2008; onError receives that code and
        // message, and the parsed BasicResponse carries the same pair.
        got = call(BasicResponse.class, ApiClient.EncryptMode.COMMON, "/user/exist", user("7"));
        assertEquals(2008, got[0]);
        assertEquals("가입되지 않은 사용자입니다.", got[1]);
        assertEquals(2008, ((BasicResponse) got[2]).code);
        assertEquals(got[1], ((BasicResponse) got[2]).message);

        // A PNG body cannot be parsed as a response, and a missing path fails as well; both
        // surface as NETWORK_ERROR with null data instead of a server code.
        got = call(BasicResponse.class, ApiClient.EncryptMode.NONE, "/images/p1001.png", null);
        assertEquals(ApiClient.NETWORK_ERROR, got[0]);
        assertNull(got[2]);
        got = call(BasicResponse.class, ApiClient.EncryptMode.NONE, "/images/none.png", null);
        assertEquals(ApiClient.NETWORK_ERROR, got[0]);
    }

    @Test
    public void bodiesAreEncryptedWithTheModesKey() throws Exception {
        signIn();
        assertEquals(1, call(BasicResponse.class, ApiClient.EncryptMode.COMMON, "/user/exist", user(SEEDED_ID))[0]);
        Object[] got = call(NoticeListResponse.class, ApiClient.EncryptMode.ENC, "/cms/noticeList", firstPage());
        assertEquals(1, got[0]);
        assertEquals(20, ((NoticeListResponse) got[2]).getNotices().size());

        // Encrypting ENC bodies with the common key, or COMMON bodies with KEY, makes the server
        // answer 9000, so each mode has to use its own key.
        prefs.setEncKey(prefs.getCommonKey());
        assertEquals(9000, call(NoticeListResponse.class, ApiClient.EncryptMode.ENC, "/cms/noticeList", firstPage())[0]);
        prefs.setCommonKey(KEY);
        assertEquals(9000, call(BasicResponse.class, ApiClient.EncryptMode.COMMON, "/user/exist", user(SEEDED_ID))[0]);
        // With the common key set to an empty string, the call ends in NETWORK_ERROR rather than a
        // server code.
        prefs.setCommonKey("");
        assertEquals(ApiClient.NETWORK_ERROR, call(BasicResponse.class, ApiClient.EncryptMode.COMMON, "/user/exist", user(SEEDED_ID))[0]);
    }

    @Test
    public void loginAndKeyResponsesConvertAndDefault() throws Exception {
        LoginResponse login = new LoginResponse();
        // expireTime arrives in seconds: 1700000000 becomes 1700000000000 ms, then 32400000 ms
        // (nine hours) is subtracted; lastLoginDt is copied unchanged into lastLoginTime.
        login.parseResponse(new JSONObject().put("code", 1).put("expireTime", 1700000000L).put("lastLoginDt", 5));
        assertEquals(1700000000000L - 32400000L, login.expireTime);
        assertEquals(5, login.lastLoginTime);
        // Absent accessToken and encryptKey stay null, while message defaults to an empty string.
        assertNull(login.accessToken);
        assertNull(login.encryptKey);
        assertEquals("", login.message);
        login = new LoginResponse();
        // A null object is accepted and leaves expireTime at 0.
        login.parseResponse(null);
        assertEquals(0, login.expireTime);

        EncryptKeyResponse key = new EncryptKeyResponse();
        // A JSON null encryptKey is stored as an empty string, not as null.
        key.parseResponse(new JSONObject().put("code", 1).put("encryptKey", JSONObject.NULL));
        assertEquals("", key.encryptKey);
    }
}
