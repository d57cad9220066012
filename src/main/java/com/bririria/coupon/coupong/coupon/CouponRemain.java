/*
 * Reads the remaining count and download flag after the base class parses its own fields. Unlike
 * the other parsers here, it lets JSONException reach its caller, and a missing isDownload reads
 * as false.
 */
package com.bririria.coupon.coupong.coupon;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import com.bririria.coupon.coupong.api.BasicResponse;

public class CouponRemain extends BasicResponse implements Serializable {

    private int remainCount;
    private boolean download;

    public int getRemainCount() {
        return remainCount;
    }

    public boolean isDownload() {
        return download;
    }

    @Override
    public void parseResponse(JSONObject object) throws JSONException {
        super.parseResponse(object);
        this.remainCount = object.isNull("remainCount") ? 0 : object.getInt("remainCount");
        this.download = object.isNull("isDownload") ? false : object.getBoolean("isDownload");
    }
}
