/*
 * Simplest response type: it reads only code and message from the flat answer.
 */
package com.bririria.coupon.coupong.api;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An answer that carries only code and message. A missing code reads as -1 and a missing message
 * as "".
 */
public class BasicResponse extends ApiResponse {

    @Override
    public void parseResponse(JSONObject jObj) throws JSONException {
        // isNull is true both for an absent key and a JSON null. A value that cannot be read as an
        // int throws, and ApiClient then reports NETWORK_ERROR.
        code = jObj.isNull("code") ? -1 : jObj.getInt("code");
        message = jObj.isNull("message") ? "" : jObj.getString("message");
    }
}
