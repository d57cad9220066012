/*
 * Reads a /user/run reply into token, last-login, expiry and encryption-key fields. Each field is
 * set only when present and non-null, so absent ones keep null or 0.
 */
package com.bririria.coupon.coupong.join;

import com.bririria.coupon.coupong.api.BasicResponse;
import com.bririria.coupon.coupong.util.CommonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginResponse extends BasicResponse {
    public String accessToken;
    public long lastLoginTime;
    public long expireTime;
    public String encryptKey;

    @Override
    public void parseResponse(JSONObject jObj) throws JSONException {
        if (jObj == null)
            return;

        super.parseResponse(jObj);

        if (!jObj.isNull("accessToken")) {
            accessToken = jObj.getString("accessToken");
        }

        if (!jObj.isNull("lastLoginDt")) {
            lastLoginTime = jObj.getLong("lastLoginDt");
        }

        if (!jObj.isNull("expireTime")) {
            // The server value is taken as seconds, e.g. 60 becomes 60000 ms before the
            // toUtcMillis conversion.
            expireTime = CommonUtils.toUtcMillis(jObj.getLong("expireTime") * 1000L);
        }

        if (!jObj.isNull("encryptKey")) {
            encryptKey = jObj.getString("encryptKey");
        }
    }
}
