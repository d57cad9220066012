package com.bririria.coupon.coupong.setting;

import org.json.JSONException;
import org.json.JSONObject;

import com.bririria.coupon.coupong.api.ApiResponse;

public class UpdateAgreementResult extends ApiResponse {
    private int code3;

    @Override
    public void parseResponse(JSONObject data) throws JSONException {
        // A null or missing "code" becomes -1. It is stored in code3, separate from the inherited
        // code that toString also prints.
        code3 = data.isNull("code") ? -1 : data.getInt("code");
    }

    @Override
    public String toString() {
        return "NCCUpdateAgreementResult{" +
                "mCode=" + code3 +
                ", errorCode=" + code +
                ", errorText='" + message + '\'' +
                '}';
    }
}
