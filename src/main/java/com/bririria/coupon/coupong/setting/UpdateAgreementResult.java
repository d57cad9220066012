package com.bririria.coupon.coupong.setting;

import org.json.JSONException;
import org.json.JSONObject;

import com.bririria.coupon.coupong.api.ApiResponse;

public class UpdateAgreementResult extends ApiResponse {
    private int resultCode;

    @Override
    public void parseResponse(JSONObject data) throws JSONException {
        // A null or missing "code" becomes -1. It is stored in resultCode, separate from the
        // inherited code that toString also prints.
        resultCode = data.isNull("code") ? -1 : data.getInt("code");
    }

    @Override
    public String toString() {
        return "NCCUpdateAgreementResult{" +
                "mCode=" + resultCode +
                ", errorCode=" + code +
                ", errorText='" + message + '\'' +
                '}';
    }
}
