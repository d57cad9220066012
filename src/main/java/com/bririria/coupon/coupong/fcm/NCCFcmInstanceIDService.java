/*
 * Forwards each new Firebase instance-ID token to the server, but only when AppPreferences already
 * holds an access token; otherwise the new token is dropped and not sent. The token goes in a JSON
 * body under "pushToken" to "/user/pushtoken" through an ENC-mode ApiClient. Both callbacks are
 * empty, so a failed upload is neither reported nor retried here.
 */
package com.bririria.coupon.coupong.fcm;

import android.text.TextUtils;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.bririria.coupon.coupong.AppPreferences;
import com.bririria.coupon.coupong.api.ApiClient;
import com.bririria.coupon.coupong.api.BasicResponse;

import org.json.JSONObject;

/**
 * FireBase Notification Instance Id Service
 */

public class NCCFcmInstanceIDService extends FirebaseInstanceIdService {
    /**
     * TokenRefresh
     */
    @Override
    public void onTokenRefresh() {
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        // An empty or missing access token skips the upload. Nothing here keeps the refreshed
        // token for a later attempt.
        if(!TextUtils.isEmpty(AppPreferences.getInstance(this).getAccessToken())) {
            sendTokenToServer(refreshedToken);
        }
    }

    /**
     * device token send to server
     *
     * @param deviceToken - String :  device token
     */
    private void sendTokenToServer(String deviceToken) {
        JSONObject objRequest = new JSONObject() ;

        try {
            // If put throws, the exception is only printed and the request still goes out with an
            // empty body.
            objRequest.put("pushToken", deviceToken) ;
        } catch (Exception e) {
            e.printStackTrace();
        }

        ApiClient<BasicResponse> client = new ApiClient<BasicResponse>(
                this,
                null,
                BasicResponse.class,
                ApiClient.EncryptMode.ENC);

        client.requestWithTokenCheck("/user/pushtoken",
                objRequest,
                new ApiClient.ResponseCallback<BasicResponse>() {
                    // Errors are ignored. A failed upload leaves the server with whatever token it
                    // had before.
                    @Override
                    public void onError(int code, String message, BasicResponse result) {}

                    @Override
                    public void onSuccess(BasicResponse result) {}
                }) ;
    }
}
