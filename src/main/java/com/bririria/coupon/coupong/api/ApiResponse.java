/*
 * Base type that every answer class extends; ApiClient builds one by reflection and fills it
 * through parseResponse.
 */
package com.bririria.coupon.coupong.api;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of every answer. The server sends one flat JSON object: code, message and the data keys
 * side by side. Code 1 is success.
 */
public abstract class ApiResponse {
    public int code;
    public String message;

    /**
     * Called once, on a fresh instance, off the main thread. A thrown JSONException makes
     * ApiClient report NETWORK_ERROR.
     */
    public abstract void parseResponse(JSONObject jObj) throws JSONException;
}
