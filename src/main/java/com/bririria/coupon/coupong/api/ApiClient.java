/*
 * Sends one JSON request per call and hands back a parsed answer. The calling thread checks token
 * expiry, shows the loading dialog and picks the key and token. A shared background pool then
 * encrypts, posts and parses the reply. deliver moves the result back to the main thread,
 * dismisses the dialog and calls onSuccess or onError. Any failure to send, read, parse or build
 * the response object becomes NETWORK_ERROR with null data.
 */
package com.bririria.coupon.coupong.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.bririria.coupon.coupong.AppPreferences;
import com.bririria.coupon.coupong.R;
import com.bririria.coupon.coupong.custom.LoadingDialog;
import com.bririria.coupon.coupong.util.CommonUtils;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.SecureRandom;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Posts a JSON body to the server address (R.string.api_server_url) plus a path, off the main
 * thread, and hands the parsed answer to the callback on the main thread.
 */
public class ApiClient<T extends ApiResponse> {

    /**
     * The key the request body is encrypted with: none, the common key from /app/common/encrypt,
     * or the user's key from /user/run.
     */
    public enum EncryptMode { NONE, COMMON, ENC }

    /**
     * onError gets null data for the client's own codes, and the parsed object for any server code
     * other than 1.
     */
    public interface ResponseCallback<T extends ApiResponse> {
        void onError(int code, String message, T data);

        void onSuccess(T data);
    }

    /**
     * The client's own codes: the session has expired (a sign-out code in NCCActivity.handleError),
     * and no readable answer came back.
     */
    public static final int SESSION_EXPIRED = -999999998;
    public static final int NETWORK_ERROR = -999999999;

    /**
     * One pool is shared by every client and makes threads as needed. Concurrent requests
     * therefore run in parallel, and their callbacks come back in no fixed order.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool();

    private final Context context;
    private final LoadingDialog dialog;
    private final Class<T> responseClass;
    private final EncryptMode encryptMode;
    /**
     * Bound to the main looper, so callbacks always run on the main thread, whichever thread built
     * the client.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public ApiClient(Context context, LoadingDialog dialog, Class<T> responseClass, EncryptMode encryptMode) {
        this.context = context;
        this.dialog = dialog;
        this.responseClass = responseClass;
        this.encryptMode = encryptMode;
    }

    /**
     * TokenCheck: once the stored access token has expired, an ENC request is not sent and the
     * callback gets SESSION_EXPIRED.
     */
    public void requestWithTokenCheck(final String path, final JSONObject body, final ResponseCallback<T> callback) {
        final AppPreferences prefs = AppPreferences.getInstance(context);
        long expireDate = prefs.getAccessTokenExpireDate();
        // An expiry of zero lets the request go, and COMMON and NONE requests skip the check.
        // Example: an ENC request with a stored expiry earlier than now gets SESSION_EXPIRED with
        // no network call and no dialog shown.
        if (encryptMode == EncryptMode.ENC && expireDate != 0 && expireDate < System.currentTimeMillis()) {
            deliver(SESSION_EXPIRED, context.getString(R.string.api_session_expired_msg), null, callback);
            return;
        }

        CommonUtils.showDialog(dialog);
        final String url = context.getString(R.string.api_server_url) + path;
        // Key and token are read here on the calling thread, so the request uses the values stored
        // at call time, not when the worker runs.
        final String key = encryptMode == EncryptMode.COMMON ? prefs.getCommonKey()
                : encryptMode == EncryptMode.ENC ? prefs.getEncKey() : null;
        final String token = prefs.getAccessToken();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                JSONObject answer;
                T data;
                try {
                    // A null body is sent as "{}". With a key, the JSON text is replaced by
                    // encrypt's Base64 output; without one it goes as plain text.
                    String text = body == null ? "{}" : body.toString();
                    answer = new JSONObject(post(url, token, key == null ? text : encrypt(text, key)));
                    // Needs a public no-arg constructor. Reflection or parse failures land in the
                    // same catch as network errors.
                    data = responseClass.newInstance();
                    data.parseResponse(answer);
                } catch (Exception e) {
                    e.printStackTrace();
                    deliver(NETWORK_ERROR, context.getString(R.string.api_network_error_msg), null, callback);
                    return;
                }
                // Success is decided from the raw "code", not the parsed object's field. A missing
                // code yields NETWORK_ERROR while still passing the parsed data, and a missing
                // message yields "".
                deliver(answer.optInt("code", NETWORK_ERROR), answer.optString("message"), data, callback);
            }
        });
    }

    private void deliver(final int code, final String message, final T data, final ResponseCallback<T> callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                CommonUtils.dismissDialog(dialog);
                if (code == 1) {
                    callback.onSuccess(data);
                } else {
                    callback.onError(code, message, data);
                }
            }
        });
    }

    private static String post(String url, String token, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(20000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            // text/plain because the body may be the Base64 string from encrypt rather than JSON.
            connection.setRequestProperty("Content-Type", "text/plain; charset=utf-8");
            // The header is added only for a non-blank token, so requests before sign-in carry
            // none.
            if (!CommonUtils.isBlank(token)) {
                connection.setRequestProperty("accessToken", token);
            }
            OutputStream out = connection.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            out.close();

            // HttpURLConnection throws here for 4xx and 5xx statuses, so such replies reach the
            // caller as NETWORK_ERROR.
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            for (int n; (n = in.read(chunk)) != -1; ) {
                buffer.write(chunk, 0, n);
            }
            in.close();
            // The whole reply is buffered in 4096-byte reads, then decoded as UTF-8 in one step.
            return buffer.toString("UTF-8");
        } finally {
            // Runs even when writing or reading throws.
            connection.disconnect();
        }
    }

    /**
     * AES/CBC/PKCS5Padding with the Base64 key; the wire text is Base64(IV || ciphertext).
     */
    static String encrypt(String text, String key) throws Exception {
        byte[] iv = new byte[16];
        // A fresh random IV per call, so repeated text gives different wire text.
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // The decoded key must be 16, 24 or 32 bytes for AES; otherwise init throws and the
        // request reports NETWORK_ERROR.
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Base64.decode(key, Base64.NO_WRAP), "AES"), new IvParameterSpec(iv));
        byte[] sealed = cipher.doFinal(text.getBytes("UTF-8"));
        // Example: 20 bytes of JSON pad to 32 bytes of ciphertext. Adding the 16-byte IV gives 48
        // bytes, which is 64 Base64 characters.
        byte[] wire = new byte[iv.length + sealed.length];
        System.arraycopy(iv, 0, wire, 0, iv.length);
        System.arraycopy(sealed, 0, wire, iv.length, sealed.length);
        return Base64.encodeToString(wire, Base64.NO_WRAP);
    }
}
